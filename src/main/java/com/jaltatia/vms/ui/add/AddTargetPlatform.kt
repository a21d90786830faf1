package com.jaltatia.vms.ui.add

/**
 * the target to add device
 */
enum class AddTargetPlatform {
    /**
     * Default DeviceAddManager state; any other value routes success to NBS.
     */
    Vms,

    /**
     * pager microphone
     */
    PagerMicrophone,

    NetworkSpeaker
}
