/*
 * Supplies the default converters that most of the other factories reuse: with an empty
 * CryptoConfig, requests are serialized with Gson and sent as application/json, and responses are
 * parsed with Gson without any transform.
 */
package app.retrofit.converter

import java.lang.reflect.Type

object PlainConverterFactory : BaseConverterFactory() {

    /**
     * Each lookup builds a new converter around a new empty config.
     */
    private val requestConverters: (Type) -> RequestBodyConverter<Any> = { this.createRequestConverter(it) }

    private val responseConverters: (Type) -> ResponseBodyConverter<Any> = { this.createResponseConverter(it) }

    private fun createRequestConverter(type: Type) : RequestBodyConverter<Any> {
        return RequestBodyConverter(
            CryptoConfig.Builder()
                .build(), type)
    }

    private fun createResponseConverter(type: Type) : ResponseBodyConverter<Any> {
        return ResponseBodyConverter(
            CryptoConfig.Builder()
                .build(), type)
    }

    override fun getRequestConverters() = requestConverters

    override fun getResponseConverters() = responseConverters
}
