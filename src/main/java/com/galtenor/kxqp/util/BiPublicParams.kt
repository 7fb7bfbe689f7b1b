/*
 * Collects public user parameters and uploads them to the server as one JSON string under the
 * "pub_params" item, with retries, an in-memory failure cache and a DataStore copy. Callers pass a
 * map to schedulePublicParamsUpload. The call that finds the pending map empty starts a one-second
 * timer, and calls made during that second merge into the same map. When the timer fires, it
 * drains the map into uploadPublicParamsToServer, which runs one upload at a time. A failed map is
 * persisted and rescheduled after a rotating delay. After too many failures it moves into the
 * failure cache, which is merged into every later schedule until a successful upload carries it.
 */
package com.galtenor.kxqp.util

import app.bi.Analytics
import com.galtenor.kxqp.model.UserParamItem
import com.galtenor.kxqp.model.UserParamsUpdateRequest
import datastore.DataStoreManager
import app.net.api.ApiClient
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.atomic.AtomicInteger

object BiPublicParams {
    private const val TAG = "BiPublicParams"
    /**
     * Sent as "vc" with every analytics event, on both success and failure.
     */
    private const val VERSION_CODE = 674
    private const val PREF_PENDING_PUB_PARAMS = "pending_pub_params"
    /**
     * Serializes uploadPublicParamsToServer, so a retry that fires during another upload waits for
     * it to finish.
     */
    private val mutex = Mutex()
    /**
     * Holds params between the first schedule and the timer firing, guarded by pendingLock; a
     * later value for the same key overwrites an earlier one.
     */
    private val pendingParams = mutableMapOf<String, Any>()
    private val pendingLock = Any()
    /**
     * Indexed by the shared retryCounter, not by a map's own retry count, so the sixth retry
     * overall waits 2000 ms again (5 % 5 = 0).
     */
    private val retryDelays = longArrayOf(2000, 4000, 6000, 8000, 10000)
    private val retryCounter = AtomicInteger(0)
    /**
     * Keyed by attrs.hashCode(), so maps with equal content share one count, and a map whose
     * content changed through merging starts again from 0.
     */
    private val retryCount = mutableMapOf<Int, Int>()
    private val retryCountLock = Any()
    /**
     * Params whose upload gave up after the retry limit, guarded by cacheLock; every later
     * schedule merges them in.
     */
    private val failedAttributesCache = mutableMapOf<String, Any>()
    private val cacheLock = Any()

    private val exceptionHandler = CoroutineExceptionHandler { coroutineContext, throwable ->
        SafeLogger.logThrowable(TAG, throwable) { "Uncaught coroutine exception in applicationScope" }
    }

    private val applicationScope = CoroutineScope(SupervisorJob() + Dispatchers.IO + exceptionHandler)

    /**
     * Lets reportUploadFailure send at most one failure event until reset() is called after a
     * successful upload.
     */
    private val pubParamsFailureThrottle = RunOnceFlag()

    private fun clearFailedAttributesCache() {
        synchronized(cacheLock) {
            if (failedAttributesCache.isNotEmpty()) {
                val size = failedAttributesCache.size
                failedAttributesCache.clear();
                { "已清除内存缓存中的失败参数，清除数量=$size" }
            }
        }
    }

    /**
     * Removes every key the uploaded map contained, whatever its value, and returns a copy of the
     * failed params that remain.
     */
    private fun dropUploadedFailedAttributes(attrs: HashMap<String, Any>): HashMap<String, Any> {
        synchronized(cacheLock) {
            failedAttributesCache.keys.removeAll(attrs.keys)
            return HashMap(failedAttributesCache)
        }
    }

    private fun removeRetryCount(attrs: HashMap<String, Any>) {
        val key = attrs.hashCode()
        synchronized(retryCountLock) { retryCount.remove(key) }
    }

    /**
     * Returns the count from before the increment, so a map's first failure returns 0.
     */
    private fun incrementRetryCount(attrs: HashMap<String, Any>): Int {
        val key = attrs.hashCode()
        return synchronized(retryCountLock) {
            val currentCount = retryCount[key] ?: 0
            retryCount[key] = currentCount + 1
            currentCount
        }
    }

