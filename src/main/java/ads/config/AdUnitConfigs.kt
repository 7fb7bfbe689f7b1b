/*
 * Picks one of four fixed lookup tables from a country code. Each table maps an ad unit ID string
 * to a scenario key, and each scenario key to a list of five doubles. getConfigsForCountry
 * upper-cases the code and tests it against the tier sets in CountryCodes in the order 1, 2, 3, 4.
 * It returns the table of the first set that matches, and any other code gets the tier-4 table.
 * Every table has the same seven ad unit keys: the first three carry all three scenario keys, and
 * each of the other four carries only one. A lookup of a missing scenario under one of those four
 * units therefore gives null. The tables are built once, when the object is first used, and every
 * call returns the same map instances.
 */
package ads.config

import region.CountryCodes

/**
 * Ad unit configurations per tier.
 */
object AdUnitConfigs {

    /**
     * Tier 1 ad unit values per scenario.
     */
    private val tier1Configs = mapOf(
        "ca-app-pub-0000000000000000/0000000001" to mapOf(
            "splash_main" to listOf(51.95, 32.24, 25.18, 21.89, 30.72),
            "splash_home" to listOf(48.98, 36.59, 32.93, 27.66, 36.05),
            "splash_short" to listOf(35.41, 33.41, 25.34, 25.65, 16.34)
        ),
        "ca-app-pub-0000000000000000/0000000002" to mapOf(
            "splash_main" to listOf(15.79, 7.6, 7.55, 6.78, 8.5),
            "splash_home" to listOf(20.04, 18.11, 16.03, 27.37, 38.82),
            "splash_short" to listOf(18.19, 9.79, 9.73, 8.06, 6.5)
        ),
        "ca-app-pub-0000000000000000/0000000003" to mapOf(
            "splash_main" to listOf(7.59, 5.05, 4.66, 4.55, 5.14),
            "splash_home" to listOf(9.03, 7.21, 11.69, 24.7, 31.42),
            "splash_short" to listOf(6.83, 6.14, 7.03, 3.83, 4.09)
        ),
        // Additional ad units for Tier 1
        "ca-app-pub-0000000000000000/0000000004" to mapOf(
            "splash_main" to listOf(31.9, 3.52, 2.9, 1.58, 1.37)
        ),
        "ca-app-pub-0000000000000000/0000000005" to mapOf(
            "splash_main" to listOf(41.29, 1.76, 0.91, 0.82, 0.82)
        ),
        "ca-app-pub-0000000000000000/0000000006" to mapOf(
            "splash_home" to listOf(2.15, 1.16, 1.01, 0.91, 0.84)
        ),
        "ca-app-pub-0000000000000000/0000000007" to mapOf(
            "splash_short" to listOf(3.76, 1.05, 0.90, 0.87, 0.77)
        )
    )

    /**
     * Tier 2 ad unit values per scenario.
     */
    private val tier2Configs = mapOf(
        "ca-app-pub-0000000000000000/0000000001" to mapOf(
            "splash_main" to listOf(22.35, 18.7, 18.71, 18.79, 19.19),
            "splash_home" to listOf(20.18, 18.4, 15.05, 13.96, 14.97),
            "splash_short" to listOf(21.21, 17.28, 16.44, 15.78, 15.94)
        ),
        "ca-app-pub-0000000000000000/0000000002" to mapOf(
            "splash_main" to listOf(8.46, 6.39, 6.32, 6.75, 5.96),
            "splash_home" to listOf(10.02, 8.81, 8.15, 7.95, 7.81),
            "splash_short" to listOf(11.52, 9.38, 6.76, 7.48, 6.0)
        ),
        "ca-app-pub-0000000000000000/0000000003" to mapOf(
            "splash_main" to listOf(5.04, 4.25, 4.01, 4.0, 3.89),
            "splash_home" to listOf(5.39, 4.73, 4.35, 4.12, 4.44),
            "splash_short" to listOf(5.77, 6.6, 3.86, 3.89, 4.18)
        ),
        // Additional ad units for Tier 2
        "ca-app-pub-0000000000000000/0000000004" to mapOf(
            "splash_main" to listOf(9.25, 2.39, 1.97, 2.2, 2.27)
        ),
        "ca-app-pub-0000000000000000/0000000005" to mapOf(
            "splash_main" to listOf(5.56, 1.5, 1.13, 1.06, 0.99)
        ),
        "ca-app-pub-0000000000000000/0000000006" to mapOf(
            "splash_home" to listOf(1.68, 1.14, 0.96, 0.95, 0.95)
        ),
        "ca-app-pub-0000000000000000/0000000007" to mapOf(
            "splash_short" to listOf(1.88, 1.32, 1.21, 1.07, 1.04)
        )
    )

