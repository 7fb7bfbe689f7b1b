/*
 * Gson model of per-package launch settings. The "atr" binary string is parsed in base 2 into flag
 * on a later read. Objects compare by package, flag and sandbox. describeFlags lists which bits of
 * a flag are set.
 */
package com.galtenor.kxqp.model

import com.galtenor.kxqp.annotation.SkipSerialize
import com.google.gson.annotations.SerializedName

class VMFlagBean {

    /**
     * 包名
     */
    @SerializedName("pkg")
    var packageName = ""

    /**
     * 二进制启动参数
     */
    @SkipSerialize
    @SerializedName("atr")
    var binaryFlagStr = ""

    /**
     * 从显示位开始遍历，每个显示位代表一个启动参数
     */
    var flag: Long = 0
        get() {
            // Parses only while the cached value is 0 and a string exists, so "1001" becomes 9. A
            // string that parses to 0 is parsed again on each read.
            if (field == 0L && binaryFlagStr != "") {
                try {
                    field = java.lang.Long.valueOf(binaryFlagStr, 2)
                } catch (e: NumberFormatException) {
                    // A non-binary or over-long string is printed and flag stays 0.
                    e.printStackTrace()
                }
            }
            return field
        }

    var sandbox = 0

    @SkipSerialize
    @SerializedName("vcf")
    var vcF = ""

    @SkipSerialize
    @SerializedName("vcf_min")
    var vcFMin = 0

    @SkipSerialize
    @SerializedName("vcf_max")
    var vcFMax = 0

    @SkipSerialize
    @SerializedName("vcs")
    var vcS = ""

    @SkipSerialize
    @SerializedName("vcs_min")
    var vcSMin = 0

    @SkipSerialize
    @SerializedName("vcs_max")
    var vcSMax = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (javaClass != other?.javaClass) {
            return false
        }
        val that = other as VMFlagBean
        if (packageName != that.packageName) {
            return false
        }
        // Reading flag goes through the getter, so both sides are parsed from their strings before
        // the comparison.
        return if (flag != that.flag) {
            false
        } else sandbox == that.sandbox
    }

    override fun hashCode(): Int {
        var result = packageName.hashCode()
        // flag is left out of the hash, which still agrees with equals because equal objects share
        // packageName and sandbox.
        result = 31 * result + sandbox
        return result
    }

    override fun toString(): String {
        return "VMFlagBean(" +
                "packageName='$packageName', " +
                "binaryFlagStr='$binaryFlagStr', " +
                "sandbox=$sandbox, " +
                "vcF='$vcF', " +
                "vcFMin=$vcFMin, " +
                "vcFMax=$vcFMax, " +
                "vcS='$vcS', " +
                "vcSMin=$vcSMin, " +
                "vcSMax=$vcSMax)"
    }

    companion object {
        /**
         * 列出传入参数中为1的二进制位序号，如 [0,3]
         */
        fun describeFlags(flag: Long): String {
            // toBinaryString drops leading zeros, so 0 gives "0" and the result "[]".
            val str = java.lang.Long.toBinaryString(flag)
            val cs = str.toCharArray()
            val length = cs.size
            val sb = StringBuilder("[")
            for (i in 0 until length) {
                // Characters are read from the right, so i is the bit index; for 9 ("1001") bits 0
                // and 3 give "[0,3]". The top character is the last one checked and gets no
                // trailing comma.
                if (cs[length - i - 1] == '1') {
                    if (i != length - 1) {
                        sb.append(i).append(",")
                    } else {
                        sb.append(i)
                    }
                }
            }
            return sb.append("]").toString()
        }
    }
}
