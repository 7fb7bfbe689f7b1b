/*
 * Reports whether the home screen is busy with an ad animation, multi-select editing or single app
 * selection, and can show the matching toast.
 */
package com.galtenor.app.util

import android.content.Context
import com.galtenor.kxqp.top.R
import home.HomeState
import app.illustration.DialogHelper

object AdvToastHelper {
    /**
     * 显示状态提示 toast
     */
    @JvmStatic
    fun showStateToast(context: Context?, hasToast: Boolean = true): Boolean {
        var show = 0
        // The checks run in priority order, so an ad animation wins over editing; if none applies,
        // show stays 0 and false is returned.
        if (HomeState.isPlayingAdAnimation()) {
            // 正在播放广告动画
            show = R.string.toast_adv_animation
        } else if (HomeState.getEditingIndex() != -1) {
            // 多选
            show = R.string.toast_editting
        } else if (HomeState.isSelectingApp()) {
            // 正在添加应用(单选)
            show = R.string.toast_select_to_add
        }
        val isShowToast = show > 0
        if (isShowToast && hasToast) {
            DialogHelper.showToast(context, show)
        }
        return isShowToast
    }
}
