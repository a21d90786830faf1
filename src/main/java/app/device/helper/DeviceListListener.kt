package app.device.helper

interface DeviceListListener {
    fun onDeviceClicked(deviceId: String, position: Int)
}
