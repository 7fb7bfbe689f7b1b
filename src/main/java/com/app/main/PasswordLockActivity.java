/*
 * Shows a four-digit keypad lock that either sets a new password or checks the stored one before
 * letting the user through. In set mode the password is entered twice and stored in the
 * "lock_password" preference. Taps on the twelve-cell grid go to onKeypadClick, which builds
 * inputDigits, repaints the four indicator dots and, at four digits, compares strings made by
 * digitsToString. A match in set mode saves the password and opens any requested targetActivity; a
 * match in verify mode runs playExitAnimation, which may start the locked app through
 * checkAppPermission and onPermissionResult while the screen splits apart. The busy flag is set by
 * savePasswordAndUnlock and by each animation, and only a shake or slide-back ending clears it.
 */
package com.app.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.main.LockConfig;
import com.galtenor.kxqp.core.PlatformSdk;
import com.ads.callback.ResultCallback;
import com.app.main.res.AppResources;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.ui.base.BaseActivity;
import com.galtenor.kxqp.util.AppIconUtil;
import com.galtenor.kxqp.util.LaunchWindowAnimation;
import com.galtenor.kxqp.util.LocaleUtil;
import com.galtenor.kxqp.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

public class PasswordLockActivity extends BaseActivity {
    
    private final String TAG = "LockAppActivity";
    private TextView hintText;
    private int passwordMode = -1; //0设置密码，1验证密码，-1 无效
    /**
     * True while an animation runs or the screen is leaving. onKeypadClick returns at once while
     * it is set, and only the end of the slide-back or shake animation resets it.
     */
    private boolean busy = false;

    /**
     * Digits typed for the current entry, in order, at most four. Cleared after each full entry
     * that is rejected or taken as the first of two.
     */
    private ArrayList<Integer> inputDigits;
    /**
     * In set mode, holds the first four-digit entry until the second one is compared with it. It
     * is emptied again when the two differ.
     */
    private ArrayList<Integer> firstInputDigits;
    /**
     * Shared scratch buffer. digitsToString clears it before each use, so its content is only
     * valid until the next call.
     */
    private StringBuffer digitBuffer;

    private TextView titleText;
    private GridView keypadGrid;
    private RelativeLayout topLayout, bottomLayout;
    private LinearLayout pointLayout,       // 记录区域
            middleLayout;       // 数字区域
    private Context context;
    private TextView forgotText;
    private ImageView iconView;

    private View rootLayout;
    
