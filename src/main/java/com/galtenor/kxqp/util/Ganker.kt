/*
 * Creates an RSA signing key in the Android Keystore, optionally with an attestation challenge,
 * and reports its certificate chain to the server. reportTeInfo runs the work inside once.run on a
 * background thread through io. It tries generation with a challenge first, then without, and
 * sends flags describing which attempt succeeded together with the encoded chain. A rejected
 * response or a request error calls once.retry.
 */
package com.galtenor.kxqp.util

import android.content.Context
import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import com.galtenor.kxqp.info.PhoneInfoUser
import com.galtenor.kxqp.retrofit.util.RetrofitManager
import extension.callback
import extension.io
import org.json.JSONObject
import java.security.KeyPairGenerator
import java.security.KeyStore

/**
 * <pre>
 * desc   : 生成AndroidKeyStore密钥的证书链并上报。
</pre> *
 */
object Ganker {
    private const val TAG = "Ganker"
    /**
     * Both generation attempts use this single alias, and the chain is read back under it.
     */
    private const val KEY_STORE_ALIAS = "ZM_X_SESSION_KEY"
    private const val ALGORITHM = "RSA"
    private val once = Once()

    private fun generateCertificates(context: Context, withChallenge: Boolean): String? {
        // Returns null below API level 24, which leads reportTeInfo to report te_support as false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return null
        }
        try {
            val certificateStrings: MutableList<String> = ArrayList()
            val keyStore = KeyStore.getInstance("AndroidKeyStore")
            // load(null) initialises the AndroidKeyStore instance before getCertificateChain can
            // read entries.
            keyStore.load(null)
            val keyPairGenerator = KeyPairGenerator.getInstance(ALGORITHM, "AndroidKeyStore")
            val parameterSpec = KeyGenParameterSpec.Builder(KEY_STORE_ALIAS, KeyProperties.PURPOSE_SIGN)
                    .setDigests(KeyProperties.DIGEST_SHA256, KeyProperties.DIGEST_SHA512)
                    .setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PKCS1)
            if (withChallenge) {
                // Provide challenge (nonce)
                val b = "AC_V2/" + context.packageName + "/" + System.currentTimeMillis() + "/" + PhoneInfoUser.getManufacturer() + "/" + PhoneInfoUser.getModel() + "/" + PhoneInfoUser.getApilevel()
                parameterSpec.setAttestationChallenge(b.toByteArray())
            }
            keyPairGenerator.initialize(parameterSpec.build())
            keyPairGenerator.generateKeyPair()
            // The chain is read back by alias after generation. A missing or empty chain counts as
            // failure.
            val certificates = keyStore.getCertificateChain(KEY_STORE_ALIAS)
            if (certificates == null || certificates.isEmpty()) {
                return null
            }
            for (cert in certificates) {
                // Each certificate's encoded bytes become URL-safe Base64 without line breaks.
                // They are then joined as "[a, b, c]", using joinToString's default ", "
                // separator.
                certificateStrings.add(Base64.encodeToString(cert.encoded, Base64.NO_WRAP or Base64.URL_SAFE))
            }
            return certificateStrings.joinToString(prefix = "[", postfix = "]")
        } catch (e: Exception) {
            // Any exception is logged and null is returned, so reportTeInfo moves on to the next
            // attempt.
            LogUtil.w(TAG, "generateParams: ", e)
        }
        return null
    }

    /**
     * 上报签名信息
     */
    fun reportTeInfo(context: Context) {
        once.run {
            io {
                var supportTe = true
                var supportExtras = true
                // There are three outcomes. A chain with a challenge gives true/true. A chain only
                // without a challenge gives true/false. No chain at all gives false/false, with
                // certificates set to "unknown".
                var certificates = generateCertificates(context, true)
                if (certificates == null) {
                    certificates = generateCertificates(context, false)
                    supportExtras = false
                    if (certificates == null) {
                        supportTe = false
                        certificates = "unknown"
                    }
                }
                LogUtil.splitOut(TAG) {
                    "reportTe: " +
                            "supportTe = $supportTe " +
                            "supportExtras = $supportExtras " +
                            "certificates = $certificates"
                }

                val params = JSONObject()
                params.put("te_support", supportTe)
                params.put("te_support_extras", supportExtras)
                params.put("te_certificates", certificates)

                // Sent through the service without encryption. A response that is not ok, or any
                // error, calls once.retry.
                RetrofitManager.getNoEncryptionService()
                        .reportTeInfo(params)
                        .callback({ responseData ->
                            LogUtil.d(TAG, "reportTeInfo: onSuccess: responseData = $responseData")
                            if (!responseData.isOk()) {
                                once.retry()
                            }

                        }, { throwable ->
                            LogUtil.w(TAG, "reportTeInfo: onError: throwable = $throwable")
                            once.retry()
                        })
            }
        }
    }

}
