/*
 * Describes an obb file as decoded by Gson: sizes and MD5 values for the original and a patch, a
 * version, a chunk list and a diff flag. The diff flag decides which size and MD5 the current
 * properties expose; for example size 1000, patch_size 200 and diff true give currentSize 200. The
 * raw patch values and original size stay private.
 */
package com.galtenor.kxqp.model

import com.google.gson.annotations.SerializedName

/**
 * 原obb信息：originalSize/originalMd5
 * patch obb信息：patchSize/patchMd5
 */
class ObbInfo(
    @SerializedName("size")      private val originalSize: Long,
    @SerializedName("patch_size") private val patchSize: Long,
    @SerializedName("obbmd5")    val originalMd5: String,
    @SerializedName("patch_md5") private val patchMd5: String,
    @SerializedName("obbver")    val obbVer: Long,
    @SerializedName("chunks")    val chunks: List<FileInfo>,
    @SerializedName("diff")      val diff: Boolean
) {

    /**
     * 原或补丁obb的md5
     */
    val currentMd5: String get() { return if (diff) patchMd5 else originalMd5 }

    /**
     * 原或补丁obb的size
     */
    val currentSize: Long get() { return if (diff) patchSize else originalSize }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as ObbInfo
        // All seven stored fields count, private ones included, so two records with the same
        // current values but different unused values are not equal.
        if (originalSize != other.originalSize) return false
        if (patchSize != other.patchSize) return false
        if (originalMd5 != other.originalMd5) return false
        if (patchMd5 != other.patchMd5) return false
        if (obbVer != other.obbVer) return false
        if (chunks != other.chunks) return false
        if (diff != other.diff) return false
        return true
    }

    override fun hashCode(): Int {
        // Long and Boolean fields enter through their hashCode; the fold order matches the checks
        // in equals.
        var result = originalSize.hashCode()
        result = 31 * result + patchSize.hashCode()
        result = 31 * result + originalMd5.hashCode()
        result = 31 * result + patchMd5.hashCode()
        result = 31 * result + obbVer.hashCode()
        result = 31 * result + chunks.hashCode()
        result = 31 * result + diff.hashCode()
        return result
    }

    override fun toString(): String {
        return "ObbInfo(originalSize=$originalSize, patchSize=$patchSize, originalMd5=$originalMd5, patchMd5=$patchMd5, obbVer=$obbVer, chunks=$chunks, diff=$diff)"
    }


}
