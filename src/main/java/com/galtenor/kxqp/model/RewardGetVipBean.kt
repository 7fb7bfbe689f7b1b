/*
 * Holds a reward record decoded by Gson: an event id, rights, a rule id, an exchange count and a
 * rights time. All fields are private, so their values are reachable only through equals, hashCode
 * and toString. Every parameter has a default, giving a no-arg constructor, so absent keys keep
 * null or 0.
 */
package com.galtenor.kxqp.model

import com.google.gson.annotations.SerializedName

class RewardGetVipBean(

    /**
     * 事件id
     */
    @SerializedName("event_id")
    private val eventId: String? = null,

    /**
     * 权益
     */
    @SerializedName("rights")
    private val rights: Int = 0,

    @SerializedName("rule_id")
    private val ruleId: Int = 0,

    /**
     * 兑换次数
     */
    @SerializedName("exchange_num")
    private val videoNum: Int = 0,

    @SerializedName("rights_time")
    private val rightsTime: Int = 0,

    ) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        other as RewardGetVipBean
        if (eventId != other.eventId) return false
        if (rights != other.rights) return false
        if (ruleId != other.ruleId) return false
        if (videoNum != other.videoNum) return false
        if (rightsTime != other.rightsTime) return false
        return true
    }

    override fun hashCode(): Int {
        var result = eventId?.hashCode() ?: 0
        // Int fields are added as their own values: eventId null, rights 1 and the rest 0 give 1,
        // then 31, 961 and finally 29791.
        result = 31 * result + rights
        result = 31 * result + ruleId
        result = 31 * result + videoNum
        result = 31 * result + rightsTime
        return result
    }

    override fun toString(): String {
        // videoNum prints under that name though it is read from exchange_num.
        return "RewardGetVipBean(eventId=$eventId, rights=$rights, ruleId=$ruleId, videoNum=$videoNum, rightsTime=$rightsTime)"
    }

}
