/*
 * Screen with a private-space toggle and a back button, where clicks are routed by view tags. The
 * toggle's state is read when the views are set up. onStop compares that state with the current
 * one to broadcast a change and log an event.
 */
package com.galtenor.kxqp.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.app.main.Analytics;
import com.app.main.common.EventTracker;
import com.app.main.common.privacy.PrivateSpaceManager;
import com.app.main.common.privacy.ToggleSettingView;
import com.app.main.res.AppResources;
import com.galtenor.kxqp.ui.base.BaseFragmentActivity;

import java.util.HashMap;
import java.util.Map;

public class PriSettingActivity extends BaseFragmentActivity {

    private ToggleSettingView privateToggle;

    private ImageView backButton;

    private Context context;

    private int initialState;

    /**
     * Holds the two most recent click times, the older one first.
     */
    private long[] lastClickTimes = new long[2];

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(AppResources.LayoutIds.activity_pri_setting);

        initViews();
        initExtra();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initViews() {
        this.context = this;

        privateToggle = (ToggleSettingView) findAndTagView(AppResources.ViewIds.private_toggle,
                0x01);
        privateToggle.setOnClickListener(this);
        privateToggle.setSpKey("is_on");
        initialState = PrivateSpaceManager.getInstance().isPrivateToggleOn(context);

        backButton = (ImageView) findAndTagView(AppResources.ViewIds.more_setting_iv_back,
                0x00);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Every click shifts the times, even one that is then dropped. For clicks at 1000, 1200
        // and 1450 ms, the second is dropped (200 < 300) and so is the third (250 < 300).
        long[] times = lastClickTimes;
        times[0] = times[1];
        times[1] = System.currentTimeMillis();
        if (times[1] - times[0] < 300) {
            return;
        }

        // Tags are the Integers set by findAndTagView; toString and valueOf read them back as
        // ints.
        int tag = Integer.valueOf(view.getTag().toString());
        switch (tag) {
            case 0x00:
                finish();
                break;

            case 0x01:
                privateToggle.toggle();
                EventTracker.create().reset().description("私密空间")
                        .priKey1(92000).priKey2(5).intKey0()
                        .buildImmediate(context);
                break;

        }
    }

    /**
     * Tags the view only when it is found; when it is not found, the null is returned unchanged.
     */
    private View findAndTagView(int resId, int tag) {
        View view = findViewById(resId);
        if (view != null) {
            view.setTag(tag);
        }
        return view;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A saved state of -1 skips the check, and only a changed state sends the broadcast and
        // the event. is_on is true when the screen opened with state 0. initialState is not read
        // again, so each later stop compares with the value taken in initViews.
        if (privateToggle != null && privateToggle.getSavedState() != -1) {
            int current = PrivateSpaceManager.getInstance().isPrivateToggleOn(context);
            if (initialState != current) {
                //发送广播刷新数据
                Intent intent = new Intent(context.getPackageName() + ".action.switch.button");
                intent.putExtra("behavior", 3);
                context.sendBroadcast(intent);

                Map<String, Object> map = new HashMap<>();
                map.put("is_on", initialState == 0);
                Analytics.trackEvent(context, "set_secret_zone", map);
            }
        }
    }

    private void initExtra() {
    }

}
