package com.galtenor.kxqp.model

import com.google.gson.annotations.SerializedName

/**
 * Gson does not call this constructor, so a reply without "dir" leaves it null, not the Kotlin
 * default.
 */
data class AssetPacksInfo(
    @SerializedName("original_size")
    val size: Long,
    @SerializedName("md5")
    val md5: String,
    @SerializedName("ver")
    val appVer: Long,
    @SerializedName("resource_ver")
    val resourceVer: String,
    @SerializedName("url")
    val url: String,
    @SerializedName("chunks")
    val files: List<FileInfo>,
    @SerializedName("diff")
    val diff: Boolean,
    @SerializedName("dir")
    val dir: String = "",
) {
    /** A pack sent as a patch (diff) is merged into the installed one; a whole pack is unzipped. */
    fun isSplited() = diff
}
