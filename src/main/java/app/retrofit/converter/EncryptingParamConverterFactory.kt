/*
 * Builds request converters that merge common params into the JSON body, gzip-compress the result
 * to a string and pass it to CryptoUtil.encrypt, sending the output as text/plain; responses use
 * the plain converter.
 */
package app.retrofit.converter

import app.dragsort.CryptoUtil
import com.galtenor.kxqp.util.GzipUtils
import java.lang.reflect.Type

object EncryptingParamConverterFactory : BaseConverterFactory() {

    private val requestConverters: (Type) -> RequestBodyConverter<Any> = { this.createRequestConverter(it) }

    private val responseConverters: (Type) -> ResponseBodyConverter<Any> = PlainConverterFactory.getResponseConverters()

    private fun createRequestConverter(type: Type) : RequestBodyConverter<Any> {
        return RequestBodyConverter(
            CryptoConfig.Builder()
                .setAddParam(true)
                .setFormBody(false)
                .setRequestFunction { compressAndEncrypt(it) }
                .build(), type)
    }

    /**
     * Compression runs before encryption, so undoing it takes decryption first and decompression
     * second.
     */
    private fun compressAndEncrypt(it: String): String {
        val compressed = GzipUtils.compressStringToString(it)
        return CryptoUtil.encrypt(compressed, "")
    }

    override fun getRequestConverters() = requestConverters

    override fun getResponseConverters() = responseConverters
}
