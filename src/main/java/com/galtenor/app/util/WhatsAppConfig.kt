package com.galtenor.app.util

import android.content.Context

/**
 * WhatsApp 分身场景配置
 * 集中管理 WhatsApp 特有的配置和处理逻辑
 */
object WhatsAppConfig {

    /**
     * WhatsApp 相关包名列表
     */
    private val whatsappPackages = listOf(
        "com.whatsapp",
        "com.whatsapp.w4b"  // WhatsApp Business
    )

    /**
     * WhatsApp 相关 Activity 类名
     */
    private val whatsappActivities = listOf(
        "com.whatsapp.registration.parole.CustomRegistrationBlockActivity",
        "com.whatsapp.loginfailure.LogoutMessageActivity",
        "com.whatsapp.userban.ui.BanAppealActivity",
        "com.whatsapp.registration.app.parole.CustomRegistrationBlockActivity"
    )

    /**
     * 处理包安装完成事件
     *
     * @param uid 工作空间 uid
     * @param packageName 安装的包名
     */
    fun onPackageInstalled(uid: Int, packageName: String) {
        runCatching {
        }
    }

    /**
     * 处理包替换完成事件
     *
     * @param uid 工作空间 uid
     * @param packageName 替换的包名
     */
    fun onPackageReplaced(uid: Int, packageName: String) {
    }

    /**
     * 处理 Activity Changed 广播
     *
     * @param context Context
     * @param uid 工作空间 uid
     * @param packageName 宿主包名
     * @param className Activity 类名
     */
    fun onPackageChanged(
        context: Context,
        uid: Int,
        packageName: String?,
        className: String?
    ) {
    }

    /**
     * 处理包移除事件
     *
     * @param uid 工作空间 uid
     * @param packageName 移除的包名
     */
    fun onPackageRemoved(uid: Int, packageName: String) {
    }
}
