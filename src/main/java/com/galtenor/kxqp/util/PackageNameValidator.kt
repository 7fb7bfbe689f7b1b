package com.galtenor.kxqp.util

/**
 * Tells whether a name has the form of an Android package name: two or more dot-separated parts,
 * each a letter followed by letters, digits or underscores.
 */
object PackageNameValidator {
    private val pattern = Regex("[A-Za-z][A-Za-z0-9_]*(\\.[A-Za-z][A-Za-z0-9_]*)+")

    @JvmStatic
    fun isValid(name: String?): Boolean = name != null && pattern.matches(name)
}
