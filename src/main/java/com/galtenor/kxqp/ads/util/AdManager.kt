/*
 * Answers per-place ad settings from a server config list held in memory and in shared
 * preferences, and builds a default config when a place has no entry. Every getter goes through
 * findConfig, which loads the cached list on first use; saveConfigList replaces both copies. Ads
 * are also switched off by the new-user flag and, for places 10 and 11, when the server list has
 * no entry for them.
 */
package com.galtenor.kxqp.ads.util

import android.content.Context
import com.galtenor.kxqp.model.AdConfigResponse
import com.galtenor.kxqp.util.ClientHashUtil
import com.galtenor.kxqp.util.JsonUtils
import com.google.gson.reflect.TypeToken
import ad.cache.NewUserTimeUtil
import com.galtenor.kxqp.datastore.DataStore
import app.util.text.orDefault
import app.util.text.orElseLazy as orElse
import app.util.text.orEmptyList
import app.prefs.SpManager
import java.util.concurrent.TimeUnit

object AdManager {
    /**
     * Default load timeout in milliseconds, used for splashOutTime1 in generated configs and as
     * the fallback when a server entry lacks one.
     */
    private fun getTimeoutMillis(placeId: Int): Long {
        return when (placeId) {
            1 -> {
                16000
            }

            13, 3, 2 -> {
                13000
            }

            14 -> {
                60000
            }

            else -> {
                30000
            }
        }
    }

    private fun findConfig(context: Context, placeId: Int): AdConfigResponse {
        // Place 13 shares place 8's entry, but a generated default keeps placeId 13 and its 13000
        // ms timeout.
        val id = if (placeId == 13) {
            8
        } else {
            placeId
        }
        return getAdConfigList(context).find { it.placeId == id }.orElse { createDefaultConfig(placeId, context) }
    }

    private fun createDefaultConfig(placeId: Int, context: Context) : AdConfigResponse {
        return AdConfigResponse()
            .apply {
                this.placeId = placeId
                // Spreads start times over the 1440 minutes of a day by client hash; a hash of
                // 3000 gives minute 120.
                startTime = ClientHashUtil.getHash(context) % TimeUnit.DAYS.toMinutes(1).toInt()
                loopTime = 60L
                intervalTime = 60L
                failedLimit = 12
                splashOutTime1 = getTimeoutMillis(placeId)
            }
    }

    private lateinit var mCacheConfigList : List<AdConfigResponse>
    private fun getAdConfigList(context: Context) : List<AdConfigResponse> {
        if (!::mCacheConfigList.isInitialized) {
            // Read once per process from the adSwitcher prefs; after that the list changes only
            // through saveConfigList.
            mCacheConfigList = JsonUtils.fromJson<List<AdConfigResponse>>(
                SpManager.getSpString(context, "adSwitcher", "ad_config_list_json", ""),
                object : TypeToken<List<AdConfigResponse>>() {}.type
            ).orEmptyList()
        }
        return mCacheConfigList
    }

    fun getRetryCount(context: Context, placeId: Int): Int {
        // The fallbacks here and below match the values createDefaultConfig writes, so a null
        // field gives the same number as a missing entry.
        return findConfig(context, placeId).failedLimit.orDefault(12)
    }

    fun getRequestTimeout(context: Context, placeId: Int): Long {
        return findConfig(context, placeId).loopTime.orDefault(60L)
    }

    fun getCacheDuration(context: Context, placeId: Int): Long {
        return findConfig(context, placeId).intervalTime.orDefault(60L)
    }

    fun getSplashFlag(context: Context): Int {
        return findConfig(context, 5).nativeBannerPages.orDefault(1)
    }

    private fun defaultDelayFor(placeId: Int): Long {
        return getTimeoutMillis(placeId)
    }

    private fun defaultIntervalFor(placeId: Int): Long {
        return getTimeoutMillis(placeId)
    }

    fun getIntervalSeconds(context: Context, placeId: Int): Long {
        // Defaults to 900 seconds.
        return findConfig(context, placeId).resumePullTime.orDefault( TimeUnit.MINUTES.toSeconds(15))
    }

    fun getRefreshDelay(context: Context, placeId: Int): Long {
        val config = findConfig(context, placeId)
        // Place 8 reads splashOutTime2, every other place reads splashOutTime1. Place 13 takes the
        // else branch even though it reads place 8's config.
        return when (placeId) {
            // The lambda default runs only when the field is null, and both helpers return the
            // same table value.
            8 -> config.splashOutTime2.orElse { defaultDelayFor(placeId) }
            else -> config.splashOutTime1.orElse { defaultIntervalFor(placeId) }
        }
    }

    /** The load timeout of a place in milliseconds: the server's value, else the place default. */
    fun getSplashTimeout(context: Context, placeId: Int): Long {
        return findConfig(context, placeId).splashOutTime1.orDefault(getTimeoutMillis(placeId))
    }

    /** Seconds the native banner waits before it fetches again. */
    fun getFetchDelay(context: Context, placeId: Int): Int {
        // Reads loopTime, the same field as getRequestTimeout, narrowed to Int.
        return getRequestTimeout(context, placeId).toInt()
    }

    /** Ads stay off while the new-user shield of the first day is up. */
    fun isAdDisabled(context: Context): Boolean {
        // The reset runs first so the read sees its effect.
        NewUserTimeUtil.resetNewUserFlag(context)
        return DataStore.newUserFlag().value
    }

    fun isAdBlocked(context: Context, placeId: Int): Boolean {
        return isAdDisabled(context) || isDisabledPlace(context, placeId)
    }

    fun isDisabledPlace(context: Context, placeId: Int): Boolean {
        // An empty list blocks both places. The 13-to-8 mapping of findConfig does not apply here,
        // and no other place is ever blocked by this check.
        return placeId in listOf(10, 11)
                && getAdConfigList(context).all { it.placeId != placeId }
    }

    fun saveConfigList(context: Context, adConfigList: List<AdConfigResponse>) {
        // Loads the cache first so the comparison is against stored data; an equal list skips the
        // prefs write.
        if (getAdConfigList(context) != adConfigList) {
            mCacheConfigList = adConfigList
            SpManager.putSpString(context, "adSwitcher", "ad_config_list_json", JsonUtils.toJsonString(adConfigList))
        }
    }
}
