/*
 * Holds the fields Gson reads from a push's serverStr JSON. Each field keeps its empty or zero
 * default when its key is absent, and the private fields are read only by toString.
 */
package com.galtenor.kxqp.push.model

import com.google.gson.annotations.SerializedName

/**
 * [PushData.serverStr] 解析出的数据
 */
class PushDataBi {
    @SerializedName("log_id")
    val logId: String = ""

    @SerializedName("task_id")
    val taskId: String = ""

    @SerializedName("sub_task_id")
    private val subTaskId: String = ""

    @SerializedName("webhook_id")
    private var webhookId: Int = 0

    @SerializedName("task_type")
    private val taskType: String = ""

    @SerializedName("log_str")
    val logStr: String = ""

    override fun toString(): String {
        return "PushDataBi(logId='$logId', taskId='$taskId', subTaskId='$subTaskId', webhookId=$webhookId, taskType='$taskType', logStr='$logStr')"
    }
}
