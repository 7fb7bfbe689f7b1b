/*
 * Shows a transparent dialog activity that reads a share target from the "gpath" extra and builds
 * a Google+ sharer (by reflection) or a Facebook sharer with the shared text. It later routes the
 * next activity result to the sharer that matches that target, then finishes.
 */
package com.galtenor.kxqp.share.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galtenor.kxqp.share.exec.ShareFacebook;
import com.galtenor.kxqp.ui.base.BaseActivity;
import com.galtenor.kxqp.util.ResourceUtil;
import com.plugin.base.util.ReflectUtil;

public class ShareActivity extends BaseActivity {

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Stored before sharing starts because the Facebook sharer is given this bundle.
        this.savedState = bundle;
        this.context = this;
        // Set only when unset, so ReflectUtil can load the Google+ sharer class.
        if (ReflectUtil.classLoader == null) {
            ReflectUtil.classLoader = getApplicationContext().getClassLoader();
        }
        int g = ResourceUtil.getStyleId(this.context, "Dialog.transparent");
        setTheme(g);
        this.shareTarget = getIntent().getStringExtra("gpath");
        oneKeyShare(this.shareTarget);
    }

    public void oneKeyShare(String str) {
        this.context.getPackageName();
        String textshare = TextShare.textshare;
        // Matching ignores case; any other target, including null, creates no sharer.
        if ("googleplus".equalsIgnoreCase(str)) {
            // The Google+ sharer is loaded by reflection
            this.googlePlusShare = ReflectUtil.newInstance(new Class[]{Activity.class,
                    String.class}, new Object[]{this, textshare},
                    "com.galtenor.kxqp.share.exec.ShareGooglePlus");
        } else if ("facebook".equalsIgnoreCase(str)) {
            this.facebookShare = new ShareFacebook(this, this.savedState, textshare);
        }
    }

    protected void onActivityResult(int i, int i2, Intent intent) {
        if ("googleplus".equalsIgnoreCase(this.shareTarget)) {
            // The three result arguments are boxed to match the reflected method's int, int,
            // Intent signature.
            ReflectUtil.invokeMethod(new Class[]{Integer.TYPE,
                    Integer.TYPE, Intent.class}, new Object[]{Integer.valueOf(i),
                    Integer.valueOf(i2), intent}, "isFromGooglePlus",
                    this.googlePlusShare);
        }
        if ("facebook".equalsIgnoreCase(this.shareTarget)) {
            // Reached only for the same target that constructed facebookShare.
            this.facebookShare.onActivityResult(i, i2, intent);
        }
        // Closes the dialog once the result has been handed on.
        if (!isFinishing()) {
            finish();
        }
    }

    private String shareTarget;
    private Bundle savedState;
    private Object googlePlusShare;
    private ShareFacebook facebookShare;
    private Context context;

    public static final int CHANNEL_MYAPPS = 0;
    public static final int CHANNEL_GOOGLE = 1;
    /**
     * Selects CHANNEL_GOOGLE, so CHANNEL equals 1.
     */
    public static final int CHANNEL = CHANNEL_GOOGLE;
}
