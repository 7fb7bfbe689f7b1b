package app.util.text

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * round double to 6 decimal places
 */
fun Double.roundToSixDecimals(): Double {
    // BigDecimal(Double) uses the exact binary value, so halfway-looking decimals can round either
    // way; NaN and infinity throw.
    return BigDecimal(this).setScale(6, RoundingMode.HALF_UP).toDouble()
}
