package com.galtenor.kxqp.util

import android.widget.PopupWindow
import java.lang.ref.WeakReference

/** Holds the tip popup shown on the home screen, so that leaving the screen can close it. */
class PopupTipManager private constructor() {
    private var current: WeakReference<PopupWindow>? = null

    fun show(popup: PopupWindow) {
        dismiss()
        current = WeakReference(popup)
    }

    fun dismiss() {
        current?.get()?.takeIf { it.isShowing }?.dismiss()
        current = null
    }

    companion object {
        private val instance = PopupTipManager()

        @JvmStatic
        fun getInstance(): PopupTipManager = instance
    }
}
