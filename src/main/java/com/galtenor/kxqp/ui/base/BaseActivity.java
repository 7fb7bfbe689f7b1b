/*
 * Base screen that repaints the status bar in the add_title_bg color whenever a layout is set, and
 * gives subclasses an empty click handler to override.
 */
package com.galtenor.kxqp.ui.base;

import android.app.Activity;
import android.view.View;

import androidx.annotation.LayoutRes;

import com.galtenor.resources.Resources2;
import com.galtenor.kxqp.util.ResourceUtil;
import com.galtenor.kxqp.util.StatusBarUtil;

public class BaseActivity extends Activity implements View.OnClickListener {

    /**
     * Only the layout-ID overload recolors the status bar; setContentView(View) is not overridden
     * and leaves it unchanged.
     */
    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        StatusBarUtil.setStatusBarColor(this, ResourceUtil.getColor2(this, Resources2.ColorIds.add_title_bg));
    }

    @Override
    public void onClick(View v) {
    }

}
