/*
 * Turns a push notification's Intent extra into a PushData and keeps it in an in-memory cache
 * keyed by uniqueId, so a later Intent that carries only that key can find the data or take it
 * back. The extra is Base64-decoded and read as JSON by Gson. The result then gets a uniqueId from
 * its id and creation time, and a kind from which of serverStr and id are set. Pushes built on the
 * device go into the same cache. Empty input, failed parses and missed lookups all yield the
 * shared EMPTY instance, which isEmpty detects by equality.
 */
package com.galtenor.kxqp.push.model

import android.content.Intent
import android.text.TextUtils
import com.galtenor.kxqp.util.JsonUtils
import com.google.gson.JsonSyntaxException
import app.util.text.orDefault
import java.io.Serializable
import app.manager.Base64Util
import com.google.gson.annotations.SerializedName

/**
 * 消息类型封装数据
 */
data class PushData(
    /**
     * 推送消息id
     */
    @SerializedName("id")
    var id: String? = null,
    /**
     * 跳转动作类型
     */
    @SerializedName("type")
    var type: Int = 0,
    @SerializedName("title")
    var title: String = "",
    /**
     * 内容
     */
    @SerializedName("content")
    var content: String = "",
    /**
     * 点击处理连接地址
     */
    @SerializedName("click_url")
    var clickUrl: String? = null,
    /**
     * 点击处理包名
     */
    @SerializedName("click_pkg")
    var clickPkg: String? = null,
    @SerializedName("uid")
    var uid: Int = 0,
    /**
     * 即考虑了id,也考虑了缓存加持的创建时间
     */
    @Transient
    var uniqueId: Int = 0,
    /**
     * 服务器透传字符串
     */
    @SerializedName("serverStr")
    var serverStr: String = "",

    @Transient
    val createdAt: Long = System.currentTimeMillis()
) : Serializable {

    companion object PushDataLookup {

        /**
         * uniqueId -> data
         * 用来存储已经解析了的数据
         */
        private val pushCache = hashMapOf<Int, PushData>()

        /**
         * Has all defaults and a uniqueId of 0, because computeUniqueId is never called on it.
         * Callers compare against it through isEmpty instead of checking for null.
         */
        val EMPTY = PushData()

        fun parseFromIntent(intent: Intent): PushData {
            val notificationData = getNotificationData(intent)
            // An absent or empty extra returns EMPTY without touching the cache.
            if (TextUtils.isEmpty(notificationData)) return EMPTY

            return parseData(notificationData).also {
                pushCache[it.uniqueId] = it
            }
        }

        private fun parseData(data: String?): PushData {
            if (TextUtils.isEmpty(data)) return EMPTY
            // The extra is Base64 text wrapping the JSON, so Gson only ever sees the decoded
            // string.
            val realData: String = Base64Util.decodeBase64(data)
            return try {
                // A Gson failure is logged and turns into null, which orDefault replaces with
                // EMPTY, left unchanged.
                JsonUtils.getGson().fromJson(realData, PushData::class.java)
            } catch (e: JsonSyntaxException) {
                e.printStackTrace()
                null
            }
                ?.computeUniqueId()
                ?.apply {
                    // The cases are checked in this order, so a push with both serverStr and id
                    // set is kind 3. For example, an empty serverStr with id "7" gives 1, and both
                    // empty gives 2.
                    kind = when {
                        //服务器推送类型
                        !TextUtils.isEmpty(serverStr) -> 3
                        !TextUtils.isEmpty(id) -> 1
                        else -> 2
                    }
                }
                .orDefault(EMPTY)
        }

        /**
         * A push made on the device (type 3: open the clone of [pkg] in space [uid]), cached like a
         * received one so that its notification's click finds it.
         */
        fun buildStartAppPushData(uid: Int, pkg: String): PushData =
            PushData(type = 3, clickPkg = pkg, uid = uid).computeUniqueId().also { pushCache[it.uniqueId] = it }

        /**
         * Reads the key from the "push_unique_id" extra and leaves the entry in place, so repeated
         * calls return the same object. A missing extra gives key 0.
         */
        fun findFromIntent(intent: Intent): PushData {
            return findByUniqueId(getUniqueIdExtra(intent))
        }

        private fun findByUniqueId(uniqueId: Int): PushData {
            return pushCache[uniqueId].orDefault(EMPTY)
        }

        /**
         * Does the same lookup but removes the entry, so only the first call for a key gets the
         * data and later calls get EMPTY.
         */
        fun takeFromIntent(intent: Intent): PushData {
            return removeByUniqueId(getUniqueIdExtra(intent))
        }

        private fun removeByUniqueId(uniqueId: Int): PushData {
            return pushCache.remove(uniqueId).orDefault(EMPTY)
        }

        private fun getNotificationData(intent: Intent): String? {
            return intent.getStringExtra("zm_notification_data")
        }

        private fun getUniqueIdExtra(intent: Intent): Int {
            return intent.getIntExtra("push_unique_id", 0)
        }

        private fun parseBi(data: PushData): PushDataBi? {
            return try {
                // A serverStr that is not valid JSON for PushDataBi returns null here instead of
                // throwing.
                JsonUtils.getGson().fromJson(data.serverStr, PushDataBi::class.java)
            } catch (e: JsonSyntaxException) {
                e.printStackTrace()
                null
            }
        }

    }

    /**
     * 用来分类不同的数据类型：3-serverStr不为空，1-id不为空，2-其他
     */
    @Transient
    var kind = 0

    /**
     * Parsed on first read and then kept for this instance.
     */
    val bi: PushDataBi? by lazy {
        parseBi(this)
    }

    val typeName: String
        get() {
            // Any code outside 1 to 7, including the default 0, reads as TYPE_UNKNOWN.
            return when (type) {
                1 -> "TYPE_VIP"
                2 -> "TYPE_VIP_DIALOG"
                3 -> "TYPE_START_APP"
                4 -> "TYPE_MAIN"
                5 -> "TYPE_WEB"
                6 -> "TYPE_ADD_AND_START"
                7 -> "TYPE_DISCOUNT_VIP_DIALOG"
                else -> "TYPE_UNKNOWN"
            }
        }

    fun isServerType(): Boolean = kind == 3

    fun isIdType(): Boolean = kind == 1

    /**
     * Compares every constructor field except createdAt, and ignores kind. Two parses of the same
     * JSON therefore differ only through uniqueId.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as PushData
        if (id != other.id) return false
        if (type != other.type) return false
        if (title != other.title) return false
        if (content != other.content) return false
        if (clickUrl != other.clickUrl) return false
        if (clickPkg != other.clickPkg) return false
        if (uid != other.uid) return false
        if (uniqueId != other.uniqueId) return false
        return serverStr == other.serverStr
    }

    /**
     * Mixes the same fields that equals compares, so equal objects always have equal hashes.
     */
    override fun hashCode(): Int {
        var result = id?.hashCode() ?: 0
        result = 31 * result + type
        result = 31 * result + title.hashCode()
        result = 31 * result + content.hashCode()
        result = 31 * result + (clickUrl?.hashCode() ?: 0)
        result = 31 * result + (clickPkg?.hashCode() ?: 0)
        result = 31 * result + uid
        result = 31 * result + uniqueId
        result = 31 * result + serverStr.hashCode()
        return result
    }

    override fun toString(): String {
        return "PushData(id=$id, type=$type, title=$title, content=$content, clickUrl=$clickUrl, clickPkg=$clickPkg, uid=$uid, uniqueId=$uniqueId, serverStr='$serverStr')"
    }

    /**
     * True for any instance whose fields all hold their defaults with uniqueId still 0, whatever
     * its createdAt.
     */
    fun isEmpty(): Boolean {
        return this == EMPTY
    }

    fun computeUniqueId(): PushData {
        // For id "42" and createdAt 1000, the hashed string is "#421000"; a null id gives
        // "#null1000". It changes this object and returns it so the call can be chained.
        uniqueId = "#$id$createdAt".hashCode()
        return this
    }

    /**
     * Kind 0, which buildStartAppPushData and EMPTY keep, and kind 2 both return false.
     */
    fun isActionable(): Boolean {
        return isIdType() || isServerType()
    }

}
