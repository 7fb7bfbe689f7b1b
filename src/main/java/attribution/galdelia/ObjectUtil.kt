package attribution.galdelia

import com.galdelia.android.GaldeliaSDK

/**
 * Reads whether the attribution SDK's connect went through. The SDK does not say so in its API,
 * so its instance state is read by reflection; null when it cannot be read.
 */
internal class ObjectUtil(private val logger: Logger2) {
    fun isConnected(): Boolean? = try {
        val instanceField = GaldeliaSDK::class.java.getDeclaredField("instance").apply { isAccessible = true }
        val sdk = instanceField.get(null) ?: return null
        val connected = GaldeliaSDK::class.java.getDeclaredField("connected").apply { isAccessible = true }
        connected.getBoolean(sdk)
    } catch (e: Exception) {
        logger.e("ObjectUtil", "connection state unreadable", e)
        null
    }
}
