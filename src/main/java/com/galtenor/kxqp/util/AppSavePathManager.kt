/*
 * Keeps an app's stored APK path usable for one user slot. resolveLegalPath picks a resolver by
 * the kind of path. When the result differs from the input, it broadcasts the new path within this
 * package and also writes it into that uid's app list file. handleSavePathIntent is the receiving
 * side: it reads uid, packageName and savePath back out of the intent and patches the matching
 * in-memory AppInfo. sendUpdateBroadcast is a separate notice that carries only the uid.
 */
package com.galtenor.kxqp.util

import android.content.Context
import android.content.Intent
import android.text.TextUtils
import app.applist.AppListManager
import app.manager.AppInfo
import app.applist.AppLauncher
import com.tellatia.l6v.dragsort.ShortcutGridAdapter
import com.app.ui.dragsort.widget.GridViewLayout
import java.io.File
import java.util.HashMap

/**
 * 应用保存路径管理器：处理应用路径校验、修正、广播和本地列表更新。
 */
object AppSavePathManager {

    /**
     * 检查并修复应用路径合法性
     * @param context 上下文
     * @param uid 用户ID
     * @param packageName 包名
     * @param path 原始路径
     * @return 修复后的有效路径
     */
    @JvmStatic
    fun resolveLegalPath(context: Context, uid: Int, packageName: String, path: String): String {
        // Game-resource or inner paths are resolved by ApkPathUtil, and every other path goes
        // through the private on-disk check below.
        val newPath = if (ApkPathUtil.isGameResOrInnerPath(path)) {
            ApkPathUtil.resolveApkPath(context, packageName, path)
        } else {
            resolveApkPath(context, uid, packageName, path)
        }
        // The broadcast and the file write happen only on a change, so a path that resolves to
        // itself causes no I/O.
        if (!TextUtils.equals(path, newPath)) {
            broadcastSavePath(context, uid, packageName, newPath)
            notifySavePath(context, uid, packageName, newPath)
        }
        return newPath
    }

    /**
     * 路径校验：原始路径存在且可用时直接返回；否则重新获取已安装 apk 路径并重新添加应用
     */
    private fun resolveApkPath(context: Context, uid: Int, packageName: String, path: String): String {
        // The path is kept only when it is non-empty, exists on disk and lies outside the SpAppDir
        // area, so an existing file inside that area is still replaced.
        if (!TextUtils.isEmpty(path) && File(path).exists() && !SpAppDirChecker.isInSpAppDir(context, path)) {
            return path
        }
        val newPath = ApkPathHelper.getPluginDir(context, packageName)
        // As a side effect the app is re-added under the fresh plugin dir, so this resolver does
        // more than read.
        AppLauncher.getInstance().addApp(context, uid, packageName, newPath, false, false, true, false)
        return newPath
    }

    /**
     * 发送应用更新广播
     * @param context 上下文
     * @param uid 用户ID
     */
    @JvmStatic
    fun sendUpdateBroadcast(context: Context, uid: Int) {
        // Receivers must listen for this package-prefixed action, and setPackage limits delivery
        // to this app.
        val intent = Intent(context.getPackageName() + ".action.update.app")
        intent.setPackage(context.getPackageName())
        intent.putExtra("uid", uid)
        context.sendBroadcast(intent)
    }

    /**
     * 将保存路径写入应用列表文件
     * @param context 上下文
     * @param uid 用户ID
     * @param packageName 包名
     * @param path 保存路径
     */
    private fun notifySavePath(context: Context, uid: Int, packageName: String, path: String) {
        val manager = AppListManager.getInstance().init(context)
        val map = HashMap<String, String>()
        map.put("savepath", path)
        // Only the savepath field is edited, in the list file that uid selects.
        manager.editAppListFileDetail2("", packageName, map, manager.getAppListFilePath(uid))
    }

    /**
     * 更新应用列表中的保存路径
     * @param pkg 包名
     * @param path 保存路径
     * @param appList 应用列表
     */
    private fun updateSavePathInList(pkg: String?, path: String?, appList: List<AppInfo>?) {
        // Only the first AppInfo whose package name equals pkg is changed, and with no match the
        // list is left untouched.
        appList?.firstOrNull { it.getPackageName() == pkg }?.setPath(path)
    }

    /**
     * 处理保存路径更新意图
     * @param intent 意图
     * @param appAdapter 应用适配器
     * @param gridViewContainer 网格视图容器
     */
    fun handleSavePathIntent(intent: Intent?, appAdapter: ShortcutGridAdapter?, gridViewContainer: GridViewLayout? = null) {
        if (intent == null) {
            return
        }
        // These extra keys must match the ones written by broadcastSavePath.
        var uid = intent.getIntExtra("uid", -1)
        val pkg = intent.getStringExtra("packageName")
        val savePath = intent.getStringExtra("savePath")
        // uid 0 means the main adapter's list, and uid n means grid page n - 1, so uid 2 updates
        // page 1.
        if (uid == 0) {
            appAdapter?.appList?.let {
                updateSavePathInList(pkg, savePath, it)
            }
        } else {
            gridViewContainer?.getGridViewAt(uid - 1)?.list?.let {
                updateSavePathInList(pkg, savePath, it)
            }
        }
    }

    /**
     * 广播保存路径
     * @param context 上下文
     * @param uid 用户ID
     * @param packageName 包名
     * @param path 保存路径
     */
    fun broadcastSavePath(context: Context, uid: Int, packageName: String, path: String) {
        val intent = Intent(context.getPackageName() + ".action.update.app_save_path")
        intent.setPackage(context.getPackageName())
        intent.putExtra("uid", uid)
        intent.putExtra("packageName", packageName)
        intent.putExtra("savePath", path)
        context.sendBroadcast(intent)
    }

}
