/*
 * Supplies preference key strings for user id, channel and activation data. Each getter returns a
 * fixed literal, so changing a value points callers at a different stored entry.
 */
package ad.event

/**
 * Keys prefixed nuser are for the current user id, last_ keys hold the previous channel, and da_
 * keys hold activation data.
 */
object PreferenceKeys {
    fun getUserId(): String = "nuser_id"
    fun getUserIdIsNew(): String = "nuserid_is_new"
    fun getUserIdChannel(): String = "nuserid_channel"
    fun getUserIdSubChannel(): String = "nuserid_sub_channel"
    fun getUserIdActivationDate(): String = "nuserid_activation_date"
    fun getUserIdAdSubChannel(): String = "nuserid_ad_sub_channel"
    fun getRegVerAd(): String = "regVer_ad"
    fun getLastChannel(): String = "last_channel"
    fun getLastSubChannel(): String = "last_sub_channel"
    fun getLastActivationTime(): String = "last_activation_time"
    fun getDaActivationChannel(): String = "da_activation_channel"
    fun getDaActivationSubChannel(): String = "da_activation_sub_channel"
    fun getDaLastActivationDate(): String = "da_last_activation_date"
}
