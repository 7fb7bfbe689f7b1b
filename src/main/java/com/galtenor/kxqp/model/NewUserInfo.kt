/*
 * Holds a user record decoded by Gson: a user id, a new-user flag, activation dates, first and
 * last channel and sub-channel values, a free-form map and a server timestamp. Every field is
 * nullable, so a missing key leaves null. equals, hashCode and toString all cover the same fifteen
 * fields, including the two private ones, which callers cannot otherwise read.
 */
package com.galtenor.kxqp.model

import java.util.HashMap

import com.google.gson.annotations.SerializedName

class NewUserInfo (
        @SerializedName("nuser_id")
        val userId:String?,

        @SerializedName("nuserid_is_new")
        val newFlag:String?,

        @SerializedName("nuserid_activation_date")
        val activationDate:String?,

        @SerializedName("regVer_ad")
        val regVerAd:String?,

        @SerializedName("nuserid_channel")
        val channel:String?,

        @SerializedName("nuserid_sub_channel")
        val subChannel:String?,

        @SerializedName("nuserid_ad_sub_channel")
        val adSubChannel:String?,

        @SerializedName("sys_device_id")
        private val sysDeviceId:String?,

        @SerializedName("last_channel")
        val lastChannel:String?,

        @SerializedName("last_sub_channel")
        val lastSubChannel:String?,

        @SerializedName("last_activation_date")
        val lastInstallDate:String?,

        @SerializedName("first_channel")
        val firstChannel:String?,

        @SerializedName("first_sub_channel")
        private val firstSubChannel:String?,

        @SerializedName("ad_info")
        val extraAttrs:HashMap<String, Any?>?,

        @SerializedName("server_timestamp")
        val serverTimestamp:Int?

) {
        override fun equals(other: Any?): Boolean {
                if (this === other) return true
                // A null other, or one of another class, is never equal.
                if (javaClass != other?.javaClass) return false

                other as NewUserInfo

                // Fields are compared one by one and the first mismatch returns false; two nulls
                // in the same field count as equal.
                if (userId != other.userId) return false
                if (newFlag != other.newFlag) return false
                if (activationDate != other.activationDate) return false
                if (regVerAd != other.regVerAd) return false
                if (channel != other.channel) return false
                if (subChannel != other.subChannel) return false
                if (adSubChannel != other.adSubChannel) return false
                if (sysDeviceId != other.sysDeviceId) return false
                if (lastChannel != other.lastChannel) return false
                if (lastSubChannel != other.lastSubChannel) return false
                if (lastInstallDate != other.lastInstallDate) return false
                if (firstChannel != other.firstChannel) return false
                if (firstSubChannel != other.firstSubChannel) return false
                // extraAttrs compares by map contents, so each nested value is compared with its own
                // equals.
                if (extraAttrs != other.extraAttrs) return false
                if (serverTimestamp != other.serverTimestamp) return false

                return true
        }

        override fun hashCode(): Int {
                // A null field adds 0 instead of its hash, so an instance with every field null
                // hashes to 0; with only serverTimestamp = 5 set, each earlier step stays 0 and
                // the result is 5.
                var result = userId?.hashCode() ?: 0
                result = 31 * result + (newFlag?.hashCode() ?: 0)
                result = 31 * result + (activationDate?.hashCode() ?: 0)
                result = 31 * result + (regVerAd?.hashCode() ?: 0)
                result = 31 * result + (channel?.hashCode() ?: 0)
                result = 31 * result + (subChannel?.hashCode() ?: 0)
                result = 31 * result + (adSubChannel?.hashCode() ?: 0)
                result = 31 * result + (sysDeviceId?.hashCode() ?: 0)
                result = 31 * result + (lastChannel?.hashCode() ?: 0)
                result = 31 * result + (lastSubChannel?.hashCode() ?: 0)
                result = 31 * result + (lastInstallDate?.hashCode() ?: 0)
                result = 31 * result + (firstChannel?.hashCode() ?: 0)
                result = 31 * result + (firstSubChannel?.hashCode() ?: 0)
                result = 31 * result + (extraAttrs?.hashCode() ?: 0)
                // The Int timestamp is added as its own value, which is what an Int's hashCode
                // returns anyway.
                result = 31 * result + (serverTimestamp ?: 0)
                return result
        }

        override fun toString(): String {
                // Labels here differ from the property names: userId prints as id, newFlag as
                // flag, activationDate as createTime, regVerAd as version, lastInstallDate as
                // lastActivationDate and extraAttrs as adInfo, so log text carries these labels.
                return "NewUserInfo(id=$userId, flag=$newFlag, createTime=$activationDate, version=$regVerAd, channel=$channel, subChannel=$subChannel, adSubChannel=$adSubChannel, sysDeviceId=$sysDeviceId, lastChannel=$lastChannel, lastSubChannel=$lastSubChannel, lastActivationDate=$lastInstallDate, firstChannel=$firstChannel, firstSubChannel=$firstSubChannel, adInfo=$extraAttrs, serverTimestamp=$serverTimestamp)"
        }


}
