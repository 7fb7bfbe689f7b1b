/*
 * Probes Android Keystore key attestation and reports the result to the server, and to analytics
 * whenever it changes. launchReport generates an RSA signing key, first with an attestation
 * challenge and then without, and serializes the certificate chain. It then sends the support
 * flags and chain through ApiClient and stores a derived status in DataStore.
 */
package com.galtenor.kxqp.util

import android.content.Context
import android.os.Build
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.Base64
import app.bi.Analytics
import device.BaseDeviceInfo
import app.net.api.ApiClient
import app.util.text.launchInScope
import app.util.text.subscribeSafely
import app.util.text.toInt
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.model.ResponseData
import io.reactivex.functions.Consumer
import org.json.JSONObject
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.cert.Certificate

object TeInfoReporter {

    private val reportOnce = RunOnceFlag()

    /**
     * Returns the chain for a freshly generated key under alias ZM_X_SESSION_KEY as URL-safe,
     * unwrapped Base64 certificates joined like "[c1, c2]". It returns null below API 24, on any
     * exception, or when the chain is null or empty.
     */
    private fun createAttestationChain(context: Context, withAC: Boolean): String? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // An AndroidKeyStore instance must be loaded, here with null, before
                // getCertificateChain can be called.
                val keyStore = KeyStore.getInstance("AndroidKeyStore").apply { load(null) }
                val keyPairGenerator: KeyPairGenerator = KeyPairGenerator.getInstance(
                    KeyProperties.KEY_ALGORITHM_RSA, "AndroidKeyStore"
                )
                val parameterBuilder =
                    KeyGenParameterSpec.Builder("ZM_X_SESSION_KEY", KeyProperties.PURPOSE_SIGN)
                        .setDigests(
                            KeyProperties.DIGEST_SHA256,
                            KeyProperties.DIGEST_SHA512
                        ).setSignaturePaddings(KeyProperties.SIGNATURE_PADDING_RSA_PKCS1)
                // With withAC, the challenge is the UTF-8 bytes of AC_V2, the package name, the
                // current time in milliseconds and three BaseDeviceInfo identifiers, joined by
                // slashes. Without it, null is passed and no challenge is set.
                parameterBuilder.setAttestationChallenge(
                    if (withAC) {
                        "AC_V2/${context.packageName}/${System.currentTimeMillis()}/${BaseDeviceInfo.deviceIdentifier()}/${BaseDeviceInfo.installIdentifier()}/${BaseDeviceInfo.clientIdentifier()}".toByteArray(
                            Charsets.UTF_8
                        )
                    } else {
                        null
                    }
                )
                keyPairGenerator.initialize(parameterBuilder.build())
                keyPairGenerator.generateKeyPair()
                val certs = keyStore.getCertificateChain("ZM_X_SESSION_KEY")
                if (certs != null && certs.isNotEmpty()) {
                    return certs.joinToString(prefix = "[", postfix = "]") { cert: Certificate ->
                        Base64.encodeToString(
                            cert.encoded,
                            Base64.URL_SAFE or Base64.NO_WRAP
                        )
                    }
                }
            } catch (e: Exception) {

            }
        }
        return null
    }

    private object TeReportTask {

        fun buildReportMessage(supportte: Boolean, supportExtras: Boolean, certs: String): String {
            return "reportTe: supportTe = $supportte supportExtras = $supportExtras certificates = $certs"
        }

        fun buildTeStatusMap(supportte: Boolean, supportExtras: Boolean): Map<String, Int> {
            return mapOf(
                "te_support" to supportte.toInt(),
                "te_support_extras" to supportExtras.toInt(),
            )
        }

        /**
         * Reaching onSuccess only means the call completed; the response's isSuccess still decides
         * whether reportOnce stays set.
         */
        object ReportSuccessCallback : Consumer<ResponseData<Any>> {
            override fun accept(responseData: ResponseData<Any>) {
                onSuccess(responseData)
            }

            fun onSuccess(responseData: ResponseData<Any>) {
                SafeLogger.log("Ganker", "reportTeInfo: onSuccess: responseData = $responseData")
                // A response that is not a success resets reportOnce, so a later reportTeInfo
                // can report again.
                if (!responseData.isSuccess()) {
                    reportOnce.reset()
                }
            }
        }

        object ReportErrorCallback : Consumer<Throwable> {
            override fun accept(throwable: Throwable) {
                onError(throwable)
            }

            fun onError(throwable: Throwable) {
                SafeLogger.log("Ganker", "reportTeInfo: onError: throwable = $throwable")
                // Errors also reset reportOnce, so the report can be retried.
                reportOnce.reset()
            }
        }

    }

    fun reportTeInfo(context: Context) {
        // Calls are gated by reportOnce, which only the failure callbacks reset.
        reportOnce.runOnce {
            launchReport(context)
        }
    }

    private fun launchReport(context: Context) {
        launchInScope {
            var withAC = true
            // The challenged attempt runs first, and an unchallenged key is tried only if it
            // returns null. For example, a device that fails the first attempt but returns a chain
            // on the second reports te_support true and te_support_extras false.
            var certs = createAttestationChain(context, true)
            if (certs == null) {
                certs = createAttestationChain(context, false)
                withAC = false
            }
            val supportte = certs != null
            val supportExtras = supportte && withAC
            // A missing chain is sent and logged as "unknown", so te_certificates always has a
            // value.
            certs = certs ?: "unknown"
            SafeLogger.logLazy("Ganker") {
                TeReportTask.buildReportMessage(supportte, supportExtras, certs)
            }
            val jsonObject = JSONObject()
            jsonObject.put("te_support", supportte)
            jsonObject.put("te_support_extras", supportExtras)
            jsonObject.put("te_certificates", certs)
            // The status update below does not depend on this request's outcome.
            ApiClient.getUserService()
                .sendTeInfo(jsonObject)
                .subscribeSafely(
                    TeReportTask.ReportSuccessCallback,
                    TeReportTask.ReportErrorCallback
                )
            // supportExtras can only be true when supportte is, so just three flag combinations
            // occur. The stored value is their toInt sum doubled.
            val teStatus = ((supportte.toInt() + supportExtras.toInt()) shl 1)
            DataStore.instance.teStatus.run {
                // The analytics event fires and the new status is stored only when it differs from
                // the stored one, so repeated identical results send no event.
                if (teStatus != get()) {
                    Analytics.trackEvent("da_te_status") {
                        TeReportTask.buildTeStatusMap(supportte, supportExtras)
                    }
                    set(teStatus)
                }
            }
        }
    }
}
