/*
 * Lets the user enter an email address and stores it under lock_email in the lock_app preferences.
 * Tapping set hides the keyboard and queues a validation message 500ms later. The handler then
 * either shows the hint for an invalid address, or saves it, shows a toast, optionally starts the
 * activity named in the targetActivity extra, and finishes.
 */
package com.app.main;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtenor.kxqp.top.R;
import com.galtenor.kxqp.ui.base.BaseActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LockEmailActivity extends BaseActivity {

    private SharedPreferences prefs;
    private EditText mPinPass;
    private TextView hint_tv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_email);
        // The key lock_email holds the saved address.
        prefs = getSharedPreferences("lock_app", Context.MODE_PRIVATE);
        initViews();
    }

    private void initViews() {
        Button set_but = (Button) findViewById(R.id.set_but);
        mPinPass = (EditText) findViewById(R.id.set_edit);
        // Any previously saved address is pre-filled; a missing or empty value leaves the field
        // blank.
        String email = prefs.getString("lock_email", null);
        if(email != null && email.length() > 0) {
            mPinPass.setText(email);
        }

        ImageView ib_back = (ImageView) findViewById(R.id.ib_back);
        ib_back.setImageResource(R.drawable.button_back_normal);
        ib_back.setOnClickListener(this);
        ib_back.setTag("LockAppActivity_back");

        hint_tv = ((TextView)findViewById(R.id.hint_tv));

        set_but.setTag("set_but");
        set_but.setBackgroundResource(R.drawable.lock_but_bg);
        set_but.setOnClickListener(this);

    }


    /**
     * The handler is built with no looper argument during activity construction on the main
     * thread. It overrides dispatchMessage, so every message it receives runs the check, whatever
     * its what value.
     */
    Handler handler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            String email = mPinPass.getText().toString();
            if(isValidEmail(email)){
                hint_tv.setVisibility(View.GONE);
                // commit writes synchronously, so the address is on disk before another activity
                // starts.
                prefs.edit().putString("lock_email", email).commit();
                ToastUtil.showToast(LockEmailActivity.this, R.string.done);
                String targetActivity = getIntent().getStringExtra("targetActivity");
                if(targetActivity != null) {
                    try {
                        Intent intent = new Intent();
                        // targetActivity must be a class name inside this app's own package. A
                        // failure to start it is swallowed, and the activity still finishes.
                        intent.setComponent(new ComponentName(LockEmailActivity.this.getPackageName(), targetActivity));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }catch(Exception e) {

                    }
                }
                LockEmailActivity.this.finish();
            }else{
                hint_tv.setVisibility(View.VISIBLE);
            }
        }
    };

    @Override
    public void onClick(View v) {

        // Compares references; it matches because setTag was given the same interned string
        // literal.
        if (v.getTag() == "set_but") {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)  imm.hideSoftInputFromWindow(mPinPass.getWindowToken(), 0);
            // Removing any pending message first means that repeated taps within 500ms lead to a
            // single validation, using the text as it is when the delay ends.
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 500);
        }else if ("LockAppActivity_back".equals(v.getTag())) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null)  imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            finish();
        }
    }

    public boolean isValidEmail(String email){
        Pattern EMAIL_ADDRESS_PATTERN = Pattern.compile(
                "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$");
        Matcher m = EMAIL_ADDRESS_PATTERN.matcher(email);
        return m.matches();
    }

}
