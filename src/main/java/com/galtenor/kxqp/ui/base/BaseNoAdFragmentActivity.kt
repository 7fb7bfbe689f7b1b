package com.galtenor.kxqp.ui.base

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.util.ResourceUtil
import com.galtenor.kxqp.util.StatusBarUtil

/**
 * The base of the screens that show no ad (paying, one-tap clone): the status bar colour and the
 * click default of [BaseFragmentActivity], without its resume ad.
 */
open class BaseNoAdFragmentActivity : FragmentActivity(), View.OnClickListener {

    override fun setContentView(layoutResID: Int) {
        super.setContentView(layoutResID)
        StatusBarUtil.setStatusBarColor2(this, ResourceUtil.getColor(this, R.color.add_title_bg))
    }

    override fun onClick(v: View) {
    }
}
