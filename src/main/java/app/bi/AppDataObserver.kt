package app.bi

import com.bytedance.applog.IDataObserver
import org.json.JSONObject

/**
 * Keeps the device id and ssid that AppLog hands out, whether loaded locally or from the server.
 */
internal class AppDataObserver : IDataObserver {
    override fun onIdLoaded(did: String, iid: String, ssid: String) {
        BiManager.saveDeviceIds(did, ssid)
    }

    override fun onRemoteIdGet(
        changed: Boolean, oldDid: String?, newDid: String, oldIid: String?, newIid: String,
        oldSsid: String?, newSsid: String
    ) {
        BiManager.saveDeviceIds(newDid, newSsid)
    }

    override fun onRemoteConfigGet(changed: Boolean, config: JSONObject?) {}

    override fun onRemoteAbConfigGet(changed: Boolean, abConfig: JSONObject?) {}

    override fun onAbVidsChange(vids: String?, extVids: String?) {}
}
