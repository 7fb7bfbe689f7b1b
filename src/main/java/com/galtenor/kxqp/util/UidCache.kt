/*
 * Caches the uid from the userInfo preferences in memory and fetches one from the server when none
 * is stored. getUid and loadUid both fill cachedUid lazily from preferences. loadUid then either
 * calls back at once with a non-empty uid or starts requestUid on the IO executor. requestUid runs
 * under lock, rechecks preferences, requests a new user and reads the uid attribute of an info tag
 * from the XML response. It stores that uid in preferences and the cache before invoking the
 * callback.
 */
package com.galtenor.kxqp.util

import android.content.Context
import android.text.TextUtils
import android.util.Xml
import app.net.api.ApiClient
import app.util.text.orDefault
import app.util.text.subscribeSafely
import org.xmlpull.v1.XmlPullParser
import base.BaseVersionStore
import java.io.StringReader
import kotlin.math.abs

/**
 * UID缓存管理
 *
 * 将 userInfo SharedPreferences 中的 uid 缓存到内存，
 * 避免重复读取 SharedPreferences，同时提供首次获取 UID 的网络请求功能。
 */
object UidCache {

    /**
     * null means not yet read; an empty string means it was read and nothing was stored.
     */
    private var cachedUid: String? = null
    /**
     * Serializes requestUid; getUid, loadUid and setUid do not take this lock.
     */
    private val lock = Any()

    // ==================== UID 获取 ====================

    @JvmStatic
    fun getUid(context: Context): String? {
        // An empty stored uid is cached as an empty string rather than null, so later calls do not
        // reread preferences until setUid changes it.
        if (cachedUid == null) {
            cachedUid = context.getSharedPreferences("userInfo", Context.MODE_MULTI_PROCESS)
                .getString("uid", "")
        }
        return cachedUid
    }

    fun getUidHash(context: Context): Int {
        return try {
            // A null uid is hashed as an empty string; any exception yields 0.
            abs(getUid(context).orDefault("").hashCode())
        } catch (e: Exception) {
            0
        }
    }

    /**
     * 加载 UID，如果本地没有则从服务器获取
     *
     * @param initCallback 获取到 UID 后的回调
     */
    fun loadUid(context: Context, initCallback: ((String) -> Unit)? = null) {
        if (cachedUid == null) {
            cachedUid = context.getSharedPreferences("userInfo", Context.MODE_MULTI_PROCESS)
                .getString("uid", "")
        }

        // An empty uid starts a server request, and the callback then runs later on the IO path
        // only if a valid uid comes back.
        if (TextUtils.isEmpty(cachedUid)) {
            AsyncExecutor.executeIo { requestUid(context, initCallback) }
        } else {
            // A non-empty uid is passed back at once on the calling thread.
            initCallback?.invoke(cachedUid!!)
        }
    }

    private fun requestUid(context: Context, initCallback: ((String) -> Unit)?) {
        // The lock together with the recheck stops a caller from sending a request once an earlier
        // one has stored a uid; a caller that returns early never gets its callback.
        synchronized(lock) {
            val sharedPreferences = context.getSharedPreferences("userInfo", Context.MODE_MULTI_PROCESS)

            // Preferences, not cachedUid, are rechecked, so a uid written there by any other path
            // also stops the request.
            if (!TextUtils.isEmpty(sharedPreferences.getString("uid", ""))) return

            val params = CommonParamsUtil.buildCommonParams(context).apply {
                put("vc", BaseVersionStore.getVersionCode(context))
                put("type", 4)
                put("data", InitHelper.getSdkDataParam(context))
                put("issl", 0)
            }
            val url = CommonParamsUtil.encryptUrl("https://api.appcloud.example/genuser", params)

            ApiClient.getUserService().generateUser(url)
                .subscribeSafely(
                    onNext = { responseData ->
                        "requestUid: onSuccess: responseData = $responseData"

                        val parser = Xml.newPullParser()
                        parser.setInput(StringReader(responseData))

                        var eventType = parser.eventType
                        var uid: String? = null
                        while (eventType != XmlPullParser.END_DOCUMENT) {
                            // Every START_TAG named info, in any letter case, overwrites uid, so
                            // the last one wins; an info tag without the attribute sets uid to
                            // null.
                            when (eventType) {
                                XmlPullParser.START_DOCUMENT -> { /* do nothing */ }
                                XmlPullParser.START_TAG -> {
                                    if ("info".equals(parser.name, ignoreCase = true)) {
                                        uid = parser.getAttributeValue(null, "uid")
                                        "uid=$uid"
                                    }
                                }
                                XmlPullParser.END_TAG -> { /* do nothing */ }
                                else -> { /* do nothing */ }
                            }
                            eventType = parser.next()
                        }

                        if (!TextUtils.isEmpty(uid) && "0" != uid) {
                            // An empty, missing or "0" uid is discarded with nothing stored and no
                            // callback; commit writes synchronously, so preferences hold the uid
                            // before the cache and callback see it.
                            sharedPreferences.edit().putString("uid", uid).commit()
                            setUid(uid)
                            initCallback?.invoke(uid!!)
                        }
                    },
                    onError = { throwable ->
                        "requestUid: onError: throwable = $throwable"
                    }
                )
        }
    }

    // ==================== 状态修改 ====================

    fun setUid(uid: String?) {
        // Changes only the in-memory value; preferences are not written, and null makes the next
        // getUid or loadUid reread them.
        cachedUid = uid
    }
}
