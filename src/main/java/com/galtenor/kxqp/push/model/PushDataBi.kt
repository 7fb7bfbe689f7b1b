package com.galtenor.kxqp.push.model

import s6.c_2

/**
 * [PushData.serverStr] 解析出的数据
 */
class PushDataBi {
    /**
     * Gson fills these fields from serverStr using the annotated keys. Keys that are absent keep
     * the empty or zero defaults.
     */
    @c_2("log_id")
    val logId: String = ""

    @c_2("task_id")
    val taskId: String = ""

    @c_2("sub_task_id")
    private val subTaskId: String = ""

    @c_2("webhook_id")
    private var webhookId: Int = 0

    @c_2("task_type")
    private val taskType: String = ""

    @c_2("log_str")
    val logStr: String = ""

    override fun toString(): String {
        return "PushDataBi(logId='$logId', taskId='$taskId', subTaskId='$subTaskId', webhookId=$webhookId, taskType='$taskType', logStr='$logStr')"
    }
}
