/*
 * Builds request converters that merge common params into the serialized JSON object and send it
 * as application/json with no form encoding or transform, since formBody keeps its false default;
 * responses use the plain converter.
 */
package app.retrofit.converter

import java.lang.reflect.Type

object ParamConverterFactory : BaseConverterFactory() {

    private val requestConverters: (Type) -> RequestBodyConverter<Any> = { this.createRequestConverter(it) }

    private val responseConverters: (Type) -> ResponseBodyConverter<Any> = PlainConverterFactory.getResponseConverters()

    private fun createRequestConverter(type: Type) : RequestBodyConverter<Any> {
        return RequestBodyConverter(
            CryptoConfig.Builder()
                .setAddParam(true)
                .build(), type
        )
    }

    override fun getRequestConverters() = requestConverters

    override fun getResponseConverters() = responseConverters
}
