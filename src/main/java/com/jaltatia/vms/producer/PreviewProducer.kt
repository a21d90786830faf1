/*
 * Holds preview and playback state for the whole app in one lazily created, synchronized
 * singleton. Callers record the last request, the device ids, the project and region, the stream
 * settings and whether a stream is active, so other screens can read them back.
 */
package com.jaltatia.vms.producer

import com.jaltatia.vms.bean.VMSRegion
import com.jaltatia.vms.bean.VideoConfigureBean

/**
 * 全局预览数据
 */
class PreviewProducer {
    companion object {

        /**
         * SYNCHRONIZED lazy ensures concurrent first calls still share one PreviewProducer.
         */
        @JvmStatic
        val instance by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { PreviewProducer() }
    }

    // 通道预览相关 ************************************************************
    //记录Preview场景
    var lastReqID = 0
    var lastReqNodeID = 0
    var shareInfoID = 0
    var sessionExpireTime = 0L

    //当前是否处于预览/回放流场景
    var isStartPreview = false

    // 记录Preview播放参数
    var isPreviewDeviceIds = mutableMapOf<Int, String>()
    var deviceIDs: Array<String>? = null
    var projectID: String? = null
    var regionID: String? = null
    var vmsRegion: VMSRegion? = null

    // 设置的码流
    var videoConfig = VideoConfigureBean()

    /**
     * Stays -1 until a caller assigns a value.
     */
    var regionFrom: Int = -1
}
