/*
 * Base activity that on each resume hands itself and isImmersiveMode() to
 * AdManagerOfSplash.checkResumeAd, and after setContentView(layoutResID) tints the status bar with
 * add_title_bg.
 */
package com.galtenor.kxqp.ui.base

import android.app.Activity
import android.view.View
import com.galtenor.kxqp.top.R
import ad.cache.AdManagerOfSplash
import ad.resume.ResumeAdSupport
import com.galtenor.kxqp.util.ResourceUtil
import com.galtenor.kxqp.util.StatusBarUtil

open class BaseActivity : Activity(), View.OnClickListener, ResumeAdSupport {

    private val immersive = true

    /**
     * Open so subclasses can change the flag passed on resume; the default is true.
     */
    open fun isImmersiveMode(): Boolean {
        return immersive
    }

    override fun onResume() {
        super.onResume()
        AdManagerOfSplash.checkResumeAd(this, isImmersiveMode())
    }

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        StatusBarUtil.setStatusBarColor2(this, ResourceUtil.getColor(this, R.color.add_title_bg))
    }

    override fun onClick(v: View) {

    }
}
