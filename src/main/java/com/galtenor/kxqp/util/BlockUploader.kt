package com.galtenor.kxqp.util

import android.content.Context

/**
 * Started by the start's module init to check for unfinished uploads ("触发查询是否上传未完成任务").
 * No file of the program says what is uploaded or where it waits, so the check only records the point.
 */
class BlockUploader private constructor() {

    fun startUploadCheck(context: Context) {
        logD("BlockUploader") { "startUploadCheck: $context" }
    }

    companion object {
        private val instance = BlockUploader()

        @JvmStatic
        fun getInstance(): BlockUploader = instance
    }
}
