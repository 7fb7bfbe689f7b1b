package com.galtenor.kxqp.util

import android.content.Context
import android.os.Bundle

/**
 * The assistant (the companion app that runs 32-bit clones) under the names its callers use;
 * [AssistantHelper] does the work.
 */
object AssistantPermissionHelper {

    /** Called when the assistant's association hint is dismissed. */
    interface DismissCallback : AssistantHelper.CallbackForDialogStatus

    @JvmStatic
    fun isAssistantInstalled(context: Context): Boolean = AssistantHelper.checkInstalled32(context)

    @JvmStatic
    fun getAssistant32PackageName(context: Context): String = AssistantHelper.getAssistant32PackageName(context)

    @JvmStatic
    fun getDefaultPermissions(context: Context): String = AssistantHelper.getPermissions(context)

    @JvmStatic
    fun getPermissionList(context: Context, pkg: String?): String = AssistantHelper.getPermissions(context, pkg)

    /** Null when the assistant could not be asked; denied permissions start its request screen. */
    @JvmStatic
    fun queryPermissionBundle(context: Context, permissions: String, callback: DismissCallback?): Bundle? =
        AssistantHelper.checkAssistantPermission(context, permissions, callback)

    @JvmStatic
    fun getNoPermissionList(context: Context, permissions: String, callback: DismissCallback?): Bundle? =
        queryPermissionBundle(context, permissions, callback)

    @JvmStatic
    fun requestPermission(context: Context, permissions: String?) = AssistantHelper.requestPermissions(context, permissions)

    @JvmStatic
    fun startPreStartRequest(context: Context) = AssistantHelper.preStartBit32Apk(context)

    /** Null when the assistant could not be asked to remove the social apps it holds. */
    @JvmStatic
    fun uninstallSocialApps(context: Context): Bundle? = AssistantHelper.uninstallApp(context)
}
