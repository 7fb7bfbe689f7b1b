/*
 * Opens a share dialog for a link as soon as an instance is constructed, using the Facebook SDK.
 * The link is a string resource with the host app's package name appended. The owning activity
 * must pass its onActivityResult calls to this object's onActivityResult so that the callback
 * registered on the dialog receives the outcome. That callback only logs success, cancel and
 * error.
 */
package com.galtenor.kxqp.share.exec;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.share.res.R;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

public class ShareFacebook {
    public Activity activity;
    /**
     * Created in shareLink, which both constructors call, so it is set before onActivityResult can
     * be used.
     */
    private CallbackManager callbackManager;
    private Bundle savedArgs;
    private String shareText;

    public ShareFacebook(Activity activity, Bundle args) {
        this.activity = activity;
        this.savedArgs = args;
        shareLink();
    }

    public ShareFacebook(Activity activity, Bundle args, String shareText) {
        this.activity = activity;
        this.savedArgs = args;
        this.shareText = shareText;
        shareLink();
    }

    private void shareLink() {
        Log.d("ShareFacebook", "share: ");
        // The package name is appended directly to the resource text, with no separator added.
        String shareUrl = activity.getResources().getString(R.string.share_googlecontenturl) + activity.getPackageName();
        ShareDialog shareDialog = new ShareDialog(activity);
        callbackManager = CallbackManager.Factory.create();
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Log.d("ShareFacebook", "onSuccess: ");
            }

            @Override
            public void onCancel() {
                Log.d("ShareFacebook", "onCancel: ");
            }

            @Override
            public void onError(FacebookException error) {
                Log.d("ShareFacebook", "onError: ");
            }
        });
        ShareLinkContent content = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(shareUrl))
                .build();
        // AUTOMATIC leaves the SDK to pick which dialog form to use on the device.
        shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the result to the callback manager, which invokes the callback registered in
        // shareLink.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
