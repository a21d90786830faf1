package com.jaltatia.vms.bean

/**
 *@Description: 音频服务器信息，以及采样率、位宽等音频参数
 */
class RealTimeMicSampleBean(
    val audioServerIp: String= "",
    val audioServerPort: String = "-1",
    val token: String = "",
    val inputSampleRate: Int? = null,
    val inputSampleSizeInBits: Int? = null,
    val outputSampleRate: Int? = null,
    val outputSampleSizeInBits: Int? = null
){
    /**
     * The default port "-1" counts as invalid, as does an empty or non-numeric port.
     */
    fun isServerInfoInValid():Boolean{
        return audioServerIp.isEmpty() || (audioServerPort.toIntOrNull() ?: 0) <= 0 || token.isEmpty()
    }

}
