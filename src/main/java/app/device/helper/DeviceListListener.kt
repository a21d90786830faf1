/*
 * Callback fired when a device list finishes loading, with an error code and an integer code.
 */
package app.device.helper

interface DeviceListListener {
    fun onDeviceListLoaded(errorCode: String, localLoseChangeCode: Int)
}
