/*
 * Resolves an ad-unit id string from an ad platform code and a numeric placement id. getAdUnit
 * first picks one AdUnitSource for the platform, then calls the method that matches the placement;
 * the per-platform sources are built lazily and cached, while unknown platforms get a fresh
 * FallbackUnits each call. Any unit a source lacks comes back as an empty string, often through
 * DefaultUnits. Place codes and keys are fixed strings that do not depend on the platform.
 */
package ads

/**
 * Ad-unit IDs for each ad platform, plus the place codes and keys.
 */
import ads.AdUnitIds.AdUnitSource.DefaultUnits

object AdUnitIds {

  /**
   * A getter, not a stored value: each read forwards to admobProvider, so the AdMob source is
   * built on the first read through either property.
   */
  private val admobUnits: AdUnitSource
    get() = admobProvider
  /**
   * Each source is created on the first getAdUnit call for its platform and then reused; Kotlin's
   * default lazy mode is synchronized, so concurrent first calls still share a single instance.
   */
  private val localUnits: AdUnitSource by lazy { createLocal() }
  private val numericUnits: AdUnitSource by lazy { createNumeric() }
  private val taggedUnits: AdUnitSource by lazy { createTagged() }
  private val sparseUnits: AdUnitSource by lazy { createSparse() }

  private val admobProvider: AdUnitSource by lazy { createAdMob() }

  private fun createAdMob(): AdUnitSource {
    return AdMobUnits()
  }

  /**
   * Declared as LocalUnits but stored in a field typed AdUnitSource, so callers only see the
   * interface.
   */
  private fun createLocal(): LocalUnits {
    return LocalUnits()
  }

  private fun createNumeric(): AdUnitSource {
    return NumericUnits()
  }

  private fun createTagged(): AdUnitSource {
    return TaggedUnits()
  }

  private fun createSparse(): AdUnitSource {
    return SparseUnits()
  }

  /**
   * Look up an ad-unit id for [placeId] under the active ad [platform].
   *
   * An empty string means the placement has no unit for that platform.
   */
  fun getAdUnit(platform: Int?, placeId: Int): String {
    // A null or unlisted platform ends in FallbackUnits, so every placement then yields an empty
    // string. Codes 9 and 105 share the AdMob units, and 102 and 106 share the tagged units.
    val provider: AdUnitSource = when {
      platform == 9 || platform == 105 -> admobUnits
      platform == 104 -> localUnits
      platform == 58 -> numericUnits
      platform == 107 -> sparseUnits
      platform == 102 || platform == 106 -> taggedUnits
      else -> FallbackUnits()
    }
    // Placement ids 4, 6, 7 and anything outside 1 to 14 return an empty string whatever the
    // platform. For example, platform 104 with placement 1 yields "inter_self_open".
    return when (placeId) {
      1 -> provider.getSelfOpenUnit()
      2 -> provider.getClonedAppUnit()
      3 -> provider.getShortcutUnit()
      5 -> provider.getNativeMainUnit()
      // Placement 8 takes the resume unit only when PlaceFilter.alwaysAllowedForPlatform returns
      // true, and otherwise the fallback unit. Under platform 104 the fallback is empty, so a
      // refused check yields an empty string.
      8 -> if (PlaceFilter.alwaysAllowedForPlatform(8, platform)) provider.resume() else provider.getFallbackUnit()
      9 -> provider.getNativeIconUnit()
      10 -> provider.getBackupUnit()
      11 -> provider.getInterstitialUnit()
      12 -> provider.getBannerUnit()
      // Placement 13 follows the same rule as placement 8, with its own id passed to the filter.
      13 -> if (PlaceFilter.alwaysAllowedForPlatform(13, platform)) provider.resume() else provider.getFallbackUnit()
      14 -> provider.getPoolUnit()
      else -> ""
    }
  }

  /**
   * The platform plays no part here: placements 1, 2, 3, 8, 13 and 14 share code A, 5 gets B, 12
   * gets C, and every other id returns an empty string.
   */
  fun getPlaceCode(placeId: Int): String = when (placeId) {
    12 -> "YOUR_PLACE_CODE_C"
    1, 2, 3, 8 -> "YOUR_PLACE_CODE_A"
    5 -> "YOUR_PLACE_CODE_B"
    13, 14 -> "YOUR_PLACE_CODE_A"
    else -> ""
  }

