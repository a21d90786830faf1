/*
 * Lists three device add modes; OnboardingViewModel starts in Auto.
 */
package com.jaltatia.vms.ui.add

enum class DeviceAddMode {
    Auto,
    InputIp,
    WifiDirect,
}
