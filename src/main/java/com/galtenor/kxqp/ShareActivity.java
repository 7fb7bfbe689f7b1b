/*
 * Shows a transparent activity that shares TextShare.textshare through a Google+ or Facebook
 * helper object created by reflection, chosen by the "gpath" extra. onCreate reads the type and
 * calls oneKeyShare, which builds the helper and keeps it in a field; onActivityResult later hands
 * the result to the helper of the same type and closes the activity.
 */
package com.galtenor.kxqp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galtenor.kxqp.ui.TextShare;
import com.galtenor.kxqp.util.ReflectInvoker;

public class ShareActivity extends Activity {

    public static final int CHANNEL = 0x1;
    public static final int CHANNEL_MYAPPS = 0x0;
    public static final int CHANNEL_GOOGLE = 0x1;
    private Context activityContext;
    /**
     * Set by oneKeyShare only for the matching share type and used later in onActivityResult.
     */
    private Object facebookShare;
    private Object googlePlusShare;
    private String shareType;
    private Bundle savedState;

    /**
     * The helper matching shareType receives requestCode, resultCode and data through a method
     * looked up by name and parameter types: isFromGooglePlus for Google+, onActivityResult for
     * Facebook. The activity then finishes unless it is already finishing.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if ("googleplus".equalsIgnoreCase(shareType)) {
            Class[] paramTypes = new Class[3];
            paramTypes[0] = Integer.TYPE;
            paramTypes[1] = Integer.TYPE;
            paramTypes[2] = Intent.class;
            Object[] args = new Object[3];
            args[0] = Integer.valueOf(requestCode);
            args[1] = Integer.valueOf(resultCode);
            args[2] = data;
            ReflectInvoker.invokeMethod(paramTypes, args, "isFromGooglePlus", this.googlePlusShare);
        }
        if ("facebook".equalsIgnoreCase(shareType)) {
            Class[] paramTypes = new Class[3];
            paramTypes[0] = Integer.TYPE;
            paramTypes[1] = Integer.TYPE;
            paramTypes[2] = Intent.class;
            Object[] args = new Object[3];
            args[0] = Integer.valueOf(requestCode);
            args[1] = Integer.valueOf(resultCode);
            args[2] = data;
            ReflectInvoker.invokeMethod(paramTypes, args, "onActivityResult", this.facebookShare);
        }
        if (!isFinishing()) {
            finish();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        savedState = savedInstanceState;
        activityContext = this;
        // Set once from the application context so later reflective lookups can load the share
        // classes.
        if (ReflectInvoker.classLoader == null) {
            ReflectInvoker.classLoader = getApplicationContext().getClassLoader();
        }
        // The transparent dialog style is looked up by name in the host package's resources.
        int id = getResources().getIdentifier("Dialog.transparent", "style", getPackageName());
        setTheme(id);
        // "gpath" carries the share type; a missing extra gives null, which matches neither branch
        // of oneKeyShare.
        shareType = getIntent().getStringExtra("gpath");
        oneKeyShare(shareType);
    }

    /**
     * Comparison ignores case, so "Facebook" matches too. The Facebook helper also gets the saved
     * instance state; any other value creates no helper.
     */
    public void oneKeyShare(String value) {
        String pkg = activityContext.getPackageName();

        String content = TextShare.textshare;
        if ("googleplus".equalsIgnoreCase(value)) {
            Class[] paramTypes = new Class[2];
            paramTypes[0] = Activity.class;
            paramTypes[1] = String.class;
            Object[] args = new Object[2];
            args[0] = this;
            args[1] = content;
            this.googlePlusShare = ReflectInvoker.newInstance(paramTypes, args, "com.galtenor.kxqp.share.exec.ShareGooglePlus");
            return;
        } else if ("facebook".equalsIgnoreCase(value)) {
            Class[] paramTypes = new Class[3];
            paramTypes[0] = Activity.class;
            paramTypes[1] = Bundle.class;
            paramTypes[2] = String.class;
            Object[] args = new Object[3];
            args[0] = this;
            args[1] = this.savedState;
            args[2] = content;
            this.facebookShare = ReflectInvoker.newInstance(paramTypes, args, "com.galtenor.kxqp.share.exec.ShareFacebook");
            return;
        }
        return;
    }
}
