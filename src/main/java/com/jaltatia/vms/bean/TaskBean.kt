/*
 * Holds mutable task fields, each with a default, to be filled in after construction.
 */
package com.jaltatia.vms.bean

class TaskBean {

    var id: String? = null
    var taskId: String? = null
    var taskType = 0
    var isPlaying: Boolean? = false

    /**
     * Defaults to the CLOSE status value.
     */
    var taskStatus: Int? = NBSTaskStatus.CLOSE.value

    var createUserId: Long = 0L //任务创建者id
}