  /**
   * These keys are constants and take no platform or placement input.
   */
  fun getBannerKey(): String = "YOUR_BANNER_KEY"
  fun getSecondaryKey(): String = "YOUR_SECONDARY_KEY"
  fun getTertiaryKey(): String = "YOUR_TERTIARY_KEY"

  /**
   * One method per placement kind; an empty return means the platform has no unit for that
   * placement.
   */
  interface AdUnitSource {
    fun getPoolUnit(): String
    fun getNativeMainUnit(): String
    fun getInterstitialUnit(): String
    fun getBannerUnit(): String
    fun getClonedAppUnit(): String
    fun getFallbackUnit(): String
    fun getSelfOpenUnit(): String
    fun getNativeIconUnit(): String
    fun getShortcutUnit(): String
    fun getBackupUnit(): String
    fun resume(): String

    // Shared empty defaults that implementations delegate to for units they don't have.
    object DefaultUnits {
      fun defaultPoolUnit(source: AdUnitSource): String = ""
      fun defaultNativeMainUnit(source: AdUnitSource): String = ""
      fun defaultInterstitialUnit(source: AdUnitSource): String = ""
      fun defaultBannerUnit(source: AdUnitSource): String = ""
      fun defaultClonedAppUnit(source: AdUnitSource): String = ""
      fun defaultFallbackUnit(source: AdUnitSource): String = ""
      fun defaultSelfOpenUnit(source: AdUnitSource): String = ""
      fun defaultNativeIconUnit(source: AdUnitSource): String = ""
      fun defaultShortcutUnit(source: AdUnitSource): String = ""
      fun defaultBackupUnit(source: AdUnitSource): String = ""
      fun defaultResumeUnit(source: AdUnitSource): String = ""
    }
  }

  /**
   * Used for unrecognized or null platforms; every method delegates to DefaultUnits, so each
   * placement resolves to an empty string.
   */
  class FallbackUnits internal constructor() : AdUnitSource {
    override fun getPoolUnit(): String = DefaultUnits.defaultPoolUnit(this)
    override fun getNativeMainUnit(): String = DefaultUnits.defaultNativeMainUnit(this)
    override fun getInterstitialUnit(): String = DefaultUnits.defaultInterstitialUnit(this)
    override fun getBannerUnit(): String = DefaultUnits.defaultBannerUnit(this)
    override fun getClonedAppUnit(): String = DefaultUnits.defaultClonedAppUnit(this)
    override fun getFallbackUnit(): String = DefaultUnits.defaultFallbackUnit(this)
    override fun getSelfOpenUnit(): String = DefaultUnits.defaultSelfOpenUnit(this)
    override fun getNativeIconUnit(): String = DefaultUnits.defaultNativeIconUnit(this)
    override fun getShortcutUnit(): String = DefaultUnits.defaultShortcutUnit(this)
    override fun getBackupUnit(): String = DefaultUnits.defaultBackupUnit(this)
    override fun resume(): String = DefaultUnits.defaultResumeUnit(this)
  }

  /**
   * Only the backup unit is missing, so placement 10 under platform 9 or 105 returns an empty
   * string.
   */
  class AdMobUnits internal constructor() : AdUnitSource {
    override fun getPoolUnit(): String = "YOUR_ADMOB_POOL_UNIT_ID"
    override fun getNativeMainUnit(): String = "YOUR_ADMOB_NATIVE_MAIN_UNIT_ID"
    override fun getInterstitialUnit(): String = "YOUR_ADMOB_INTERSTITIAL_UNIT_ID"
    override fun getBannerUnit(): String = "YOUR_ADMOB_BANNER_UNIT_ID"
    override fun getClonedAppUnit(): String = "YOUR_ADMOB_CLONED_APP_UNIT_ID"
    override fun getFallbackUnit(): String = "YOUR_ADMOB_FALLBACK_UNIT_ID"
    override fun getSelfOpenUnit(): String = "YOUR_ADMOB_SELF_OPEN_UNIT_ID"
    override fun getNativeIconUnit(): String = "YOUR_ADMOB_NATIVE_ICON_UNIT_ID"
    override fun getShortcutUnit(): String = "YOUR_ADMOB_SHORTCUT_UNIT_ID"
    override fun getBackupUnit(): String = DefaultUnits.defaultBackupUnit(this)
    override fun resume(): String = "YOUR_ADMOB_RESUME_UNIT_ID"
  }

