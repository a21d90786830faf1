package com.jaltatia.vms.bean

/**
 * audio switch values of an NBS device
 */
enum class NBSAudioSwitch(val value: Int, val status: String) {
    /**
     * value is the Int sent by the detail page's reqSetAudioSwitch request; status is the display
     * text.
     */
    OFF(0, "关闭 "),
    ON(1, "开启")
}
