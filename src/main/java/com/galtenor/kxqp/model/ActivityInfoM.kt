/*
 * Maps one activity entry from JSON through Gson and compares entries by value. equals checks all
 * eight fields in turn, and hashCode mixes the same fields, so equal entries always hash alike.
 */
package com.galtenor.kxqp.model

import com.google.gson.annotations.SerializedName

class ActivityInfoM {
    @SerializedName("game_id")
    var gameId:Int = 0
    @SerializedName("type")
    var type:Int = 0
    /**
     * Filled from the JSON key content, not from a key called name.
     */
    @SerializedName("content")
    var name:String? = null
    @SerializedName("img_url")
    var imageUrl:String? = null
    @SerializedName("gif_url")
    var gifUrl:String? = null
    @SerializedName("click_url")
    var clickUrl:String? = null
    @SerializedName("click_pkg")
    var clickPkg:String? = null
    @SerializedName("sign_type")
    var signType: Int = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) {
            return false
        }
        other as ActivityInfoM
        if (gameId != other.gameId) {
            return false
        }
        if (type != other.type) {
            return false
        }
        if (name != other.name) {
            return false
        }
        if (imageUrl != other.imageUrl) {
            return false
        }
        if (gifUrl != other.gifUrl) {
            return false
        }
        if (clickUrl != other.clickUrl) {
            return false
        }
        if (clickPkg != other.clickPkg) {
            return false
        }
        if (signType != other.signType) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        // Starts from gameId and folds in each field in declaration order with the factor 31, and
        // a null string adds 0. For example, gameId 1 and type 2 give 31*1+2 = 33 before the
        // strings are mixed in.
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
        // The label reads ActivityInfo, without the M at the end of the class name.
        return "ActivityInfo(gameId=$gameId, type=$type, name=$name, imageUrl=$imageUrl, gifUrl=$gifUrl, clickUrl=$clickUrl, clickPkg=$clickPkg, signType=$signType)"
    }
}
