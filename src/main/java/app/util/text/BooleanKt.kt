package app.util.text

/**
 * True only when this is false; null gives false.
 */
fun Boolean?.isFalse(): Boolean = this == false

/**
 * Treat null as false.
 */
fun Boolean?.isTrue(): Boolean = this == true

/**
 * Converts true to 1 and false to 0.
 */
fun Boolean.toInt(): Int = if (this) 1 else 0
