/*
 * Builds converters that Base64-encode outgoing bodies after merging common params and
 * Base64-decode incoming bodies before Gson parses them.
 */
package app.retrofit.converter

import app.manager.Base64Util
import java.lang.reflect.Type

object EncryptingConverterFactory : BaseConverterFactory() {

    /**
     * Each time Retrofit asks for a type, a new converter with a fresh CryptoConfig is created.
     */
    private val requestConverters: (Type) -> RequestBodyConverter<Any> = { this.createRequestConverter(it) }

    private val responseConverters: (Type) -> ResponseBodyConverter<Any> = { this.createResponseConverter(it) }

    private fun createRequestConverter(type: Type) : RequestBodyConverter<Any> {
        // Form body is off, so the merged JSON text is what gets encoded and then sent as
        // text/plain.
        return RequestBodyConverter(
            CryptoConfig.Builder()
                .setAddParam(true)
                .setFormBody(false)
                .setRequestFunction { encode(it) }
                .build(), type)
    }

    private fun encode(it: String): String = Base64Util.encodeBase64(it)

    private fun createResponseConverter(type: Type) : ResponseBodyConverter<Any> {
        // Only the response function is set, so decoding runs on the raw text before JSON parsing.
        return ResponseBodyConverter(
            CryptoConfig.Builder()
                .setResponseFunction { decode(it) }
                .build(), type)
    }

    private fun decode(it: String): String = Base64Util.decodeBase64(it)

    override fun getRequestConverters() = requestConverters

    override fun getResponseConverters() = responseConverters
}
