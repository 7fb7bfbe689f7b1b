/*
 * Shows the About screen: a two-row list with the app version and the device id, and a line of
 * clickable privacy-policy and terms links. onCreate inflates the layout, then initViews wires up
 * the title, the back button, the list adapter and the link text. The inner adapter builds both
 * rows and handles their clicks. The version row goes through onClick behind a fast-click guard,
 * while the id row's copy label copies the id to the clipboard. Three title taps within one second
 * toggle the file logger. The clickTimes window of timestamps is the only state kept between those
 * taps.
 */
package com.app.main;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ads.device.AppInfoUtil;
import com.ads.device.DeviceInfo;
import com.app.res.R;
import com.galtenor.kxqp.Versioning;
import com.galtenor.kxqp.ui.base.BaseActivity;
import com.galtenor.kxqp.util.DialogUtils;
import com.galtenor.kxqp.util.FileLogger;
import com.galtenor.kxqp.util.FileUploadUtil;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.PrivacyDialogHelper;
import com.galtenor.kxqp.util.ResourceUtil;
import com.galtenor.kxqp.util.DensityUtil;

/**
 * 关于界面：版本号和检查更新、aid 复制、隐私政策和用户协议
 */

public class AboutActivity extends BaseActivity {
    private final String tag = "AboutActivity";
    private Context context;
    /**
     * Timestamps of the last three title taps, oldest at index 0. They stay zero until three taps
     * have happened, so early taps can never pass the one-second test.
     */
    private long[] clickTimes = new long[3];


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so the inner adapter and the click handlers can pass the activity wherever a
        // Context is needed.
        context = this;
        setContentView(R.layout.lyl_about);
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void initViews() {
        // Color value 0 is fully transparent, so the title bar shows the layout behind it.
        findViewById(R.id.rl_title_root).setBackgroundColor(0);
        TextView mAboutTitle = (TextView) findViewById(R.id.tv_title);
        mAboutTitle.setText(R.string.about);

        mAboutTitle.setOnClickListener(v -> onTitleClick(v));
        // 返回
        findViewById(R.id.iv_back).setOnClickListener(v -> onBackClick(v));
        ListView aboutList = (ListView) findViewById(R.id.lv_about);
        // A transparent selector hides the list's own press highlight. The version row supplies
        // its own selector background instead.
        aboutList.setSelector(new ColorDrawable(Color.TRANSPARENT));
        aboutList.setAdapter(new AboutAdapter());

        final TextView privacyAndServiceText = findViewById(R.id.privacy_policy_and_terms_of_service);
        // LinkMovementMethod is what lets the links inside the HTML text respond to taps.
        privacyAndServiceText.setMovementMethod(LinkMovementMethod.getInstance());
        privacyAndServiceText.setText(PrivacyDialogHelper.buildClickableHtml(context,
                ResourceUtil.getString(context, R.string.privacy_policy_and_terms_of_service),
                ResourceUtil.parseColor("#e0e0e0")));
    }

    // 一秒内连续点击标题三次，切换日志收集的开关
    private void onTitleClick(View view) {
        // Shifts the window left by one, dropping the oldest tap. Example: taps at 10000, 10400
        // and 10900 ms leave [10000, 10400, 10900], and 10900 - 10000 = 900, which is under 1000,
        // so logging toggles.
        System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.length - 1);
        clickTimes[clickTimes.length - 1] = System.currentTimeMillis();
        if (System.currentTimeMillis() - clickTimes[0] < 1000) {
            // Clearing the window means a fourth quick tap starts a new count instead of toggling
            // straight back.
            clickTimes = new long[3];
            final FileLogger fileLogger = FileLogger.getInstance(context.getApplicationContext());
            // Turning off disables LogUtil, stops the logger and then uploads its file. Turning on
            // enables LogUtil before starting the logger.
            if (fileLogger.isStarted()) {
                ToastUtils.showToast(context, "Log closed");
                LogUtil.enabled = false;
                fileLogger.stop();
                FileUploadUtil.uploadUserLog(fileLogger.getLogFilePath());
            } else {
                ToastUtils.showToast(context, "Log turned on");
                LogUtil.enabled = true;
                fileLogger.start();
            }
        }
    }

    private void onBackClick(View view) {
        finish();
    }

    class AboutAdapter extends BaseAdapter implements View.OnClickListener {

        /**
         * Row keys by position. Each tag is the string key for that row's name, and for row 0 it
         * is also the view tag that onClick matches.
         */
        private final String[] itemTags = new String[]{
                "upgrade", //版本号和检查更新
                "about_aid"
        };

        public AboutAdapter() {
        }

        @Override
        public int getCount() {
            return itemTags.length;
        }

        /**
         * No data object backs the rows; getView builds each row from its position alone.
         */
        @Override
        public Object getItem(int i) { return null; }

        @Override
        public long getItemId(int i) { return i; }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row view is inflated on every call; the recycled view argument is not used.
            ViewGroup itemView = (ViewGroup) ResourceUtil.inflateLayout(context, R.layout.about_item);
            TextView itemNameTv = (TextView) itemView.findViewById(R.id.item_name);
            TextView itemValueTv = (TextView) itemView.findViewById(R.id.item_value);
            if (i == 0) {
                // 版本号和检查更新
                itemNameTv.setText(DensityUtil.getStringByKey(context, itemTags[0]));
                itemValueTv.setTextColor(Color.parseColor("#838997"));
                itemValueTv.setText(AppInfoUtil.getVersionName(context));
                itemView.setBackgroundResource(R.drawable.app_list_item_selector_origin);
                // Only the version row is tagged and given the adapter as its click listener.
                itemView.setTag(itemTags[i]);
                itemView.setOnClickListener(this);
            } else if (i == 1) {
                // aid 和复制
                itemNameTv.setText(DensityUtil.getStringByKey(context, itemTags[i]) + DeviceInfo.getSubscriberIdSafe(context));
                // The value text becomes a padded copy button with its own click handler. The row
                // itself gets no background and no listener.
                itemValueTv.setBackgroundResource(R.drawable.bg_about_aid_copy);
                itemValueTv.setPadding(DensityUtil.dpToPx(context, 8f), 0, DensityUtil.dpToPx(context, 8f), DensityUtil.dpToPx(context, 2f));
                itemValueTv.setText(R.string.about_aid_copy);
                itemValueTv.setOnClickListener(this::copyAidToClipboard);
                Versioning.setBackground(itemView, null);
            }
            return itemView;
        }

        // 复制 aid 到剪贴板
        private void copyAidToClipboard(View view) {
            // Uses the activity's getSystemService. The toast below is shown whether or not a
            // clipboard was obtained.
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (cm != null) {
                ClipData mClipData = ClipData.newPlainText("id", DeviceInfo.getSubscriberIdSafe(context));
                cm.setPrimaryClip(mClipData);
            }
            Toast.makeText(context, R.string.about_aid_copied, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onClick(View view) {
            // isFastClick screens out repeated taps, so the steps below run once per tap.
            if (DialogUtils.isFastClick()) {
                return;
            }
            // Matches the tag set in getView. The id row carries no tag and never passes this
            // check.
            if (itemTags[0].equals(view.getTag())) {
                MarketLauncher.openStoreListing(AboutActivity.this);
                StatisticsBuilder.create()
                        .reset()
                        .description("检查更新")
                        .priKey1(92000)
                        .priKey2(10)
                        .intKey0()
                        .buildImmediate(context);

            }
        }
    }
}