    /**
     * Tier 3 ad unit values per scenario.
     */
    private val tier3Configs = mapOf(
        "ca-app-pub-0000000000000000/0000000001" to mapOf(
            "splash_main" to listOf(15.6, 14.75, 14.05, 14.14, 14.08),
            "splash_home" to listOf(15.89, 15.08, 15.97, 15.10, 16.88),
            "splash_short" to listOf(14.89, 15.44, 17.17, 15.26, 13.5)
        ),
        "ca-app-pub-0000000000000000/0000000002" to mapOf(
            "splash_main" to listOf(6.77, 6.1, 5.97, 5.89, 6.08),
            "splash_home" to listOf(8.2, 8.57, 10.62, 12.9, 17.19),
            "splash_short" to listOf(8.42, 7.9, 7.83, 9.04, 13.44)
        ),
        "ca-app-pub-0000000000000000/0000000003" to mapOf(
            "splash_main" to listOf(4.38, 4.07, 4.05, 3.90, 3.96),
            "splash_home" to listOf(4.66, 4.26, 4.37, 4.02, 3.97),
            "splash_short" to listOf(5.19, 4.16, 4.08, 4.58, 6.15)
        ),
        // Additional ad units for Tier 3
        "ca-app-pub-0000000000000000/0000000004" to mapOf(
            "splash_main" to listOf(4.64, 1.32, 1.06, 0.96, 0.94)
        ),
        "ca-app-pub-0000000000000000/0000000005" to mapOf(
            "splash_main" to listOf(2.54, 1.2, 1.05, 0.90, 0.87)
        ),
        "ca-app-pub-0000000000000000/0000000006" to mapOf(
            "splash_home" to listOf(1.35, 0.98, 0.86, 0.81, 0.78)
        ),
        "ca-app-pub-0000000000000000/0000000007" to mapOf(
            "splash_short" to listOf(1.29, 0.99, 0.91, 0.89, 0.88)
        )
    )

    /**
     * Tier 4 ad unit values per scenario, also used for unlisted countries.
     */
    private val tier4Configs = mapOf(
        "ca-app-pub-0000000000000000/0000000001" to mapOf(
            "splash_main" to listOf(13.37, 12.56, 12.45, 12.89, 12.25),
            "splash_home" to listOf(12.59, 12.3, 12.5, 10.8, 11.79),
            "splash_short" to listOf(12.13, 11.03, 10.93, 12.15, 13.49)
        ),
        "ca-app-pub-0000000000000000/0000000002" to mapOf(
            "splash_main" to listOf(6.6, 6.21, 5.91, 5.26, 5.45),
            "splash_home" to listOf(7.14, 6.86, 6.86, 5.99, 6.46),
            "splash_short" to listOf(7.28, 6.55, 7.57, 11.01, 6.61)
        ),
        "ca-app-pub-0000000000000000/0000000003" to mapOf(
            "splash_main" to listOf(4.34, 4.17, 4.02, 3.94, 4.01),
            "splash_home" to listOf(4.28, 4.03, 3.99, 4.08, 3.75),
            "splash_short" to listOf(4.46, 4.08, 4.19, 3.83, 4.01)
        ),
        // Additional ad units for Tier 4
        "ca-app-pub-0000000000000000/0000000004" to mapOf(
            "splash_main" to listOf(2.06, 0.68, 0.56, 0.50, 0.49)
        ),
        "ca-app-pub-0000000000000000/0000000005" to mapOf(
            "splash_main" to listOf(1.21, 0.67, 0.54, 0.48, 0.46)
        ),
        "ca-app-pub-0000000000000000/0000000006" to mapOf(
            "splash_home" to listOf(0.79, 0.61, 0.55, 0.52, 0.49)
        ),
        "ca-app-pub-0000000000000000/0000000007" to mapOf(
            "splash_short" to listOf(0.81, 0.67, 0.63, 0.56, 0.55)
        )
    )

    /**
     * Get ad unit configs for a given country code.
     *
     * @param countryCode country code, matched case-insensitively
     * @return Map of ad unit ID to per-scenario value lists
     */
    fun getConfigsForCountry(countryCode: String): Map<String, Map<String, List<Double>>> {
        // Kotlin's uppercase() ignores the device locale, so "us" and "Us" both become "US". For a
        // lower-case input to match, the tier sets must hold upper-case codes. Whitespace is not
        // trimmed: " us" stays " US", matches no set and falls through to the tier-4 table. An
        // empty string likewise falls through unless a set contains "".
        val countryUpper = countryCode.uppercase()
        // The branches are tested top to bottom and the first match wins. If a code were listed in
        // both the tier-2 and the tier-3 sets, it would get tier2Configs and the tier-3 entry
        // would have no effect. A caller gets back the whole table for the tier, not a single
        // list. To read a value it indexes by ad unit ID, then by scenario key such as
        // "splash_home", then by position 0 to 4.
        return when {
            // A tier-1 code such as "CA" here returns the table whose first unit has "splash_main"
            // values starting at 51.95. Lowercase "ca" reaches the same table after the
            // upper-casing above.
            CountryCodes.tier1Countries.contains(countryUpper) -> tier1Configs
            CountryCodes.tier2Countries.contains(countryUpper) -> tier2Configs
            CountryCodes.tier3Countries.contains(countryUpper) -> tier3Configs
            // This branch returns the same table as the else branch below. Removing a code from
            // tier4Countries therefore does not change what that code gets. Moving a code to
            // another tier means adding it to that tier's set in CountryCodes, and taking it out
            // of any earlier set in the order 1 to 3.
            CountryCodes.tier4Countries.contains(countryUpper) -> tier4Configs
            else -> tier4Configs // Default to lowest tier
        }
    }
}
