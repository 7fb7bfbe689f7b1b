/*
 * Gson-mapped pair of the "sid" and "cid" strings, compared and hashed by value, so equal pairs
 * match in sets and as map keys.
 */
package com.galtenor.kxqp.model

import com.google.gson.annotations.SerializedName

class CampaignStrategyResponseItem(
        @SerializedName("sid") val sid: String,
        @SerializedName("cid") val cid: String
) {

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is CampaignStrategyResponseItem) return false

		if (sid != other.sid) return false
		if (cid != other.cid) return false

		return true
	}

	/**
	 * Example: sid "a" and cid "b" give 31 * 97 + 98 = 3105.
	 */
	override fun hashCode(): Int {
		var result = sid.hashCode()
		result = 31 * result + cid.hashCode()
		return result
	}

	override fun toString(): String {
		return "CampaignStrategyResponseItem(sid=$sid, cid=$cid)"
	}

}
