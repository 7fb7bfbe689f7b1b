package ads

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * 数字缩放工具类
 * 提供浮点数和长整型的缩放操作，统一处理精度问题
 */
object NumberRounder {

    /**
     * 私有方法：舍入到6位小数（HALF_UP）
     * @param value 原始数值
     * @return 舍入后的数值
     */
    private fun roundSixDecimals(value: Double): Double {
        // BigDecimal(Double) keeps the exact binary value, so HALF_UP applies to that value rather
        // than to its printed decimal form.
        return BigDecimal(value)
            .setScale(6, RoundingMode.HALF_UP)
            .toDouble()
    }

    /**
     * 数字缩放 - 将浮点数乘以100并精确舍入到6位小数
     * @param value 可空的浮点数值
     * @return 缩放后的数值，如果输入为null则返回0.0
     */
    fun scaleBy100(value: Double?): Double {
        return if (value == null) {
            0.0
        } else {
            // The six-decimal rounding absorbs the float error of the product. For example, 0.07 *
            // 100 gives 7.000000000000001, and this returns 7.0.
            roundSixDecimals(value * 100)
        }
    }

    /**
     * 数字缩放 - 将浮点数除以100000并精确舍入到6位小数
     * @param value 可空的浮点数值
     * @return 缩放后的数值，如果输入为null则返回0.0
     */
    fun scaleDownBy100000(value: Double?): Double {
        return if (value == null) {
            0.0
        } else {
            // Inputs smaller than 0.05 in magnitude come out as 0.0. For example, 12345.0 becomes
            // 0.12345.
            roundSixDecimals(value / 100000)
        }
    }

    /**
     * 数字缩放 - 将浮点数乘以100000并精确舍入到6位小数
     * @param value 可空的浮点数值
     * @return 缩放后的数值，如果输入为null则返回0.0
     */
    fun scaleBy100000(value: Double?): Double {
        return if (value == null) {
            0.0
        } else {
            roundSixDecimals(value * 100000)
        }
    }

    /**
     * 数字缩放 - 将长整型除以10并精确舍入到6位小数
     * @param value 长整型数值
     * @return 缩放后的数值（精确到6位小数）
     */
    fun scaleDownBy10(value: Long): Double {
        // For example, 15L becomes 1.5.
        return roundSixDecimals(value / 10.0)
    }
}