  /**
   * Interstitial, banner, fallback and backup come back empty, so placements 10, 11 and 12 return
   * an empty string under platform 104.
   */
  class LocalUnits internal constructor() : AdUnitSource {
    override fun getPoolUnit(): String = "inter_pool"
    override fun getNativeMainUnit(): String = "native_main"
    override fun getInterstitialUnit(): String = DefaultUnits.defaultInterstitialUnit(this)
    override fun getBannerUnit(): String = DefaultUnits.defaultBannerUnit(this)
    override fun getClonedAppUnit(): String = "inter_cloned_app"
    override fun getFallbackUnit(): String = DefaultUnits.defaultFallbackUnit(this)
    override fun getSelfOpenUnit(): String = "inter_self_open"
    override fun getNativeIconUnit(): String = "native_icon"
    override fun getShortcutUnit(): String = "inter_shortcut"
    override fun getBackupUnit(): String = DefaultUnits.defaultBackupUnit(this)
    override fun resume(): String = "inter_resume"
  }

  /**
   * Several placements share an id: pool, self-open and resume all give unit A, and native main
   * and native icon both give unit B.
   */
  class NumericUnits internal constructor() : AdUnitSource {
    override fun getPoolUnit(): String = "YOUR_NUMERIC_UNIT_ID_A"
    override fun getNativeMainUnit(): String = "YOUR_NUMERIC_UNIT_ID_B"
    override fun getInterstitialUnit(): String = DefaultUnits.defaultInterstitialUnit(this)
    override fun getBannerUnit(): String = DefaultUnits.defaultBannerUnit(this)
    override fun getClonedAppUnit(): String = "YOUR_NUMERIC_UNIT_ID_C"
    override fun getFallbackUnit(): String = DefaultUnits.defaultFallbackUnit(this)
    override fun getSelfOpenUnit(): String = "YOUR_NUMERIC_UNIT_ID_A"
    override fun getNativeIconUnit(): String = "YOUR_NUMERIC_UNIT_ID_B"
    override fun getShortcutUnit(): String = "YOUR_NUMERIC_UNIT_ID_D"
    override fun getBackupUnit(): String = DefaultUnits.defaultBackupUnit(this)
    override fun resume(): String = "YOUR_NUMERIC_UNIT_ID_A"
  }

  /**
   * The fallback returns an empty string directly rather than through DefaultUnits, with the same
   * result; backup is the only other empty unit.
   */
  class TaggedUnits internal constructor() : AdUnitSource {
    override fun getPoolUnit(): String = "YOUR_TAGGED_POOL_UNIT_ID"
    override fun getNativeMainUnit(): String = "YOUR_TAGGED_NATIVE_MAIN_UNIT_ID"
    override fun getInterstitialUnit(): String = "YOUR_TAGGED_INTERSTITIAL_UNIT_ID"
    override fun getBannerUnit(): String = "YOUR_TAGGED_BANNER_UNIT_ID"
    override fun getClonedAppUnit(): String = "YOUR_TAGGED_CLONED_APP_UNIT_ID"
    override fun getFallbackUnit(): String = ""
    override fun getSelfOpenUnit(): String = "YOUR_TAGGED_SELF_OPEN_UNIT_ID"
    override fun getNativeIconUnit(): String = "YOUR_TAGGED_NATIVE_ICON_UNIT_ID"
    override fun getShortcutUnit(): String = "YOUR_TAGGED_SHORTCUT_UNIT_ID"
    override fun getBackupUnit(): String = DefaultUnits.defaultBackupUnit(this)
    override fun resume(): String = "YOUR_TAGGED_RESUME_UNIT_ID"
  }

  /**
   * Only pool, cloned app, self-open, shortcut and resume carry ids, and resume reuses the pool
   * id, so placements 8 and 13 return unit A when the filter allows them.
   */
  class SparseUnits internal constructor() : AdUnitSource {
    override fun getPoolUnit(): String = "YOUR_SPARSE_UNIT_ID_A"
    override fun getNativeMainUnit(): String = ""
    override fun getInterstitialUnit(): String = ""
    override fun getBannerUnit(): String = ""
    override fun getClonedAppUnit(): String = "YOUR_SPARSE_UNIT_ID_B"
    override fun getFallbackUnit(): String = ""
    override fun getSelfOpenUnit(): String = "YOUR_SPARSE_UNIT_ID_C"
    override fun getNativeIconUnit(): String = ""
    override fun getShortcutUnit(): String = "YOUR_SPARSE_UNIT_ID_D"
    override fun getBackupUnit(): String = ""
    override fun resume(): String = "YOUR_SPARSE_UNIT_ID_A"
  }
}
