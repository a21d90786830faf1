/*
 * Lists four ways a device can be added, named as they stand.
 */
package com.jaltatia.vms.ui.add

enum class AddDeviceMethod {
    Qrcode,
    Local,
    NVRAddChannel,
    TesterAddChannel,
}
