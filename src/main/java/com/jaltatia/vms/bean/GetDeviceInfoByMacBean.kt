/*
 * Immutable holder for one device's identifiers, category, model, name, type, network addresses,
 * firmware and hardware versions, and its parent, project and region; every field is a non-null
 * String.
 */
package com.jaltatia.vms.bean

data class GetDeviceInfoByMacBean(
    val devId: String,//设备ID
    val devStringId: String,
    val deviceCatagory: String,//设备类别
    val deviceModel: String,//设备型号
    val deviceName : String,
    val deviceType : String,
    val ethernet : String,
    val firmVersion : String,
    val hardVersion : String,
    val ip : String,
    val parentId : String,
    val projectId : String,//设备属于的业务id
    val regionId: String,//区域id
)
