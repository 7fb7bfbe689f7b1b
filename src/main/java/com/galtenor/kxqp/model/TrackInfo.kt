/*
 * Immutable Gson-mapped set of tracking identifiers, with three required strings and five nullable
 * ones. All eight fields are private, so outside code can only compare, hash or print an instance;
 * equals and hashCode cover the same eight fields.
 */
package com.galtenor.kxqp.model

import com.google.gson.annotations.SerializedName

/**
 * The constructor parameters double as private properties, named in JSON by their SerializedName
 * keys such as ssid and fbid.
 */
class TrackInfo(
    @SerializedName("ssid") private val biSsid: String,
    @SerializedName("fbid") private val fbAppId: String,
    @SerializedName("singular_did") private val singularDid: String,
    @SerializedName("source") private val source: String?,
    @SerializedName("campaign_id") private val campaignId: String?,
    @SerializedName("campaign_name") private val campaignName: String?,
    @SerializedName("gaid") private val gAid: String?,
    @SerializedName("app_set_id") private val appSetId: String?
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as TrackInfo

        if (biSsid != other.biSsid) return false
        if (fbAppId != other.fbAppId) return false
        if (singularDid != other.singularDid) return false
        if (source != other.source) return false
        if (campaignId != other.campaignId) return false
        if (campaignName != other.campaignName) return false
        if (gAid != other.gAid) return false
        if (appSetId != other.appSetId) return false

        return true
    }

    override fun hashCode(): Int {
        var result = biSsid.hashCode()
        result = 31 * result + fbAppId.hashCode()
        result = 31 * result + singularDid.hashCode()
        // From here on, each nullable field adds 0 when it is null, while the three required
        // fields above are hashed directly.
        result = 31 * result + (source?.hashCode() ?: 0)
        result = 31 * result + (campaignId?.hashCode() ?: 0)
        result = 31 * result + (campaignName?.hashCode() ?: 0)
        result = 31 * result + (gAid?.hashCode() ?: 0)
        result = 31 * result + (appSetId?.hashCode() ?: 0)
        return result
    }


    /**
     * Required strings are printed in quotes and nullable ones are not, so a missing source prints
     * as source=null.
     */
    override fun toString(): String {
        return "TrackInfo(biSsid='$biSsid', fbAppId='$fbAppId', singularDid='$singularDid', source=$source, campaignId=$campaignId, campaignName=$campaignName, gAid=$gAid, appSetId=$appSetId)"
    }
}
