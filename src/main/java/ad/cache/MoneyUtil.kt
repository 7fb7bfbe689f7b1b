/*
 * Converts and scales monetary doubles, rounding each result to six decimal places and mapping a
 * null input to 0.0.
 */
package ad.cache

import java.math.BigDecimal
import java.math.RoundingMode

object MoneyUtil {

    private fun roundTo6(value: Double): Double {
        // Rounds half-up at six places to clear floating-point noise. For example, 0.1234567 * 100
        // gives a value near 12.34567, which rounds to 12.34567.
        return BigDecimal(value).setScale(6, RoundingMode.HALF_UP).toDouble()
    }

    /** value * 100 */
    fun toPercent(value: Double?): Double {
        return if (value == null) 0.0 else roundTo6(value * 100.0)
    }

    /** value / 100000 */
    fun fromMicros(value: Double?): Double {
        return if (value == null) 0.0 else roundTo6(value / 1e5)
    }

    /** value * 100000 */
    fun toMicros(value: Double?): Double {
        return if (value == null) 0.0 else roundTo6(value * 1e5)
    }

    /** value / 10 */
    fun fromTenths(value: Long): Double {
        return roundTo6(value.toDouble() / 10.0)
    }

    fun roundValue(value: Double?): Double {
        return if (value != null) roundTo6(value) else 0.0
    }
}
