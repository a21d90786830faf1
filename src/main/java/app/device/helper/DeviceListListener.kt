package app.device.helper

interface DeviceListListener {
    fun onDeviceClicked(deviceId: String, position: Int) {}

    fun onDeviceListLoaded(errorCode: String, localLoseChangeCode: Int)
}
