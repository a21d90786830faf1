/*
 * Pairs the audio switch code with a display label: 0 is off, 1 is on.
 */
package com.jaltatia.vms.bean

enum class NetSpeakerAudioSwitch(val value: Int, val status: String) {
    OFF(0, "关闭 "),
    ON(1, "开启")
}
