/*
 * Tracks one user's app session metrics and running totals of in-app purchase and ad revenue, and
 * exports them as JSON, a typed map or a map of strings. resumeOrStartSession starts a session,
 * and pauseSession marks it as backgrounded. On the next resume within the timeout, the background
 * gap becomes paused time and the session continues. Past the timeout, endBackgroundedSession
 * closes the old session and a new one starts. endSession closes a session directly. Every
 * mutating method and derived getter locks on the instance, and the private lifecycle fields are
 * serialized too, so a session in progress survives toJson and fromJson.
 */
package com.galdelia.android.userprofile

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.max

/**
 * Container for user profile data, primarily session metrics.
 * Thread-safe when accessed through its synchronized methods.
 */
class UserProfileData {

    // --- Session Metrics ---
    @Volatile @SerializedName("session_count") var sessionCount: Int = 0
        private set
    @Volatile @SerializedName("total_session_time") var totalSessionTime: Long = 0L // milliseconds
        private set
    @Volatile @SerializedName("last_session_length") var lastSessionLength: Long = 0L // milliseconds
        private set
    /**
     * Set once, when the first session starts; no method here clears it.
     */
    @Volatile @SerializedName("first_session_date") var firstSessionDate: Long? = null // Epoch milliseconds
        private set
    @Volatile @SerializedName("last_session_date") var lastSessionDate: Long? = null // Epoch milliseconds
        private set

    /**
     * Closes a session that stayed in background past the timeout, counting time only up to the
     * background moment rather than now. Example: start 1,000, background 61,000, paused 10,000
     * adds 50,000 ms. If either timestamp is missing it returns without changes, and sessionCount
     * is left alone because it was already counted at start.
     */
    private fun endBackgroundedSession() {
        synchronized(this) {
            val startTime = this.currentSessionStartTime ?: return
            val backgroundTime = this.lastBackgroundTime ?: return

            val backgroundedInterval = backgroundTime - startTime
            val effectiveDuration = max(0L, backgroundedInterval - currentSessionPausedTime)

            totalSessionTime += effectiveDuration
            lastSessionLength = effectiveDuration
            // Uses the background moment, whereas endSession stamps the current clock.
            lastSessionDate = backgroundTime

            resetSessionState()
        }
    }

