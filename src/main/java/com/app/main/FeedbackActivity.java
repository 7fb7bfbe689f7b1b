/*
 * Shows a feedback screen with a back button and two rows that open the help-center screen or the
 * request-list screen from ZenDeskSupport. initViews gives each of the three views an integer tag
 * and routes its clicks to this activity's onClick, which switches on the tag. Opening either
 * support screen is followed by a debug-info post for the same context.
 */
package com.app.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.app.res.AppResources;
import com.galtenor.kxqp.ui.base.BaseFragmentActivity;
import com.galtenor.kxqp.util.DebugMsgPostUtil;
import com.galtenor.kxqp.util.DialogUtils;
import com.galtenor.kxqp.util.ZenDeskSupport;

public class FeedbackActivity extends BaseFragmentActivity {

    /**
     * The tags are shared by initViews and onClick. They must stay distinct compile-time constants
     * because onClick uses them as switch case labels.
     */
    private final int backTag = 1,helpTag = 2,ticketsTag = 3;
    private Context context;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.context = this;
        setContentView(AppResources.layout.activity_feedback_guide);
        initViews();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    private void initViews()
    {
        TextView tvTitle = findViewById(AppResources.id.tv_title);
        tvTitle.setText(AppResources.StringIds.feedback);
        View iv_back = findViewById(AppResources.id.iv_back);
        iv_back.setTag(backTag);
        iv_back.setOnClickListener(this);
        View rl_help_center = findViewById(AppResources.id.rl_help_center);
        rl_help_center.setTag(helpTag);
        rl_help_center.setOnClickListener(this);
        View rl_my_tickets = findViewById(AppResources.id.rl_my_tickets);
        rl_my_tickets.setTag(ticketsTag);
        rl_my_tickets.setOnClickListener(this);

    }

    @Override
    public void onClick(View v)
    {
        // A click that DialogUtils reports as a rapid repeat is dropped, so a double tap cannot
        // open a support screen twice.
        if (DialogUtils.isFastDoubleClick()){
            return;
        }
        Object o = v.getTag();
        // A view without an Integer tag is ignored, so the unboxing cast below never sees another
        // type.
        if (!(o instanceof Integer)){
            return;
        }
        switch ((Integer)o){
            case backTag:
                finish();
                break;
            case helpTag:
                ZenDeskSupport.showHelpCenter(context);
                DebugMsgPostUtil.postDebugInfo(context);
                break;
            case ticketsTag:
                ZenDeskSupport.showRequestList(context);
                DebugMsgPostUtil.postDebugInfo(context);
                break;
            default:
                break;
        }
    }
}
