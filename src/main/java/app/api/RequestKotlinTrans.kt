/*
 * Gives Java callers a blocking form of the suspend log upload.
 */
package app.api

import java.util.HashMap

import okhttp3.RequestBody

import retrofit2.http.PartMap

import sync.SyncRunner

object RequestKotlinTrans {

    /**
     * 日志上报（分片上传）- 同步方式，供 Java 调用
     * 注意：此方法会阻塞当前线程直到请求完成
     */
    @JvmStatic
    fun uploadLog(url: String, @PartMap partMap: HashMap<String, RequestBody>): String {
        return SyncRunner.runSync {
            // Passes url and parts to uploadLogParts unchanged and returns its String reply.
            RetrofitManager.getApiService().uploadLogParts(url, partMap)
        }
    }
}
