/*
 * Holds one activity banner as parsed by Gson from the img_url, click_url, title and description
 * keys, and gives it value semantics. Two banners are equal when all four fields match, with the
 * image list compared element by element.
 */
package com.galtenor.kxqp.model

import com.google.gson.annotations.SerializedName

class ActivityBannerInfo {
    /**
     * Outside code can read this but not assign it; Gson fills the field by reflection, and it
     * stays null when the key is absent.
     */
    @SerializedName("img_url")
    var imageUrl: Array<String>? = null
        private set
    @SerializedName("click_url")
    private var clickUrl: String? = null
    @SerializedName("title")
    private var title: String? = null
    @SerializedName("description")
    private var description: String? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) {
            return false
        }
        other as ActivityBannerInfo
        // Arrays compare by identity under ==, so contentEquals is needed here. Two null arrays
        // count as equal; one null and one non-null do not.
        if (imageUrl != null) {
            if (other.imageUrl == null || !imageUrl.contentEquals(other.imageUrl)) {
                return false
            }
        } else {
            if (other.imageUrl != null) {
                return false
            }
        }
        if (clickUrl != other.clickUrl) {
            return false
        }
        if (title != other.title) {
            return false
        }
        if (description != other.description) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        // contentHashCode keeps the hash in line with the content check in equals; each null field
        // adds 0.
        var result = imageUrl?.contentHashCode() ?: 0
        result = 31 * result + (clickUrl?.hashCode() ?: 0)
        result = 31 * result + (title?.hashCode() ?: 0)
        result = 31 * result + (description?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        // contentToString prints the elements, such as [a, b], rather than the array's identity.
        val url = imageUrl?.contentToString()
        return "ActivityBannerInfo(imageUrl=${url}, clickUrl=$clickUrl, title=$title, description=$description)"
    }


}
