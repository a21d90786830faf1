package com.jaltatia.vms.bean

/**
 * value starts at 1, so it is ordinal plus one.
 */
enum class NBSTaskSubType(val value : Int) {
    MATERIAL_PLAY(1),//素材播放
    MIC_PLAY(2), //本地麦克风
    AUDIO_MATRIX_PLAY(3),//音频矩阵
    PAGER_PLAY(4),//寻呼机播放
    APP_PLAY(5)//APP喊话
}
