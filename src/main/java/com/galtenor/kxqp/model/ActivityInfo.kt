/*
 * Holds one activity entry parsed by Gson, exposed as plain Java fields through @JvmField. Most
 * fields map to snake_case JSON keys. type has no SerializedName, so it is matched to the JSON key
 * by its field name. equals, hashCode and toString cover all eight fields.
 */
package com.galtenor.kxqp.model

import com.google.gson.annotations.SerializedName

class ActivityInfo {
    @JvmField
    @SerializedName("game_id")
    var gameId: Int = 0
    @JvmField
    var type: Int = 0
    @JvmField
    @SerializedName("content")
    var name: String? = null
    @JvmField
    @SerializedName("img_url")
    var imageUrl: String? = null
    @JvmField
    @SerializedName("gif_url")
    var gifUrl: String? = null
    @JvmField
    @SerializedName("click_url")
    var clickUrl: String? = null
    @JvmField
    @SerializedName("click_pkg")
    var clickPkg: String? = null
    @JvmField
    @SerializedName("sign_type")
    var signType: Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // Comparing javaClass means an instance of a subclass never equals an ActivityInfo.
        if (javaClass != other?.javaClass) return false

        other as ActivityInfo

        if (gameId != other.gameId) return false
        if (type != other.type) return false
        if (name != other.name) return false
        if (imageUrl != other.imageUrl) return false
        if (gifUrl != other.gifUrl) return false
        if (clickUrl != other.clickUrl) return false
        if (clickPkg != other.clickPkg) return false
        if (signType != other.signType) return false

        return true
    }

    override fun hashCode(): Int {
        // Starts from gameId and folds in each field with the multiplier 31. A null string
        // contributes 0, so nulls never throw here.
        var result = gameId
        result = 31 * result + type
        result = 31 * result + (name?.hashCode() ?: 0)
        result = 31 * result + (imageUrl?.hashCode() ?: 0)
        result = 31 * result + (gifUrl?.hashCode() ?: 0)
        result = 31 * result + (clickUrl?.hashCode() ?: 0)
        result = 31 * result + (clickPkg?.hashCode() ?: 0)
        result = 31 * result + signType
        return result
    }

    override fun toString(): String {
        return "ActivityInfo(gameId=$gameId, type=$type, name=$name, imageUrl=$imageUrl, gifUrl=$gifUrl, clickUrl=$clickUrl, clickPkg=$clickPkg, signType=$signType)"
    }

}
