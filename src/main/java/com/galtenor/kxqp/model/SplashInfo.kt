/*
 * Gson-mapped splash description whose string fields default to empty and whose numeric fields
 * default to zero. isImageOnly and hasVideo work out the media kind from which URLs are non-empty.
 * equals, hashCode and toString all cover the same eleven serialized fields, so two instances with
 * matching values compare equal and hash alike.
 */
package com.galtenor.kxqp.model

import android.text.TextUtils
import com.google.gson.annotations.SerializedName

class SplashInfo {
    //* 场景类型
    @SerializedName("type") var type = 0

    //* 位置ID列表
    @SerializedName("place_id") var positionIdList: List<Int> = emptyList()

    //* 游戏ID
    @SerializedName("game_id") var gameId = 0

    //* 开屏图片或视频icon 链接
    @SerializedName("icon_url") var iconUrl = ""

    //* 开屏图片链接
    @SerializedName("img_url") var imageUrl = ""

    //* 开屏启动页面视频链接
    @SerializedName("video_url") var videoUrl = ""

    //* 开屏点击后链接
    @SerializedName("click_url") var clickUrl = ""

    //* 点击后跳转的包名
    @SerializedName("click_pkg") var clickPkg = ""

    //* 描述
    @SerializedName("description") var description = ""

    //* 动作按钮文本
    @SerializedName("call_to_action") var callToAction = ""

    //* 开屏关闭按钮倒计时
    @SerializedName("close_time_out") var closeTimeout = 0

    /**
     * True only when an image URL is set and no video URL is; imageUrl "a.jpg" with videoUrl ""
     * gives true, but setting both gives false.
     */
    val isImageOnly: Boolean
        get() = !TextUtils.isEmpty(imageUrl) && TextUtils.isEmpty(videoUrl)

    /**
     * True whenever videoUrl is non-empty, whatever imageUrl holds, so this and isImageOnly are
     * never both true.
     */
    val hasVideo: Boolean
        get() = !TextUtils.isEmpty(videoUrl)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as SplashInfo

        if (gameId != other.gameId) return false
        // List equality depends on order, so [1, 2] and [2, 1] count as different position lists.
        if (positionIdList != other.positionIdList) return false
        if (type != other.type) return false
        if (iconUrl != other.iconUrl) return false
        if (imageUrl != other.imageUrl) return false
        if (videoUrl != other.videoUrl) return false
        if (clickUrl != other.clickUrl) return false
        if (clickPkg != other.clickPkg) return false
        if (description != other.description) return false
        if (callToAction != other.callToAction) return false
        if (closeTimeout != other.closeTimeout) return false

        return true
    }

    override fun hashCode(): Int {
        // Starts from gameId and folds in each field with a factor of 31, wrapping on Int
        // overflow; with gameId 2 and an empty list, the second step gives 31 * 2 + 1 = 63.
        var result = gameId
        result = 31 * result + positionIdList.hashCode()
        result = 31 * result + type
        result = 31 * result + iconUrl.hashCode()
        result = 31 * result + imageUrl.hashCode()
        result = 31 * result + videoUrl.hashCode()
        result = 31 * result + clickUrl.hashCode()
        result = 31 * result + clickPkg.hashCode()
        result = 31 * result + description.hashCode()
        result = 31 * result + callToAction.hashCode()
        result = 31 * result + closeTimeout
        return result
    }

    override fun toString(): String {
        return "SplashInfo(gameId=$gameId, positionIdList=$positionIdList, type=$type, iconUrl='$iconUrl', imageUrl='$imageUrl', videoUrl='$videoUrl', clickUrl='$clickUrl', clickPkg='$clickPkg', description='$description', callToAction='$callToAction', closeTimeout=$closeTimeout)"
    }
}
