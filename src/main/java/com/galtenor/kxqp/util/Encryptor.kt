package com.galtenor.kxqp.util

import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.SecretKeySpec

/**
 * Encrypts the BI log batches that AppLog sends: AES with a key made from the AppLog app id.
 */
object Encryptor {
    private val key by lazy {
        SecretKeySpec(MessageDigest.getInstance("MD5").digest(app.bi.BiManager.getAppId().toByteArray()), "AES")
    }

    @JvmStatic
    fun encrypt(data: ByteArray, size: Int): ByteArray {
        val cipher = Cipher.getInstance("AES/ECB/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, key)
        return cipher.doFinal(data, 0, size)
    }
}