    private SharedPreferences prefs;
    /**
     * Set only after a correct password in verify mode. playExitAnimation launches the target app
     * or activity only when it is true.
     */
    private boolean verified = false;
    /**
     * Copied from the "from" extra. A value of 1 switches the title and icon to the priv_sz text
     * and lock_window drawable, any other value to the security-lock ones, and it is forwarded to
     * ForgotPasswordActivity.
     */
    private int from = 0;
    /**
     * Read from the boolean "arm64" extra in onCreate only. It chooses between
     * launchPermissionRequest and PlatformSdk in onPermissionResult, and it is passed to
     * findAppByPackage.
     */
    private boolean fromAppLaunch;
    /**
     * When true, playExitAnimation does not finish the activity and onStop does instead.
     * checkAppPermission sets it before the exit animation reads it.
     */
    private boolean finishOnStop = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AppResources.LayoutIds.activity_lock);
        context = this;
        Intent intent = getIntent();
        from = intent.getIntExtra("from", 0);
        rootLayout = findViewById(AppResources.ViewIds.lock_RelativeLayout1);
        rootLayout.setBackgroundResource(AppResources.DrawableIds.lock_bg);
        titleText = (TextView) findViewById(AppResources.ViewIds.tv_title);

        String path = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            path = extras.getString("path");
            fromAppLaunch = extras.getBoolean("arm64");
        }
        // A non-null "path" extra means the lock guards a specific app: the title is hidden and
        // the app's own icon is shown from iconPath and packageName instead of a built-in lock
        // picture.
        if (path != null) {
            titleText.setVisibility(View.INVISIBLE);
        } else {
            if (from == 1) {
                titleText.setText(AppResources.StringIds.priv_sz);
            } else {
                titleText.setText(AppResources.StringIds.security_lock);
            }
        }
        iconView =  findViewById(AppResources.ViewIds.iv_lock_app_img);

        Log.d(TAG, "onCreate: path = " + path);
        if(path != null){
            String iconPath = extras.getString("iconPath");
            String packageName = extras.getString("packageName");

            Log.d(TAG, "onCreate: iconPath = " + iconPath + " packageName = " + packageName);
            AppIconUtil.showIconByPath(context, iconPath, packageName, iconView);
        } else {
            if (from == 1) {
                iconView.setImageResource(AppResources.DrawableIds.lock_window);
            } else {
                iconView.setImageResource(AppResources.DrawableIds.lock_lock);
            }
        }
        // These private "lock_app" preferences hold the password that initViews and onKeypadClick
        // read, so prefs must be assigned before initViews runs.
        prefs = getSharedPreferences("lock_app", Context.MODE_PRIVATE);
        forgotText = (TextView) findViewById(AppResources.ViewIds.forget_text);
        initViews();
        // LockConfig.useArm64 is static, so this screen overwrites the value for the whole process
        // each time it is created.
        LockConfig.useArm64 = fromAppLaunch;
        if (LockConfig.useArm64) {
            lockManager = ServiceBinder.getInstance(context);
            // Binding is posted to the handler rather than done here, so it runs from the main
            // message queue after onCreate has returned.
            handler.sendEmptyMessage(1);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String path = null;
        if (intent != null) {
            // Replacing the stored intent makes every later getIntent() read, such as
            // targetActivity and path at unlock time, use the new request. fromAppLaunch and the
            // service binding keep their onCreate values.
            setIntent(intent);
            from = getIntent().getIntExtra("from", 0);
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                path = extras.getString("path");
            }
        }
        if (path != null) {
            titleText.setVisibility(View.INVISIBLE);
        } else {
            if (from == 1) {
                titleText.setText(AppResources.StringIds.priv_sz);
            } else {
                titleText.setText(AppResources.StringIds.security_lock);
            }
        }

        if(path != null){
            Bundle extras = getIntent().getExtras();
            String iconPath = extras.getString("iconPath");
            String packageName = extras.getString("packageName");

            AppIconUtil.showIconByPath(context, iconPath, packageName, iconView);
        } else {
            if (from == 1) {
                iconView.setImageResource(AppResources.DrawableIds.lock_window);
            } else {
                iconView.setImageResource(AppResources.DrawableIds.lock_lock);
            }
        }
        // Rerunning initViews re-reads the password and starts a fresh entry with empty digit
        // lists, dropping any half-typed or first-round input.
        initViews();
    }

    private ServiceBinder lockManager;

    /**
     * Only message 1 is handled; it binds lockManager, which onCreate creates before sending the
     * message.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    lockManager.bindService();
                    break;
            }
        }
    };

    /**
     * Chooses the mode from whether a password is stored: an empty or missing value gives set mode
     * (0), anything else verify mode (1), where the forgot text is underlined. This runs from both
     * onCreate and onNewIntent, so each run must leave the views fully set up.
     */
    private void initViews() {
        String password = prefs.getString("lock_password", null);
        if (TextUtils.isEmpty(password)) {
            passwordMode = 0;
        } else {
            passwordMode = 1;
            forgotText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            forgotText.getPaint().setAntiAlias(true);
        }


        inputDigits = new ArrayList<>();
        firstInputDigits = new ArrayList<>();
        digitBuffer = new StringBuffer();

        keypadGrid = (GridView) findViewById(AppResources.ViewIds.gridview_num);
        topLayout = (RelativeLayout) findViewById(AppResources.ViewIds.top_layout);
        bottomLayout = (RelativeLayout) findViewById(AppResources.ViewIds.bottom_layout);
        middleLayout = (LinearLayout) findViewById(AppResources.ViewIds.middle_layout);
        findViewById(AppResources.ViewIds.rl_title_root).setBackgroundColor(Color.TRANSPARENT);
        findViewById(AppResources.ViewIds.iv_back).setOnClickListener(v -> onBackClicked(v));

        // initHint needs passwordMode already chosen above, and buildIndicators needs pointLayout
        // to be found first.
        initHint();
        initKeypadAdapter();

        pointLayout = (LinearLayout) findViewById(AppResources.ViewIds.point_layout);
        buildIndicators();

        bindKeypad();
        bindForgotClick();
    }

    private void onBackClicked(View v) {
        finish();
    }

    private void bindForgotClick() {
        forgotText.setOnClickListener(v -> openForgotPassword(v));
    }

    /**
     * Passes the current extras on without "path", adds from, then finishes this activity.
     */
    private void openForgotPassword(View v) {
        Intent intent = new Intent(this, ForgotPasswordActivity.class);
        intent.putExtra("from", from);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            bundle.remove("path");
            intent.putExtras(bundle);
        }

        startActivity(intent);
        finish();
    }

    private void bindKeypad() {
        keypadGrid.setOnItemClickListener((parent, view, position, id) -> onKeypadClick(parent, view, position, id));
    }

    /**
     * Grid positions map to keys as follows: 0 to 8 are digits 1 to 9, 9 is a blank cell that does
     * nothing, 10 is digit 0 and 11 is backspace. For example, position 4 appends 5 and position
     * 10 appends 0.
     */
    private void onKeypadClick(AdapterView parent, View view, int position, long id) {
        if (busy) return;

        if (position < 9 || position == 10) {
            if (position < 9) {
                inputDigits.add(inputDigits.size(), position + 1);
            } else {
                inputDigits.add(inputDigits.size(), 0);
            }
            // Keeps at most four digits: a fifth tap is undone and ignored without repainting.
            if (inputDigits.size() > 4) {
                inputDigits.remove(inputDigits.size() - 1);
                return;
            }
            resetIndicators();
            if (inputDigits.size() == 4) {
                digitBuffer.delete(0, digitBuffer.length());
                for (int adddata : inputDigits) {
                    digitBuffer.append("" + adddata);
                }

                // Set mode takes two rounds. On the first full entry firstInputDigits is empty, so
                // the digits move into it, inputDigits is emptied, and the else branch shows the
                // second-entry hint through the slide animation. On the second, both strings are
                // compared: 1234 then 1234 saves, while 1234 then 1243 clears the first round and
                // shows the error hint, restarting from round one.
                if (passwordMode == 0) {
                    if (firstInputDigits.size() != 4) {
                        int num = 0;
                        for (int adddata : inputDigits)
                            firstInputDigits.add(num++, adddata);
                        inputDigits.clear();
                    }
                    if (inputDigits.size() == 4) {
                        String password1 = digitsToString(firstInputDigits);
                        String password2 = digitsToString(inputDigits);
                        if (passwordsMatch(password1, password2)) {
                            String password = digitsToString(inputDigits);
                            savePasswordAndUnlock(password);
                        } else {
                            firstInputDigits.clear();
                            String errorText = getResources().getString(AppResources.StringIds.setting_error);
                            animateOutAndFinish(errorText);
                        }
                    } else {
                        String showText = getResources().getString(AppResources.StringIds.setting_pwd_two);
                        animateOutAndFinish(showText);
                    }
                } else if (passwordMode == 1) {
                    String myPassword = prefs.getString("lock_password", "");
                    String password = digitsToString(inputDigits);

                    if (passwordsMatch(myPassword, password)) {
                        verified = true;
                        playExitAnimation();
                    } else {
                        shakeError();
                    }
                }
            }
        } //数字处理
        // Backspace removes the newest digit in every mode and repaints. With nothing typed,
        // removeLastDigit does nothing.
        if (position == 11) { //其他,退格
            if (passwordMode == 0) {
                if (firstInputDigits.size() != 4) {
                    removeLastDigit(inputDigits);
                    resetIndicators();
                } else {
                    removeLastDigit(inputDigits);
                    resetIndicators();
                }
            } else {
                removeLastDigit(inputDigits);
                resetIndicators();
            }
        }
    }

    /**
     * Stores the new password with commit(), which writes synchronously, so it is saved before the
     * activity finishes; an empty string is not stored. A passed targetActivity class name is
     * started inside this package in a new task, and any exception from that launch is caught so
     * finish() still runs.
     */
    private void savePasswordAndUnlock(String digisStr) {
        busy = true;
        if (!TextUtils.isEmpty(digisStr)) {
            prefs.edit().putString("lock_password", digisStr).commit();
        }

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String targetActivity = bundle.getString("targetActivity", null);
            if (targetActivity != null) {
                try {
                    Intent intentAct = new Intent();
                    intentAct.setComponent(new ComponentName(getPackageName(),
                            targetActivity));
                    intentAct.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intentAct);
                } catch (Exception e) {
                }
            }
        }
        finish();
    }

    /**
     * Handles both a correct password and the back key. With verified set and a "path" extra, the
     * app is looked up by uid and package and handed to checkAppPermission; without a path but
     * with targetActivity, that activity is opened instead. The animation below runs in every
     * case.
     */
    private void playExitAnimation() {
        if (verified) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                String appPath = bundle.getString("path");
                String packageName = bundle.getString("packageName");
                int uid = bundle.getInt("uid");
                String targetActivity = bundle.getString("targetActivity");

                if (appPath != null) {
                    checkAppPermission(InitialData.getInstance(context).findAppByPackage(-1, uid, packageName, fromAppLaunch),
                            (result) -> onPermissionResult(packageName, uid, appPath, result));
                } else if (targetActivity != null) {
                    try {
                        Intent targetAct = new Intent();
                        targetAct.setComponent(new ComponentName(context.getPackageName(), targetActivity));
                        targetAct.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(targetAct);
                    } catch (Exception e) {
                    }
                }
            }
        }

        busy = true;
        // dp(1) returns the screen height in pixels, so the top half moves up and the bottom half
        // down by half of it. With a 1920-pixel height, each moves 960 pixels in 550 ms while the
        // keypad fades out.
        ObjectAnimator topAnim = ObjectAnimator.ofFloat(topLayout, "translationY",
                0f, -(dp(1) / 2));
        topAnim.setDuration(550);

        ObjectAnimator bottomAnim = ObjectAnimator.ofFloat(bottomLayout, "translationY",
                0f, (dp(1) / 2));
        bottomAnim.setDuration(550);

        ObjectAnimator helpAnim = ObjectAnimator.ofFloat(middleLayout, "alpha",
                1f, 0f);
        helpAnim.setDuration(550);

        AnimatorSet as = new AnimatorSet();
        as.play(topAnim).with(bottomAnim).with(helpAnim);

        as.start();
        // finish() is skipped when checkAppPermission set finishOnStop, leaving onStop to finish
        // the screen once it is no longer visible. overridePendingTransition then applies the
        // lock_alpha exit animation.
        if (!finishOnStop) {
            finish();
        }
        overridePendingTransition(0, AppResources.AnimIds.lock_alpha);
    }

    /**
     * Parameter order is package, uid, path, as the lambda in playExitAnimation passes them. The
     * path goes first to launchAppForUser and last to launchPermissionRequest.
     */
    private void onPermissionResult(String p, int u, String a, Void unused) {
        if (fromAppLaunch) {
            launchPermissionRequest(p, u, a);
        } else {
            PlatformSdk.getInstance().launchAppForUser(context, a, p, u);
        }
    }

    /**
     * Starts PermissionRequestActivity in a package named as this one plus ".b64", in a new task.
     * It passes type 2 along with the uid, path and package of the app to open.
     */
    public void launchPermissionRequest(String packageName, int uid, String path) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context.getPackageName() + ".b64", "com.galtenor.kxqp.sdk.PermissionRequestActivity"));
        intent.setPackage(context.getPackageName() + ".b64");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("type", 2);
        intent.putExtra("uid", uid);
        intent.putExtra("path", path);
        intent.putExtra("pkg", packageName);
        context.startActivity(intent);
    }

    /**
     * Does not finish the activity. It slides the digit area off to the left by the full screen
     * width (dp(0) returns widthPixels) over 500 ms, then hands the message to animateInAndReset.
     * The null check in the end listener stops it from touching the dots after onDestroy has
     * released them.
     */
    private void animateOutAndFinish(final String s) {
        busy = true;
        digitBuffer.delete(0, digitBuffer.length());
        for (int adddata : inputDigits) {
            digitBuffer.append("" + adddata);
        }
        ObjectAnimator helpAnim = ObjectAnimator.ofFloat(middleLayout, "translationX",
                0, -dp(0));
        helpAnim.setInterpolator(new AccelerateInterpolator(3.0f));
        helpAnim.setDuration(500);
        helpAnim.start();
        helpAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (inputDigits == null || pointLayout == null) {
                    return;
                }
                animateInAndReset(s);
            }
        });

    }

    /**
     * Shows the new hint if one was given and clears the dots and digits while the area is off
     * screen. It then slides the area back from the right edge; busy is cleared only when this
     * return slide ends.
     */
    private void animateInAndReset(String s) {
        if (!TextUtils.isEmpty(s))
            hintText.setText(s);
        clearIndicators();
        inputDigits.clear();

        ObjectAnimator helpAnim = ObjectAnimator.ofFloat(middleLayout, "translationX",
                dp(0), 0);
        helpAnim.setInterpolator(new AccelerateInterpolator(3.0f));
        helpAnim.setDuration(500);
        helpAnim.start();
        helpAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                busy = false;
            }
        });
    }

    /**
     * Feedback for a wrong password: paints the typed dots with the error image, then plays four
     * 80 ms steps in sequence (0 to -14, -14 to 10, 10 to -14 and -14 to 0 pixels), about 320 ms
     * in all. Only after the last step are the digits and dots cleared and taps accepted again.
     */
    private void shakeError() {
        busy = true;

        showErrorIndicators();

        ObjectAnimator helpAnim2 = ObjectAnimator.ofFloat(middleLayout, "translationX",
                0, -14);
        helpAnim2.setDuration(80);

        ObjectAnimator helpAnim3 = ObjectAnimator.ofFloat(middleLayout, "translationX",
                -14, 10);
        helpAnim3.setDuration(80);

        ObjectAnimator helpAnim4 = ObjectAnimator.ofFloat(middleLayout, "translationX",
                10, -14);
        helpAnim4.setDuration(80);

        ObjectAnimator helpAnim5 = ObjectAnimator.ofFloat(middleLayout, "translationX",
                -14, 0);
        helpAnim5.setDuration(80);

        AnimatorSet as = new AnimatorSet();
        as.play(helpAnim3).after(helpAnim2);
        as.play(helpAnim4).after(helpAnim3);
        as.play(helpAnim5).after(helpAnim4);

        as.start();
        as.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (inputDigits == null || pointLayout == null) {
                    return;
                }
                inputDigits.clear();
                clearIndicators();
                busy = false;
            }
        });
    }

    /**
     * Colours only the dots for digits already typed. It relies on pointLayout having at least as
     * many children as inputDigits has entries, which the four-digit limit keeps.
     */
    public void showErrorIndicators() {
        for (int i = 0; i < inputDigits.size(); i++) {
            pointLayout.getChildAt(i)
                    .setBackgroundResource(AppResources.DrawableIds.little_circle_error);
        }
    }

    /**
     * Resets all four dots, then enables one per typed digit. With three digits entered, dots 0 to
     * 2 are enabled and dot 3 is not.
     */
    private void resetIndicators() {
        clearIndicators();
        for (int i = 0; i < inputDigits.size(); i++) {
            pointLayout.getChildAt(i)
                    .setEnabled(true);
        }
    }

    /**
     * Assumes pointLayout has four children, as buildIndicators creates; fewer would make
     * getChildAt return null.
     */
    private void clearIndicators() {
        for (int i = 0; i < 4; i++) {
            pointLayout.getChildAt(i)
                    .setBackgroundResource(AppResources.DrawableIds.little_circle_select);
            pointLayout.getChildAt(i)
                    .setEnabled(false);
        }
    }

    /**
     * Removes old dots first because this method runs again through initViews on every
     * onNewIntent; without that, each new intent would add four more. Every dot after the first
     * gets a 36-pixel gap, also set as the start margin under right-to-left layout.
     */
    private void buildIndicators() {
        pointLayout.removeAllViews();
        final List<ImageView> indicators = new ArrayList<ImageView>();
        for (int i = 0; i < 4; i++) {
            ImageView imageView = new ImageView(this);
            LinearLayout.LayoutParams ll1 = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            if (i == 0) {
                ll1.setMargins(0, 0, 0, 0);
            } else {
                ll1.setMargins(36, 0, 0, 0);
                if (LocaleUtil.isRtl()) {
                    ll1.setMarginStart(36);
                }
            }
            imageView.setLayoutParams(ll1);
            imageView.setBackgroundResource(AppResources.DrawableIds.little_circle_select);
            imageView.setEnabled(false);

            pointLayout.addView(imageView);
        }
    }

    /**
     * Clears the lists and dots and sets them to null. The animation end listeners check for these
     * nulls, so a late callback after destruction does nothing.
     */
    @Override
    protected void onDestroy() {
        if (pointLayout != null) {
            pointLayout.removeAllViews();
            pointLayout = null;
        }
        if (inputDigits != null) {
            inputDigits.clear();
            inputDigits = null;
        }
        if (firstInputDigits != null) {
            firstInputDigits.clear();
            firstInputDigits = null;
        }
        if (digitBuffer != null) {
            digitBuffer.delete(0, digitBuffer.length());
            digitBuffer = null;
        }
        verified = false;

        super.onDestroy();
    }

    private void initHint() {
        hintText = (TextView) findViewById(AppResources.ViewIds.textview_hint);
        // Verify mode starts with an empty hint; set mode asks for the first entry.
        if (passwordMode == 1) {
            hintText.setText("");
        } else {
            hintText.setText(AppResources.StringIds.setting_pwd);
        }
    }

    private void initKeypadAdapter() {

        // Twelve cells, each inflated fresh on every call rather than reused from convertView.
        // Positions 0 to 8 show 1 to 9, position 9 stays blank without the key background, 10
        // shows 0 and 11 shows the backspace image.
        keypadGrid.setAdapter(new BaseAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = ResourceUtil.inflateLayout(context, AppResources.LayoutIds.pwd_item);

                TextView tv = v.findViewById(AppResources.ViewIds.locker_pwd_number_fg);
                tv.setTextSize(28.0f);
                ImageView tvBg = v.findViewById(AppResources.ViewIds.locker_pwd_number_bg);
                //如果为10的话隐藏
                if(position != 9){
                    tvBg.setBackgroundResource(AppResources.DrawableIds.lock_bg_name);
                }
                if (position < 9) {
                    tv.setText(position + 1 + "");
                }
                if (position == 9) {
                    tv.setText("");
                }
                if (position == 10) {
                    tv.setText("0");
                }
                if (position == 11) {

                    tv.setText("");
                    Drawable drawable = context.getResources().getDrawable(AppResources.DrawableIds.lock_back);
                    // setCompoundDrawables draws nothing for a drawable without bounds, so the
                    // bounds are set to its minimum size first.
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tv.setCompoundDrawables(drawable, null, null, null);
                }
                return v;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public int getCount() {
                return 12;
            }
        });

    }
    
    // utils
    
    private void removeLastDigit(List<Integer> digits) {
        // Does nothing for null or empty lists, so backspace on an empty entry has no effect.
        if (digits != null && digits.size() > 0)
            digits.remove(digits.size() - 1);
    }

    /**
     * True only when both strings are non-empty and equal, so a null from digitsToString never
     * matches. For example, "1234" and "1234" match, but null and "1234" do not.
     */
    private boolean passwordsMatch(String first, String second) {
        return !(TextUtils.isEmpty(first) || TextUtils.isEmpty(second)) && first.equals(second);
    }

    /**
     * Joins the digits in order, so [0, 1, 2, 3] becomes "0123" with the leading zero kept, and
     * returns null for a null or empty list. It reuses and clears digitBuffer, so any earlier
     * content there is lost.
     */
    private String digitsToString(List<Integer> digits) {
        digitBuffer.delete(0, digitBuffer.length());
        if (digits != null && digits.size() > 0) {
            for (int adddata : digits) {
                digitBuffer.append("" + adddata);
            }
            return digitBuffer.toString();
        }
        return null;
    }

    /**
     * Ignores density: it returns the screen width in pixels for 0 and the height in pixels for
     * any other value. The animations use these as travel distances.
     */
    public int dp(int value) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        float density = displayMetrics.density;
        int widthPixels = displayMetrics.widthPixels;
        int heightPixels = displayMetrics.heightPixels;

        int result = value == 0 ? widthPixels : heightPixels;
        return result;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBackPressed() {
        // Before a correct password, verified is false, so back launches nothing and the screen
        // just animates away and finishes.
        playExitAnimation();
    }

    @Override
    protected void onStop() {
        // LaunchWindowAnimation's dialog is dismissed whenever the screen stops. The activity then
        // finishes itself if it came with the "fromShortCut" extra or checkAppPermission asked for
        // a deferred finish, unless it is already finishing.
        super.onStop();
        LaunchWindowAnimation.getInstance().dismissDialog();
        if (getIntent().getBooleanExtra("fromShortCut", false) ||
            finishOnStop) {
           if (!isFinishing()) {
               finish();
           }
        }
    }

    /**
     * A null app info ends here without calling the callback, so nothing is launched. Outside
     * fromAppLaunch, PlatformSdk is asked whether the app is running, the callback is left to
     * onPermissionChecked, and the finish is deferred to onStop. Under fromAppLaunch, the finish
     * is deferred only when AppPermissionChecker.canStartFromFragment says no, and either way the
     * callback runs at once.
     */
    private void checkAppPermission(AppInfo info, ResultCallback<Void> callback) {
        if (info == null) {
            return;
        }
        Log.d(TAG, "checkAnimation");
        if (!fromAppLaunch) {
            PlatformSdk.getInstance().checkAppRunning(info.getAppPackageName(), info.getUid(),
                    (running) -> onPermissionChecked(info, callback, running));
            finishOnStop = true;
        } else if (!AppPermissionChecker.canStartFromFragment(context, info.getAppPackageName(), info.getUid())) {
            finishOnStop = true;
            callback.onResult(null);
        } else {
            finishOnStop = false;
            callback.onResult(null);
        }
    }

    /**
     * When the app is not yet running, shows the launch animation for it first. The callback, and
     * so the launch, follows in both cases.
     */
    private void onPermissionChecked(
            AppInfo info, ResultCallback callback, Boolean result) {
        if (!result) {
            LaunchWindowAnimation.getInstance()
                    .setAppInfo(info)
                    .setRunning(true)
                    .setUseFrontIcon(false)
                    .showAppAnimation(context);
        }
        callback.onResult(null);
    }
}
