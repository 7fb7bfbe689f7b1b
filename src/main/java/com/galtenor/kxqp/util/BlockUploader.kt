package com.galtenor.kxqp.util

import android.content.Context

/**
 * Started by the start's module init to check for unfinished uploads ("触发查询是否上传未完成任务").
 * The program holds a parser for a list of files to upload (DeviceInfoUploader.parseUploadFiles, uncalled)
 * but no request that asks for such a list nor a store of unfinished ones, so the check only records the point.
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
