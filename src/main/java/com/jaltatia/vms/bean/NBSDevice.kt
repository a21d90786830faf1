/*
 * Open base class holding the mutable fields shared by the network speaker and pager devices;
 * management permission is simply the inverse of readOnly.
 */
package com.jaltatia.vms.bean

open class NBSDevice {
    var devId: Long = 0
    var ip: String = ""
    var deviceName: String = ""
    var ethernet: String = ""
    var deviceType: String = ""
    var deviceModel: String = ""
    var firmVersion: String = ""
    var deviceStatus: Int = 0
    var isSelected: Boolean = false
    /**
     * A new device starts in the all-devices region until regionId is assigned.
     */
    var regionId: String = REGION_ALL_DEVICE
    var projectId: String = ""
    var deviceCatagory: String = ""
    var readOnly: Boolean = false
    fun hasManagePermission(): Boolean = !readOnly
}
