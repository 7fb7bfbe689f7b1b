/*
 * Holds an A/B test code and group, plus a mutable weight defaulting to 0.0.
 */
package com.galtenor.kxqp.bean

/**
 * <p>

 *  AB测试信息
 * <p/>
 */
class AbInfo(val abCode: Int, val abGroup: String, var weight: Double = 0.0) {

    override fun toString(): String {
        return "AbInfo(abCode=$abCode, abGroup='$abGroup', weight=$weight)"
    }
}
