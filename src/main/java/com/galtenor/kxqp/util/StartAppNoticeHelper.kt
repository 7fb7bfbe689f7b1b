/*
 * Decides whether a server-configured tip should appear before an app opens, and shows it. The
 * server config and a list of already-seen tips are both read lazily from prefs and cached in
 * memory. The seen list is written back through setUsedStartAppConfig. checkNeedNotice finds the
 * package's tip and compares its tipId with the seen records. showNoticeDialog then reports the
 * tip and shows it, and a checked "never remind" box adds a record on dismiss. TipDialogListener
 * maps the left button to an action chosen by tipType.
 */
package com.galtenor.kxqp.util

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import com.galtenor.kxqp.model.StartAppConfigBean
import com.galtenor.kxqp.model.UsedStartAppConfigBean
import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.ui.WebViewActivity
import com.google.gson.JsonSyntaxException
import com.tellatia.l6v.dragsort.CustomDialog
import app.manager.AppStoreNavigator
import app.prefs.SpManager
import stat.StatReporter

object StartAppNoticeHelper {
    private var startAppConfig: StartAppConfigBean? = null
    private var usedStartAppConfig: UsedStartAppConfigBean? = null

    private fun startWebView(context: Context, url: String) {
        context.startActivity(WebViewActivity.newIntent(context, url))
    }

    /**
     * 检查是否需要显示提示
     */
    fun checkNeedNotice(
        context: Context,
        appPackageName: String,
        appInfoUid: Int,
        appInfoPath: String?
    ): StartAppConfigBean.DataBean.TipBean? {
        //获取配置文件，没有配置文件不需要显示提示
        val dataBean = findDataBean(context, appPackageName, appInfoUid, appInfoPath) ?: return null

        //没有提示语，不需要显示
        val tipBean = dataBean.getTip() ?: return null
        // id 为0或空，不需要显示提示语
        if (tipBean.tipId == 0) {
            // A tipId of 0 means no tip, and nothing is saved.
            return null
        }

        // 已使用的配置文件
        val usedConfig = getUsedStartAppConfig(context)

        // 查询是否有该支持游戏配置
        var needInsert = false
        // Only the first seen record for the package is considered, because the loop breaks on it.
        // The same id returns null before anything is saved. With tipAction 0, a changed id is
        // updated in place, so the tip shows now but not next time. With any other tipAction, the
        // record is dropped, so the tip keeps showing until the user ticks "never remind".
        var hasTouchedPackage = false
        var findBean: UsedStartAppConfigBean.UsedDataBean? = null
        for (usedDataBean in usedConfig.data) {
            if (TextUtils.equals(usedDataBean.pkg, appPackageName)) {
                //服务器配置的id与本地已保存的id相同，不需要弹窗
                if (usedDataBean.tipId == tipBean.tipId) {
                    return null
                } else if (tipBean.tipAction == 0) {
                    // id发生了改变，更新一下
                    usedDataBean.tipId = tipBean.tipId
                } else {
                    findBean = usedDataBean
                }
                hasTouchedPackage = true
                break
            }
        }
        // 删除已有的过期包名
        if (findBean != null) {
            usedConfig.data.remove(findBean)
        }

        // The first time a tipAction 0 tip appears, a record is inserted. For example, tipId 5
        // with no record inserts (pkg, 5, 0) and returns the tip; the next call sees 5 == 5 and
        // returns null.
        if (!hasTouchedPackage && tipBean.tipAction == 0) {
            needInsert = true
        }
        // The record is saved before the market check below, so a tip hidden because the Play
        // Store has no launch intent still counts as seen.
        if (needInsert) {
            // 保存记录
            usedConfig.data.add(UsedStartAppConfigBean.UsedDataBean(appPackageName, tipBean.tipId, 0))
        }

        //保存使用记录
        StartAppNoticeHelper.setUsedStartAppConfig(context, usedConfig)

        // 如果是跳转应用市场，但是市场没有安装，则不提示
        if (tipBean.tipType == 4 && tipBean.market == 1) {
            // 没有安装 google
            if (!PackageUtil.hasLaunchIntent(context, "com.android.vending")) return null
        }
        return tipBean
    }

    @JvmStatic
    fun getStartAppConfig(context: Context?): StartAppConfigBean? {
        // The config is parsed only while the cache is null. An empty string or a JSON syntax
        // error leaves it null, so the next call reads prefs again.
        if (startAppConfig == null) {
            val text =
                SpManager.getSpString(context, "global_config_from_server", "start_app_config_value", "")
            if (!TextUtils.isEmpty(text)) {
                try {
                    // may return null
                    startAppConfig = JsonUtils
                        .getGson()
                        .fromJson(text, StartAppConfigBean::class.java)
                } catch (e: JsonSyntaxException) {
                    e.printStackTrace()
                }
            }
        }
        return startAppConfig
    }

    @JvmStatic
    fun setStartAppConfig(startAppConfigBean: StartAppConfigBean?) {
        // This setter changes only the in-memory config; prefs are not written.
        startAppConfig = startAppConfigBean
    }

