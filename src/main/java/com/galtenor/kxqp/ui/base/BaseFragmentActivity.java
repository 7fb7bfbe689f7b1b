/*
 * Fragment-capable base screen that paints the status bar with the add_title_bg color after each
 * layout is set by resource ID, and offers an empty click handler to override.
 */
package com.galtenor.kxqp.ui.base;

import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.LayoutRes;
import androidx.fragment.app.FragmentActivity;

import com.galtenor.resources.Resources2;
import com.galtenor.kxqp.util.ResourceUtil;
import com.galtenor.kxqp.util.StatusBarUtil;

public class BaseFragmentActivity extends FragmentActivity implements View.OnClickListener {

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        StatusBarUtil.setStatusBarColor(this, ResourceUtil.getColor2(this, Resources2.ColorIds.add_title_bg));
    }

    /**
     * Lets subclasses replace the default color; a call made before setContentView is overwritten,
     * since setting the layout reapplies add_title_bg.
     */
    protected void setTitleBarColor(@ColorInt int color) {
        StatusBarUtil.setStatusBarColor(this, color);
    }

    @Override
    public void onClick(View v) {
    }

}
