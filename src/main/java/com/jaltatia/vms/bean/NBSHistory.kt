/*
 * Parcelable record of a saved group of device IDs with its name, project and timestamps. The
 * Parcel constructor reads the fields in exactly the order writeToParcel writes them, so the two
 * must change together, and CREATOR rebuilds instances through that constructor.
 */
package com.jaltatia.vms.bean

import android.os.Parcel
import android.os.Parcelable

class NBSHistory(
    var id: Long = 0,

    var name: String = "",

    /**
     * 设备Id
     */
    var selectedDevices: MutableList<String> = ArrayList(),

    var projectId: String = "",

    var createTime: Long = 0,

    var updateTime: Long = 0
) : Parcelable {

    constructor(source: Parcel) : this() {
        id = source.readLong()
        // A null string from the parcel becomes empty, so name stays non-null.
        name = source.readString()?:""
        // Fills the default list created by this() in place instead of replacing it.
        source.readStringList(selectedDevices)
        projectId = source.readString()?:""
        createTime = source.readLong()
        updateTime = source.readLong()
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest?.apply {
            writeLong(id)
            writeString(name)
            writeStringList(selectedDevices)
            writeString(projectId)
            writeLong(createTime)
            writeLong(updateTime)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a static field, which Android's Parcelable lookup requires.
         */
        @JvmField
        val CREATOR: Parcelable.Creator<NBSHistory> = object : Parcelable.Creator<NBSHistory> {
            override fun createFromParcel(source: Parcel): NBSHistory {
                return NBSHistory(source)
            }

            override fun newArray(size: Int): Array<NBSHistory?> {
                return arrayOfNulls(size)
            }
        }
    }
}
