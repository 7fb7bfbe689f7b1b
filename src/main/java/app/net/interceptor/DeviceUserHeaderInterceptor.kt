/*
 * Replaces any device-user header with the Base64 of the common-params JSON built from the app
 * context, recomputed for every request.
 */
package app.net.interceptor

import app.manager.Base64Util
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.util.CommonParamsUtil
import okhttp3.Interceptor
import okhttp3.Response

class DeviceUserHeaderInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.proceed(
            chain.request().newBuilder()
                .removeHeader("device-user")
                .header("device-user", Base64Util.encodeBase64(
                    CommonParamsUtil.buildJsonString(DataStore.getAppContext())
                ).replace("[\\r\\n]".toRegex(), ""))
                .build()
        )
    }

    companion object {
        val instance: DeviceUserHeaderInterceptor by lazy { DeviceUserHeaderInterceptor() }
    }
}
