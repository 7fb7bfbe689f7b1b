package app.dragsort

import android.util.Base64

/**
 * The request encoding of the API's cipher mode: the text's bytes (ISO-8859-1, so the gzip output
 * of GzipUtils keeps every byte), mixed with the key's bytes when a key is given, then Base64
 * without line breaks. decrypt undoes it.
 */
object CryptoUtil {
    @JvmStatic
    fun encrypt(text: String, key: String): String =
        Base64.encodeToString(mix(text.toByteArray(Charsets.ISO_8859_1), key), Base64.NO_WRAP)

    @JvmStatic
    fun decrypt(text: String, key: String): String =
        String(mix(Base64.decode(text, Base64.NO_WRAP), key), Charsets.ISO_8859_1)

    private fun mix(bytes: ByteArray, key: String): ByteArray {
        if (key.isEmpty()) return bytes
        val keyBytes = key.toByteArray(Charsets.UTF_8)
        return ByteArray(bytes.size) { i -> (bytes[i].toInt() xor keyBytes[i % keyBytes.size].toInt()).toByte() }
    }
}
