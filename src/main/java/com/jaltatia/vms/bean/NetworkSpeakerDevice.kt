/*
 * Network speaker device that adds current task, user, volume, monitor status, password and audio
 * switch fields to the shared device fields.
 */
package com.jaltatia.vms.bean

class NetworkSpeakerDevice : NBSDevice() {
    var curTaskType: Int = 0
    // 音量
    var volume: Int = 0
    var monitorStatus: String = ""

    var curUserId: Int = 0
    var curUserName: String = ""
    var curTaskName: String = ""
    var password: String = ""

    var deviceAudioSwitch: Int = 0
}
