/*
 * FragmentActivity counterpart of BaseActivity: each onResume passes itself and isImmersiveMode()
 * to AdManagerOfSplash.checkResumeAd, and setContentView(layoutResID) tints the status bar with
 * add_title_bg after inflating.
 */
package com.galtenor.kxqp.ui.base

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.galtenor.kxqp.top.R
import ad.cache.AdManagerOfSplash
import ad.resume.ResumeAdSupport
import com.galtenor.kxqp.util.ResourceUtil
import com.galtenor.kxqp.util.StatusBarUtil

open class BaseFragmentActivity : FragmentActivity(), View.OnClickListener, ResumeAdSupport {
    private val immersive = true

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

    /**
     * 设置状态栏颜色
     */
    protected fun setStatusBarColor(color: Int) {
        // Lets subclasses replace the add_title_bg tint; a later setContentView(layoutResID) call
        // sets add_title_bg again, so call this afterwards.
        StatusBarUtil.setStatusBarColor2(this, color)
    }

    override fun onClick(v: View) {

    }
}
