package com.jaltatia.vms.ui.add.success.device

/**
 * Pairs a device id, held as text, with a name for selection lists.
 */
class SelectableItem(val id: String, val name: String)