    @JvmStatic
    fun getUsedStartAppConfig(context: Context): UsedStartAppConfigBean {
        // An empty string makes Gson return null, and a syntax error is caught. Either way the
        // cache becomes a new empty UsedStartAppConfigBean.
        if (usedStartAppConfig == null) {
            val json = SpManager.getSpString(
                context,
                "global_config_from_server",
                "used_start_app_config_value",
                ""
            )
            var object1: UsedStartAppConfigBean?
            try {
                object1 = JsonUtils
                    .getGson()
                    .fromJson(json, UsedStartAppConfigBean::class.java)
            } catch (e: JsonSyntaxException) {
                e.printStackTrace()
                object1 = null
            }
            usedStartAppConfig = object1 ?: UsedStartAppConfigBean()
        }
        // The value cannot be null here, because the branch above always assigns a value when it
        // was null.
        return usedStartAppConfig!!
    }

    @JvmStatic
    fun setUsedStartAppConfig(
        context: Context,
        usedStartAppConfigBean: UsedStartAppConfigBean?
    ) {
        // The in-memory cache and prefs are updated together, so later reads in this process see
        // the same list.
        usedStartAppConfig = usedStartAppConfigBean
        val json = JsonUtils.toJsonString(usedStartAppConfigBean)
        SpManager.putSpString(
            context,
            "global_config_from_server",
            "used_start_app_config_value",
            json
        )
    }

    /**
     * 获取游戏配置
     *
     * @return dataBean null 没有配置文件
     */
    private fun findDataBean(
        context: Context,
        appPackageName: String,
        appInfoUid: Int,
        appInfoPath: String?
    ): StartAppConfigBean.DataBean? {
        // The first config entry whose package name matches is returned; no match returns null.
        val startAppConfigBean = getStartAppConfig(context) ?: return null
        val dataBeanList = startAppConfigBean.data
        if (dataBeanList != null) {
            for (dataBean in dataBeanList) {
                if (TextUtils.equals(dataBean.getPkg(), appPackageName)) {
                    return dataBean
                }
            }
        }
        return null
    }

    /**
     * 显示提示对话框
     *
     * @param tipBean  提示信息
     * @param clickListener 点击回调
     */
    fun showNoticeDialog(
        context: Context,
        tipBean: StartAppConfigBean.DataBean.TipBean,
        packageName: String?,
        leftButtonText: String?,
        clickListener: ClickCallback,
        canceledListener: CancelCallback?
    ): Dialog? {
        // The stat event's type is the tipType and its params hold the tipId.
        StatReporter.getInstance().newEvent()
            .setName("特殊应用弹窗")
            .setId(117000)
            .setType(tipBean.tipType)
            .setParams(JsonBuilder.createInitialized().put("id", tipBean.tipId).toJsonString())
            .build()
            .send(context)
        // A one-element array lets the checkbox lambda store a state that the dismiss listener
        // reads later. The checkbox is shown only for tipAction 1.
        val noRemindFlag = BooleanArray(1)
        return CustomDialog.Builder()
            .setLeftAligned(true)
            .setTitle(tipBean.tipTitle)
            .setMessage(tipBean.tipContent)
            .setShowCheckBox(tipBean.tipAction == 1)
            .setCheckBoxText(context.getString(R.string.remind_never))
            .setCheckListener { isChecked: Boolean -> noRemindFlag[0] = isChecked }
            .setCanceledListener {
                canceledListener?.onCanceled()
            }
            .setLeftText(if (TextUtils.isEmpty(leftButtonText)) context.getString(R.string.still_open) else leftButtonText)
            .setRightText(context.getString(R.string.ok))
            .setActionListener(TipDialogListener(clickListener, tipBean, context))
            .setOnDismissListener { dialog: DialogInterface? ->
                // 标记已处理
                if (noRemindFlag[0]) {
                    // A ticked box appends a record with this tipId, so checkNeedNotice returns
                    // null for the same id from then on.
                    val usedConfig = getUsedStartAppConfig(context)
                    val usedStartAppConfigBean = UsedStartAppConfigBean.UsedDataBean(
                        packageName,
                        tipBean.tipId, 0
                    )
                    usedConfig.data.add(usedStartAppConfigBean)
                    setUsedStartAppConfig(context, usedConfig)
                }
            }
            .show(context)
    }

    class TipDialogListener(
        private val clickListener: ClickCallback,
        private val tipBean: StartAppConfigBean.DataBean.TipBean,
        private val context: Context
    ) : CustomDialog.ActionListener {
        /**
         * 点击确定按钮
         */
        override fun onPositive(dialog: Dialog) {
            // The positive button always continues with the click callback before dismissing.
            clickListener.onClick()
            dialog.dismiss()
        }

        /**
         * 点击其他按钮
         */
        override fun onNegative(dialog: Dialog) {
            // A tipType of 1 continues like OK. Types 2 and 3 open the H5 or URL page in
            // WebViewActivity. Type 4 opens the store for targetPkg. Any other type does nothing,
            // and the dialog stays open.
            when (tipBean.tipType) {
                1 -> { // 继续
                    clickListener.onClick()
                    dialog.dismiss()
                }
                2 -> { // 特殊H5页面
                    startWebView(context, tipBean.tipH5)
                    dialog.dismiss()
                }
                3 -> { // URL
                    startWebView(context, tipBean.tipUrl)
                    dialog.dismiss()
                }
                4 -> {
                    AppStoreNavigator.launchStore(
                        context,
                        tipBean.targetPkg,
                        tipBean.market
                    )
                    dialog.dismiss()
                }
            }
        }
    }

    /**
     * As a fun interface, it can be passed as a lambda from Kotlin or Java.
     */
    fun interface ClickCallback {
        fun onClick()
    }

    fun interface CancelCallback {
        fun onCanceled()
    }
}