    /**
     * Reads the stored JSON, writes attrs over it key by key and saves the result. Unreadable
     * stored data is replaced by an empty object; attrs that cannot be converted cause a return
     * without saving.
     */
    private suspend fun persistFailedAttrsToDataStore(attrs: HashMap<String, Any>) {
        try {
            val json = DataStoreManager.getStringByName(PREF_PENDING_PUB_PARAMS).first()
            val obj = try {
                 JSONObject(json ?: "{}")
            } catch (e: Exception) {
                { "解析已存在的持久化数据失败，将重新创建: ${e.message}" }
                JSONObject()
            }

            val newObj = try {
                JSONObject(attrs as Map<*, *>)
            } catch (e: Exception) {
                SafeLogger.logThrowable(TAG, e) { "failed to convert attrs to JSONObject for persistence: ${e.message}" }
                return
            }

            // Stored keys missing from attrs are kept; keys present in attrs take their new
            // values.
            for (key in newObj.keys()) {
                obj.put(key, newObj[key])
            }

            val newData = obj.toString()
            DataStoreManager.saveString(PREF_PENDING_PUB_PARAMS, newData);
            { "已将失败的公共参数合并并持久化到 DataStore，当前字段数=${obj.length()}" }
        } catch (e: Exception) {
            SafeLogger.logThrowable(TAG, e) { "persistFailedAttrsToDataStore 异常: ${e.message}" }
        }
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun restorePendingFromDataStore() {
        try {
            val json = DataStoreManager.getStringByName(PREF_PENDING_PUB_PARAMS).first()
            val obj = try {
                JSONObject(json ?: "{}")
            } catch (e: Exception) {
                { "解析持久化数据失败，将跳过恢复: ${e.message}" }
                JSONObject()
            }

            if (obj.length() == 0) return

            // JSON 中的 null 值同样以 null 放入
            val map = HashMap<String, Any?>()
            for (key in obj.keys()) {
                // JSON nulls go into the map as null even though the map is later cast to a
                // non-null value type.
                val value = if (!obj.isNull(key)) obj.get(key) else null
                map[key] = value
            }

            if (map.isNotEmpty()) {
                { "从 DataStore 恢复合并后的公共参数，字段数=${map.size}" }
                schedulePublicParamsUpload(map as HashMap<String, Any>)
            }

            DataStoreManager.saveString(PREF_PENDING_PUB_PARAMS, "{}")
        } catch (e: Exception) {
            SafeLogger.logThrowable(TAG, e) { "restorePendingFromDataStore 异常: ${e.message}" }
        }
    }

    private fun cacheFailedAttributes(attrs: HashMap<String, Any>) {
        synchronized(cacheLock) {
            failedAttributesCache.putAll(attrs);
            { "已将失败参数存入内存缓存，当前缓存大小=${failedAttributesCache.size}" }
        }
    }

    /**
     * Non-suspending entry point: restoring runs first, so its values enter pendingParams before
     * attrs, and fresh attrs overwrite them on equal keys.
     */
    fun schedulePublicParamsUploadNoSuspend(attrs: HashMap<String, Any>){
        applicationScope.launch(Dispatchers.IO){
            // Restored params enter the same pending map before attrs, so fresh values win. Within
            // the one-second window both go out in one upload.
            BiPublicParams.restorePendingFromDataStore()
            BiPublicParams.schedulePublicParamsUpload(attrs);
        }
    }

    /**
     * Cached failures go in first and attrs are put over them. For example, cache {a=1} plus attrs
     * {a=2, b=3} gives {a=2, b=3}.
     */
    fun schedulePublicParamsUpload(attrs: HashMap<String, Any>) {
        var attrsToMerge: HashMap<String, Any>
        synchronized(cacheLock) {
            if (failedAttributesCache.isNotEmpty()) {
                attrsToMerge = HashMap(failedAttributesCache)
                attrsToMerge.putAll(attrs);
                { "合并失败参数：cache=${failedAttributesCache.size}, new=${attrs.size}, merged=${attrsToMerge.size}" }
            } else {
                attrsToMerge = attrs
            }
        }

        // True only for the caller that finds pendingParams empty. That caller launches the timer;
        // every other caller only adds its values to the batch.
        val shouldUploadImmediately = synchronized(pendingLock) {
            val isEmpty = pendingParams.isEmpty()
            SafeLogger.logLazyTag(TAG) { "${attrs.hashCode()} schedulePublicParamsUpload pendingAttrs isEmpty ${isEmpty} schedulePublicParamsUpload： size: ${attrsToMerge.size} attrs $attrsToMerge"}
            pendingParams.putAll(attrsToMerge)
            isEmpty
        }

        if (shouldUploadImmediately) {
            applicationScope.launch {
                delay(1000)
                val pendingParamsSaved = synchronized(pendingLock) {
                    // The batch can already be gone, so the launch ends quietly when there is
                    // nothing to send.
                    if (pendingParams.isEmpty()) return@launch
                    val saved = pendingParams.toMap()
                    pendingParams.clear();
                    { "发车：准备上传公共参数，数据量=${saved.size}，数据=${saved}" }
                    saved
                }
                // A new HashMap is passed, so the upload and its retries never share
                // pendingParams.
                uploadPublicParamsToServer(HashMap(pendingParamsSaved))
            }
        } else {
            { "${attrs.hashCode()} size ${attrsToMerge.size} 搭车：数据已添加到待上传队列，等待现有任务上传" }
        }
    }


    /** 仅当 attrs 含 initial_country 时上报上传失败的 BI 事件 */
    private fun reportUploadFailure(attrs: HashMap<String, Any>, error: String) {
        // Maps without "initial_country" are never reported as failures.
        if (!attrs.containsKey("initial_country")) return
        pubParamsFailureThrottle.runOnce {
            var str = attrs.toString()
            // Long strings are cut to 1021 characters plus "...", which gives 1024 characters in
            // total.
            if (str.length > 1024) str = str.take(1024 - 3) + "..."
            // Looks up the retry count by the same hashCode key, so it matches only while the map
            // content is unchanged.
            val cachedRetryCount = synchronized(retryCountLock) { retryCount[attrs.hashCode()] ?: 0 }
            Analytics.runWhenReady {
                Analytics.trackEvent("pub_params_upload") {
                    mapOf(
                        "error" to error,
                        "pub_params" to str,
                        "success" to false,
                        "size" to attrs.size,
                        "retry_count" to cachedRetryCount,
                        "vc" to VERSION_CODE
                    )
                }
            }
        }
    }

    /**
     * Reported on every success; unlike failures, this event is not throttled.
     */
    private fun reportUploadSuccess(attrs: HashMap<String, Any>, obj: JSONObject) {
        var str = obj.toString()
        if (str.length > 1024) str = str.take(1024 - 3) + "..."
        Analytics.runWhenReady {
            Analytics.trackEvent("pub_params_upload") {
                mapOf(
                    "pub_params" to str,
                    "success" to true,
                    "size" to attrs.size,
                    "vc" to VERSION_CODE
                )
            }
        }
    }

    private suspend fun uploadPublicParamsToServer(attrs: HashMap<String, Any>) {
        mutex.withLock {
            // A map that cannot be converted is reported and dropped: it is not retried, cached or
            // persisted.
            val obj = try  {JSONObject(attrs as Map<*, *>)} catch (ex: JSONException) {
                SafeLogger.logThrowable(TAG, ex) { "JSON转换失败: ${ex.message}" }
                reportUploadFailure(attrs, "JSONException:${ex.message}")
                return
            } catch (ex: ClassCastException) {
                SafeLogger.logThrowable(TAG, ex) { "类型转换失败: ${ex.message}" }
                reportUploadFailure(attrs, "ClassCastException:${ex.message}")
                return
            }
            try {
                val jsonString = obj.toString();
                { "上传公共参数（单次尝试）:size ${attrs.size} $obj" }
                // The whole map travels as one string value inside a single UserParamItem.
                val response = ApiClient.altService.updateUserAttributes(
                    UserParamsUpdateRequest(listOf(UserParamItem("pub_params", jsonString)))
                )
                if (response.isSuccess()) {
                    { "上传公共参数成功: size ${attrs.size} $attrs" }
                    // On success, failure reporting is reset, the retry count is dropped, and the
                    // failed params this upload carried are cleared; any others stay cached and persisted.
                    pubParamsFailureThrottle.reset()
                    removeRetryCount(attrs)
                    val remainingFailed = dropUploadedFailedAttributes(attrs)
                    // The whole cache is cleared only when no failed params remain after the
                    // uploaded keys are removed.
                    if (remainingFailed.isEmpty()) clearFailedAttributesCache()
                    applicationScope.launch(Dispatchers.IO) {
                        // The stored copy is replaced by just the failures that remain, so params
                        // this upload carried are not restored later.
                        DataStoreManager.saveString(PREF_PENDING_PUB_PARAMS, "{}")
                        if (remainingFailed.isNotEmpty()) persistFailedAttrsToDataStore(remainingFailed)
                    }
                    reportUploadSuccess(attrs, obj)
                    return
                } else {
                    { "size ${attrs.size} 上传公共参数失败: code=${response.code}, msg=${response.msg}" }
                    reportUploadFailure(attrs, "response code=${response.code}")
                }
            } catch (e: Exception) {
                SafeLogger.logThrowable(TAG, e) { "size ${attrs.size} 上传公共参数异常: ${e.message}" }
                reportUploadFailure(attrs, "${e::class.simpleName}:${e.message}")
            }

            // Counts failures for this exact content. The limit check is true on the sixteenth
            // consecutive failure of an unchanged map, because the first failure returns 0.
            val retryCount = incrementRetryCount(attrs)
            if (retryCount >= 15) {
                { "已达到最大重试次数(15)，停止重试，数据已持久化到本地" }
                reportUploadFailure(attrs, "max_retry_reached:$retryCount")
                removeRetryCount(attrs)
                // Past the limit, attrs stay in memory and on disk, and go out again with the next
                // schedule.
                cacheFailedAttributes(attrs)
                applicationScope.launch(Dispatchers.IO) {
                    persistFailedAttrsToDataStore(attrs)
                }
                return
            }
            applicationScope.launch(Dispatchers.IO) {
                // Every failure is persisted, so restorePendingFromDataStore can pick the params
                // up again if no later upload succeeds.
                persistFailedAttrsToDataStore(attrs)
            }
            applicationScope.launch {
                // The counter is shared by all retries, so the delay depends on how many retries
                // happened before across all maps.
                val index = retryCounter.getAndIncrement() % retryDelays.size
                val delayMs = retryDelays[index];
                { "触发重试 等待 ${delayMs / 1000} s (第${retryCount}次重试，最多15次)" }
                delay(delayMs)
                // Retries go back through schedulePublicParamsUpload, so attrs are merged with
                // cached failures and any pending batch before they are sent again.
                schedulePublicParamsUpload(attrs)
            }
        }
    }
}
