/*
 * Payload of seven fields mapped by Gson. Every field is private, so outside code sees them only
 * through serialization and toString. equals and hashCode cover all seven fields, and null
 * optional fields count as equal to each other and hash to 0.
 */
package com.galtenor.kxqp.model

import com.google.gson.annotations.SerializedName

class GmpWebhookRequest(
        @SerializedName("log_id") private val logId: String,
        @SerializedName("log_str") private val logStr: String,
        @SerializedName("receipt_code") private val receiptCode: Int,
        @SerializedName("receipt_message") private val receiptMessage: String?,
        @SerializedName("extra") private val extra: String?,
        @SerializedName("receipt_time") private val receiptTime: Long,
        @SerializedName("request_id") private val requestId: String?,
) {

	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is GmpWebhookRequest) return false

		if (logId != other.logId) return false
		if (logStr != other.logStr) return false
		if (receiptCode != other.receiptCode) return false
		if (receiptMessage != other.receiptMessage) return false
		if (extra != other.extra) return false
		if (receiptTime != other.receiptTime) return false
		if (requestId != other.requestId) return false

		return true
	}

	override fun hashCode(): Int {
		var result = logId.hashCode()
		result = 31 * result + logStr.hashCode()
		// An Int is its own hash, so receiptCode is added directly without a hashCode call.
		result = 31 * result + receiptCode
		result = 31 * result + (receiptMessage?.hashCode() ?: 0)
		result = 31 * result + (extra?.hashCode() ?: 0)
		// receiptTime hashes by folding its high and low 32 bits together, so times that differ
		// only in the high bits can collide.
		result = 31 * result + receiptTime.hashCode()
		result = 31 * result + (requestId?.hashCode() ?: 0)
		return result
	}

	override fun toString(): String {
		return "GmpWebhookRequest(" +
				"logId=$logId, " +
				"logStr=$logStr, " +
				"receiptCode=$receiptCode, " +
				"receiptMessage=$receiptMessage, " +
				"extra=$extra, " +
				"receiptTime=$receiptTime, " +
				"requestId=$requestId)"
	}

}
