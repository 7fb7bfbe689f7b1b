package text

/** Null-safe string checks: a null string contains and starts with nothing. */
object StringUtil {

    @JvmStatic
    fun contains(text: String?, part: String): Boolean = text?.contains(part) == true

    @JvmStatic
    fun startsWith(text: String?, prefix: String): Boolean = text?.startsWith(prefix) == true
}
