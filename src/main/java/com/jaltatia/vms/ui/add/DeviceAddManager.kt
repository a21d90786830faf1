/*
 * Keeps add-flow state shared across screens: the target platform, which defaults to Vms, and an
 * NBSDevice. The companion's ResettableLazy create() builds the single instance.
 */
package com.jaltatia.vms.ui.add

import com.jaltatia.vms.bean.NBSDevice
import com.jaltatia.vms.common.ResettableLazy

class DeviceAddManager private constructor() {
    var state: AddTargetPlatform = AddTargetPlatform.Vms
    var nbsDevice: NBSDevice = NBSDevice()

    companion object : ResettableLazy<DeviceAddManager>() {
        override fun create() = DeviceAddManager()
    }
}
