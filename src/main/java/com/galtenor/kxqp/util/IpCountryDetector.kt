/*
 * Works out the device's country from its public IP and stores it in DataStore.getIpCountry().
 * refreshIpCountry decides whether a lookup is due and starts detectCountry on an IO thread.
 * detectCountry merges a server-supplied API list with built-in ones and tries them in turn. Each
 * attempt fetches one URL with a blocking call and walks a per-API key path through the JSON
 * answer. The first non-empty country is stored and ends the loop, while a full failure is stamped
 * in "ip_config" so the next try waits a day.
 */
package com.galtenor.kxqp.util

import android.content.Context
import android.text.TextUtils
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.kxqp.model.IpApiResponse
import app.net.api.ApiClient
import org.json.JSONObject
import app.prefs.SpManager
import java.util.Collections
import java.util.Random
import java.util.concurrent.TimeUnit
import kotlin.math.abs

object IpCountryDetector {

    private val apiListLazy = lazy { createDefaultApis() }

    private val apiList: List<IpApiResponse.IpApi> by apiListLazy

    /**
     * setOf(...) removes duplicates between whole lists, not between entries. The result holds
     * both lists' entries unless the two lists are equal, in which case it holds one copy. The
     * random rotation keeps the order but varies which API comes first; for example, [a, b, c, d,
     * e] rotated by 2 becomes [d, e, a, b, c].
     */
    private fun detectCountry(context: Context) {
        val mutableList = setOf(
            fetchIpApiList(context),
            apiList
        ).flatten().toMutableList()
        if (!mutableList.isEmpty()) {
            val random = Random()
            Collections.rotate(mutableList, random.nextInt(mutableList.size))
        }
        mutableList.forEach { ipApi ->
            val country = queryCountryFromApi(context, ipApi)
            // Success returns before the timestamp is written. The stored country then makes
            // refreshIpCountry skip later calls instead.
            if (country.length > 0) {
                return
            }
        }
        SpManager.putSpLong(context, "ip_config", "ip_country_last_time", System.currentTimeMillis())
    }

    /**
     * Walks ipApi.ipCountryKeys through the response. All keys but the last must be nested objects, and the
     * last is read as a string: ["location", "country_code"] reads json.location.country_code. An
     * empty path, missing key or non-JSON body yields "".
     */
    private fun queryCountryFromApi(context: Context, ipApi: IpApiResponse.IpApi): String {
        val response = requestIpApi(ipApi.url)
        if (!TextUtils.isEmpty(response)) {
            var country = ""
            try {
                var json = JSONObject(response)
                // 根据path实时解析，获取国家码
                ipApi.ipCountryKeys.forEachIndexed { index, key ->
                    if (index == ipApi.ipCountryKeys.size - 1) {
                        country = json.getString(key)
                    } else {
                        json = json.getJSONObject(key)
                    }
                }
            } catch (t: Throwable) {
                // a malformed response leaves the country empty
            }
            if (!TextUtils.isEmpty(country)) {
                DataStore.getIpCountry().setValue(country)
                return country
            }
        }

        return ""
    }














    /**
     * Blocks the IO thread until the response arrives. Any exception gives "", which
     * queryCountryFromApi treats as no answer.
     */
    private fun requestIpApi(url: String): String {
        "getIpCountry: url = $url".let {  }
        return try {
            val string = ApiClient.uaService.requestUrl(url).toFuture().get()
            "getIpCountry: responseData = $string".let {  }
            string
        } catch (e: Exception) {
            "getIpCountry: onError: e = $e".let {  }
            return ""
        }
    }

    /**
     * Blocking. A non-empty raw json is saved to DataStore. An unsuccessful response or any
     * exception, including one from a null data field, gives an empty list.
     */
    private fun fetchIpApiList(context: Context): List<IpApiResponse.IpApi> {
        return try {
            val responseData = ApiClient.defaultService.getIpApiList(JSONObject()).toFuture().get()
            "getIpApiList: responseData = $responseData".let {  }
            if (responseData.isSuccess) {
                if (!TextUtils.isEmpty(responseData.data.json)) {
                    DataStore.getIpApiConfig().setValue(responseData.data.json)
                }
                responseData.data.ipApis
            } else {
                listOf()
            }
        } catch (e: Exception) {
            "getIpApiList: onError: e = $e".let {  }
            listOf()
        }
    }













    /**
     * Fallback endpoints that are always tried alongside any list from the server. Each pairs a
     * URL with the key path to its country field.
     */
    private fun createDefaultApis(): List<IpApiResponse.IpApi> = listOf(
        IpApiResponse.IpApi("https://ipapi.co/json", listOf("country")),
        IpApiResponse.IpApi("https://ipinfo.io/json", listOf("country")),
        IpApiResponse.IpApi("https://api.ipapi.is", listOf("location", "country_code")),
        IpApiResponse.IpApi("https://ip-api.io/json", listOf("country_code")),
        IpApiResponse.IpApi("https://api.myip.la/en?json", listOf("location", "country_code")),
    )

    /**
     * Does nothing when a country is already stored, the network is down, or the last failed run
     * was less than a day ago. abs() also skips when the stored time is up to a day in the future.
     * With no stored time (0), the difference is large and a lookup starts.
     */
    fun refreshIpCountry(context: Context) {
        val ipCountry = DataStore.getIpCountry().currentValue
        if (!TextUtils.isEmpty(ipCountry)) {
            return
        }
        if (!NetworkHelper.isNetworkAvailable()) {
            return
        }
        // 24H内只刷新一次
        val lastTime = SpManager.getSpLong(context, "ip_config", "ip_country_last_time", 0)
        val diff = System.currentTimeMillis() - lastTime
        if (abs(diff) < TimeUnit.DAYS.toMillis(1)) {
            return
        }
        AsyncExecutor.executeIo { detectCountry(context) }
    }
}
