/*
 * Callbacks a preview screen receives when a device or region is selected, or when the selection
 * is cleared.
 */
package com.jaltatia.vms.ui.preview

import com.jaltatia.vms.bean.VMSDevice
import com.jaltatia.vms.bean.VMSRegion

interface PreviewEventListener {
    fun onDeviceSelected(device: VMSDevice)

    fun onSelectionCleared()

    fun onRegionSelected(region: VMSRegion)
}
