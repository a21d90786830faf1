/*
 * Single shared marker passed as a payload to rebind only selection state.
 */
package com.jaltatia.vms.ui.nbs.device

class DeviceSelectPayload {
    companion object {
        private val payload = Any()
        fun getPayload(): Any {
            return payload
        }
    }
}