    private fun formatISO8601(timestamp: Long): String {
        // Uses a literal 'Z' with the UTC zone and drops milliseconds, so 0 formats as
        // "1970-01-01T00:00:00Z".
        val dateFormat = java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US)
        dateFormat.timeZone = TimeZone.getTimeZone("UTC")
        return dateFormat.format(Date(timestamp))
    }

    /**
     * Returns Unit when a running session was closed and null when none was active. If the session
     * is paused, its duration stops at the background time, because getCurrentSessionDuration uses
     * lastBackgroundTime as the end.
     */
    fun endSession(): Unit? {
        synchronized(this) {
            if (currentSessionStartTime != null) {
                val sessionDuration = getCurrentSessionDuration()
                totalSessionTime += sessionDuration
                lastSessionLength = sessionDuration
                lastSessionDate = System.currentTimeMillis()
                resetSessionState()
                return Unit
            }
            return null
        }
    }

    val averageSessionLength: Long
        get() = synchronized(this) {
            // The running session counts in both the time and the divisor. Example: 100,000 stored
            // plus 20,000 running over 3 sessions gives 40,000, with integer division. The nested
            // lock taken by totalSessionTimeIncludingCurrent is reentrant.
            if (sessionCount == 0) 0L else totalSessionTimeIncludingCurrent / sessionCount
        }

    /**
     * The end is the background time while paused, otherwise now. Example: start 0, now 60,000,
     * paused 5,000 gives 55,000. With no session it returns 0, and negative results clamp to 0.
     */
    fun getCurrentSessionDuration(): Long {
        synchronized(this) {
            val startTime = currentSessionStartTime ?: return 0L
            val endTime = lastBackgroundTime ?: System.currentTimeMillis()
            val rawDuration = endTime - startTime
            return max(0L, rawDuration - currentSessionPausedTime)
        }
    }

    // --- Private Session Lifecycle State ---
    @Volatile @SerializedName("current_session_start_time") private var currentSessionStartTime: Long? = null

    // Time of the last background event
    @Volatile @SerializedName("last_background_time") private var lastBackgroundTime: Long? = null

    // Total paused time during the current session
    @Volatile @SerializedName("current_session_paused_time") private var currentSessionPausedTime: Long = 0L

    // --- IAP Metrics ---
    @Volatile @SerializedName("iap_transaction_count") var iapTransactionCount: Int = 0
        private set
    /**
     * Keys are upper-cased currency codes, and the getter returns a copy made by toMap, so callers
     * never mutate the live map.
     */
    @SerializedName("iap_revenue_by_currency") private val _iapRevenueByCurrency: MutableMap<String, Double> = mutableMapOf()
    val iapRevenueByCurrency: Map<String, Double>
        get() = synchronized(this) { _iapRevenueByCurrency.toMap() }

    // --- ILRD Metrics ---
    @Volatile @SerializedName("total_ilrd_revenue_usd") var totalILRDRevenueUSD: Double = 0.0
        private set
    /**
     * Network names are stored exactly as given, with no case folding, so differently cased names
     * form separate buckets.
     */
    @SerializedName("ilrd_revenue_by_network") private val _ilrdRevenueByNetwork: MutableMap<String, Double> = mutableMapOf()
    val ilrdRevenueByNetwork: Map<String, Double>
        get() = synchronized(this) { _ilrdRevenueByNetwork.toMap() }

    val totalSessionTimeIncludingCurrent: Long
        get() = synchronized(this) {
            totalSessionTime + getCurrentSessionDuration()
        }

    /**
     * Only records the moment and does not end the session. A second call before resuming
     * overwrites it, so the gap is measured from the latest pause.
     */
    fun pauseSession() {
        synchronized(this) {
            lastBackgroundTime = System.currentTimeMillis()
        }
    }

    /**
     * The transaction is counted even when the currency or product id is null or empty, and then
     * the revenue is not attributed to any currency. "usd" and "USD" merge under "USD". Returns
     * true for a new product id, false for a repeat and null when none is given.
     */
    fun recordIAPTransaction(productId: String?, currencyCode: String?, revenue: Double): Boolean? {
        synchronized(this) {
            iapTransactionCount++
            currencyCode?.takeIf { it.isNotEmpty() }?.let { code ->
                val normalizedCurrency = code.uppercase(Locale.US)
                _iapRevenueByCurrency[normalizedCurrency] =
                    _iapRevenueByCurrency.getOrDefault(normalizedCurrency, 0.0) + revenue
            }
            return productId?.takeIf { it.isNotEmpty() }?.let { pid ->
                _purchasedProductIDs.add(pid)
            }
        }
    }

    /**
     * Records ILRD (impression-level revenue data).
     *
     * @param network The name of the ad network
     * @param revenueUSD The revenue amount in USD
     */
    fun recordILRDRevenue(network: String?, revenueUSD: Double): Unit? {
        synchronized(this) {
            totalILRDRevenueUSD += revenueUSD
            // The total grows in every case. It returns Unit when a network bucket was updated and
            // null when the network is null or empty.
            return network?.takeIf { it.isNotEmpty() }?.let { name ->
                _ilrdRevenueByNetwork[name] =
                    _ilrdRevenueByNetwork.getOrDefault(name, 0.0) + revenueUSD
            }
        }
    }

    /**
     * Resumes or starts a session based on the time elapsed since last background.
     */
    fun resumeOrStartSession(timeoutMs: Long) {
        // With timeout 30,000 and background at 10,000: resuming at 12,000 adds 2,000 ms of paused
        // time and keeps the session, while resuming at 50,000 closes the old session and starts a
        // new one. Without a background time, a new session always starts.
        synchronized(this) {
            val now = System.currentTimeMillis()

            // If there was a previous background time, check if we should resume
            lastBackgroundTime?.let { backgroundTime ->
                val timeSinceBackground = now - backgroundTime
                // Requiring a start time means a background stamp with no running session falls
                // through and starts a fresh session.
                if (timeSinceBackground < timeoutMs && currentSessionStartTime != null) {
                    // Resume the session - add the time we were in background to paused time
                    currentSessionPausedTime += timeSinceBackground
                    lastBackgroundTime = null
                    return
                } else {
                    // Background timeout exceeded, end the backgrounded session properly
                    endBackgroundedSession()
                }
            }

            // Start a new session
            currentSessionStartTime = now
            // Counting at start makes the running session part of averageSessionLength's divisor.
            sessionCount++
            lastBackgroundTime = null
            currentSessionPausedTime = 0L

            // Set first session date if needed
            if (firstSessionDate == null) {
                firstSessionDate = now
            }
        }
    }

    /**
     * Resets all session-related state.
     */
    private fun resetSessionState() {
        // Takes no lock of its own, because every caller already holds the instance monitor.
        currentSessionStartTime = null
        lastBackgroundTime = null
        currentSessionPausedTime = 0L
    }

    // --- In-App Purchase Metadata ---
    @SerializedName("purchased_product_ids")
    private val _purchasedProductIDs: MutableSet<String> = mutableSetOf()
    /**
     * A snapshot list in insertion order, since mutableSetOf keeps insertion order.
     */
    val purchasedProductIDs: List<String>
        get() = synchronized(this) { _purchasedProductIDs.toList() }

    // --- JSON Serialization & Deserialization ---
    fun toJson(): String {
        synchronized(this) {
            // Gson reflects over the backing fields, including the private lifecycle state and
            // maps under their SerializedName keys. Computed properties such as
            // averageSessionLength have no field and are not written.
            return Gson().toJson(this)
        }
    }

    fun toDictionary(): Map<String, Any> {
        synchronized(this) {
            val dict = mutableMapOf<String, Any>()
            dict["session_count"] = this.sessionCount
            // This key excludes the running session, unlike toScalarMap, which reports the total
            // including it.
            dict["total_session_time"] = this.totalSessionTime
            dict["average_session_length"] = this.averageSessionLength
            dict["last_session_length"] = this.lastSessionLength

            dict["iap_transaction_count"] = this.iapTransactionCount
            dict["total_ilrd_revenue_usd"] = this.totalILRDRevenueUSD

            // Format dates to ISO8601 format
            firstSessionDate?.let { timestamp ->
                dict["first_session_date"] = formatISO8601(timestamp)
            }
            lastSessionDate?.let { timestamp ->
                dict["last_session_date"] = formatISO8601(timestamp)
            }
            if (currentSessionStartTime != null) {
                dict["current_session_length"] = getCurrentSessionDuration()
            }

            // Collections are added only when non-empty, and each is added as a snapshot copy.
            if (_iapRevenueByCurrency.isNotEmpty()) dict["iap_revenue_by_currency"] = iapRevenueByCurrency
            if (_ilrdRevenueByNetwork.isNotEmpty()) dict["ilrd_revenue_by_network"] = ilrdRevenueByNetwork
            if (_purchasedProductIDs.isNotEmpty()) dict["purchased_product_ids"] = purchasedProductIDs

            return dict
        }
    }

    /**
     * Convert to a flat map of string values.
     */
    fun toScalarMap(): Map<String, String> {
        synchronized(this) {
            val dict = mutableMapOf<String, String>()
            dict["session_count"] = sessionCount.toString()
            // This string map reports the total with the running session included.
            dict["total_session_time"] = totalSessionTimeIncludingCurrent.toString()
            dict["average_session_length"] = averageSessionLength.toString()
            dict["last_session_length"] = lastSessionLength.toString()
            dict["iap_transaction_count"] = iapTransactionCount.toString()
            dict["total_ilrd_revenue_usd"] = totalILRDRevenueUSD.toString()
            firstSessionDate?.let { dict["first_session_date"] = formatISO8601(it) }
            lastSessionDate?.let { dict["last_session_date"] = formatISO8601(it) }
            if (currentSessionStartTime != null) {
                dict["current_session_length"] = getCurrentSessionDuration().toString()
            }
            return dict
        }
    }

    companion object {
        @JvmStatic
        fun fromJson(json: String?): UserProfileData {
            // Null or empty input yields a fresh default profile.
            if (json.isNullOrEmpty()) {
                return UserProfileData()
            }
            return try {
                Gson().fromJson(json, UserProfileData::class.java)
            } catch (e: Exception) {
                // Any parse failure is swallowed and an empty profile is returned, so the stored
                // metrics start over instead of the call throwing.
                UserProfileData() // Return default instance on error
            }
        }
    }

}
