package unnamed

import app.retrofit.converter.BaseConverterFactory
import app.retrofit.converter.PlainConverterFactory

/**
 * Plain JSON both ways, without the common parameters: the converter of the services that talk
 * to plain endpoints (start-app config, user agent checks).
 */
class ServiceConverterFactory : BaseConverterFactory() {
    override fun getRequestConverters() = PlainConverterFactory.getRequestConverters()

    override fun getResponseConverters() = PlainConverterFactory.getResponseConverters()
}
