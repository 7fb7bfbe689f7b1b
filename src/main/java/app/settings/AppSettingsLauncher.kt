package app.settings

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import com.galtenor.kxqp.util.CommonUtil

/**
 * Provides intents for system settings screens.
 */
interface AppSettingsLauncher {
    /**
     * Whether this launcher can be used on current platform/configuration.
     */
    val isAvailable: Boolean

    /**
     * Build the best settings intent.
     */
    fun settingsIntent(context: Context): Intent = getAppDetailsIntent(context)

    /**
     * Build fallback intent when no candidate intent can be resolved.
     */
    fun fallbackIntent(context: Context): Intent

    /**
     * Get the current permission state.
     *
     * @param context The context to check permission state
     * @return The current permission state
     */
    fun getPermissionState(context: Context): Int

    /**
     * Build a typical app details settings intent for [context].
     */
    fun getAppDetailsIntent(context: Context): Intent {
        return Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            data = Uri.fromParts("package", context.packageName, null)
        }
    }

    /**
     * Choose the first resolvable intent from [candidates], or fallback intent.
     */
    fun buildIntentFromCandidates(
        context: Context,
        candidates: List<() -> Intent?>
    ): Intent {
        // Builders run in list order and lazily: one is invoked only after every earlier one gave
        // null or an intent nothing can resolve. An exception from a builder propagates rather
        // than counting as a miss, and the settings intent is returned without a resolvability
        // check (the launchers build their fallback intent from this method).
        return candidates.firstNotNullOfOrNull {
            val intent = it()
            if (intent != null && CommonUtil.isIntentResolvable(context, intent)) intent else null
        } ?: settingsIntent(context)
    }

    /**
     * Whether the fallback intent of this launcher resolves to an activity.
     */
    fun isResolvable(context: Context): Boolean {
        return CommonUtil.isIntentResolvable(context, fallbackIntent(context))
    }

    /**
     * Check whether the permission is permanently denied (state 2).
     */
    fun isPermanentlyDenied(context: Context): Boolean {
        // Only state 2 counts; any other value reads as not permanently denied.
        return getPermissionState(context) == 2
    }
}
