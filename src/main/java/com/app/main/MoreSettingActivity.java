/*
 * Shows a settings menu. initViews tags each row with an integer, and onClick dispatches on that
 * tag to close the screen, open another activity with a slide-in transition, or flip the
 * private-space switch. Most branches also send analytics events. The private-space switch does
 * not handle its own taps; its row calls toggle on it. When the activity stops, onStop compares
 * the stored private state with the one PrivateSpaceManager reports. On a change it broadcasts an
 * action, logs the setting and takes a new snapshot.
 */
package com.app.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.app.main.vip.PrivateSpaceManager;
import com.app.main.vip.SwitchButton;
import com.app.res.AppResources.anim;
import com.app.res.AppResources.id;
import com.app.res.AppResources.layout;
import com.galtenor.kxqp.ui.SubManagerActivity;
import com.galtenor.kxqp.ui.base.BaseFragmentActivity;

import java.util.HashMap;
import java.util.Map;

public class MoreSettingActivity extends BaseFragmentActivity
{
    private Context context;

    /**
     * Holds the times of the last two clicks. onClick shifts them to reject a tap that comes
     * within 300 ms of the one before.
     */
    private final long[] clickTimes = new long[2];

    private SwitchButton privateToggle;
    private RelativeLayout privateLayout;
    /**
     * Private-space state read in initViews and refreshed by onStop after a change. onStop
     * compares the current state with it to tell whether the user changed it.
     */
    private int privateState;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(layout.activity_more_setting);
        initViews();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    private void initViews()
    {
        this.context = this;
        bindClick(id.more_setting_iv_back,0);
        bindClick(id.rl_task_manager,1);
        bindClick(id.rl_faqs,2);
        bindClick(id.rl_feedback,3);
        bindClick(id.rl_about,4);
        bindClick(id.rl_update,5);
        privateLayout = (RelativeLayout) bindClick(id.set_private, 6);
        bindClick(id.rl_subscription_manager, 7);
        privateToggle = findViewById(id.private_toggle);
        // The switch handles no taps itself. Clicks on the private row (tag 6) toggle it from
        // onClick instead.
        privateToggle.setClickable(false);
        privateToggle.setSpKey("is_on");
        privateState = PrivateSpaceManager.getInstance().isPrivateToggleOn(context);
    }

    @Override
    public void onClick(View v)
    {
        // A rejected click still shifts the times. Example: taps at 1000 and 1200 ms differ by 200
        // ms, so the second is ignored, and steady tapping every 200 ms stays ignored. The very
        // first click is compared with 0 and always passes.
        this.clickTimes[0] = this.clickTimes[1];
        this.clickTimes[1] = System.currentTimeMillis();
        if (this.clickTimes[1] - this.clickTimes[0] < 300) {
            return;
        }

        // Each view bound through bindClick carries an Integer tag from 0 to 7, which is read back
        // here through its string form.
        int tag = Integer.parseInt(v.getTag().toString());
        switch (tag){
            case 0:
                finish();
                break;
            case 1:
                startActivity(new Intent(context,TaskManagerActivity.class));
                overridePendingTransition(anim.slide_left_in, anim.slide_left_out);
                Analytics.trackEvent(context, "click_menu_task_manager");
                EventTracker.create().reset().
                    description("任务管理").
                    priKey1(92000).
                    priKey2(6).
                    intKey0().buildImmediate(context);
                break;
            case 2:
                startActivity(new Intent(context, FaqActivity.class));
                overridePendingTransition(anim.slide_left_in, anim.slide_left_out);
                Analytics.trackEvent(context, "click_menu_faq");
                EventTracker.create().reset().
                    description("帮助中心").
                    priKey1(92000).
                    priKey2(7).
                    intKey0().buildImmediate(context);
                break;
            case 3:
                startActivity(new Intent(context, FeedbackActivity.class));
                overridePendingTransition(anim.slide_left_in, anim.slide_left_out);
                Analytics.trackEvent(context, "click_menu_feedback");
                break;
            case 4:
            // Tags 4 and 5 fall through to the same AboutActivity launch and the same tracking
            // event.
            case 5:
                startActivity(new Intent(context, AboutActivity.class));
                overridePendingTransition(anim.slide_left_in, anim.slide_left_out);
                EventTracker.create().reset().
                    description("关于").
                    priKey1(92000).
                    priKey2(9).
                    intKey0().buildImmediate(context);
                break;
            case 6:
                // The switch flips here, but the change is reported later by onStop, not by this
                // branch.
                privateToggle.toggle();
                EventTracker.create().reset().
                    description("私密空间").
                    priKey1(92000).
                    priKey2(5).
                    intKey0().buildImmediate(context);
                break;
            case 7:
                startActivity(new Intent(context, SubManagerActivity.class));
                overridePendingTransition(anim.slide_left_in, anim.slide_left_out);
                break;
        }
    }
    /**
     * Returns the view, or null when the layout has no such id; in that case no tag or listener is
     * set.
     */
    private View bindClick(int id,int flag){
        View view = findViewById(id);
        if (view != null) {
            view.setTag(flag);
            view.setOnClickListener(this);
        }

        return view;

    }
    @Override
    protected void onStop() {
        super.onStop();
        // Fires only when the switch has a saved state (not -1) and that state differs from the
        // last snapshot.
        if (privateToggle != null && privateToggle.getSavedState() != -1 &&
                privateState != PrivateSpaceManager.getInstance().isPrivateToggleOn(context)) {
            //switch_button 按钮状态
            Intent intent = new Intent(context.getPackageName() + ".action.switch.button");
            intent.putExtra("behavior", 3);
            context.sendBroadcast(intent);
            Map<String, Object> items = new HashMap<>();
            // is_on is computed from the snapshot taken before the change, so this line must run
            // before the snapshot is refreshed below.
            items.put("is_on", privateState == 0);
            Analytics.trackEvent(context, "set_secret_zone", items);
            // Taking a new snapshot stops a later onStop from reporting the same change again.
            privateState = PrivateSpaceManager.getInstance().isPrivateToggleOn(context);
        }
    }
}
