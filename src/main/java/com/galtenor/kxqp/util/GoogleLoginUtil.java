/*
 * Wraps Google Sign-In as a process-wide singleton bound to the application context. startSignIn
 * remembers the request code and a one-shot callback, then launches the sign-in activity. The host
 * activity must forward its result to onActivityResult, which claims results with a matching code
 * and passes the task to handleSignInResult. A successful account is saved through VipPrefs and
 * reported via onConnected, while a null account or an ApiException reports onDisconnected. In
 * every case the callback is cleared afterwards, so it fires at most once.
 */
package com.galtenor.kxqp.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ads.callback.BillingCallbackChain;
import app.meldara.VipPrefs;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleLoginUtil {

    private static GoogleLoginUtil instance;
    private final Context appContext;

    private GoogleLoginUtil(Context appContext) {
        // Keeping the application context stops the singleton from holding on to whichever
        // activity first requested it.
        this.appContext = appContext.getApplicationContext();
        // signIn and signOut need this client. The constructor creates it once, and it is only
        // replaced if initSignInClient is called again.
        initSignInClient(this.appContext);
    }

    /**
     * Synchronized so that concurrent first calls create one instance. Later calls ignore their
     * context argument.
     */
    public static synchronized GoogleLoginUtil getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleLoginUtil(context);
        }

        return instance;
    }

    private GoogleSignInClient signInClient;
    private BillingCallbackChain callback;
    private final int defaultRequestCode = 9999;
    /**
     * Holds the code of the most recent sign-in launch, which onActivityResult matches against.
     */
    private int requestCode;

    public void signIn(Activity activity, BillingCallbackChain callback) {
        startSignIn(activity, defaultRequestCode, callback);
    }

    public void startSignIn(Activity activity, int requestCode, BillingCallbackChain callback) {
        this.requestCode = requestCode;
        Intent signInIntent = signInClient.getSignInIntent();
        activity.startActivityForResult(signInIntent, this.requestCode);
        // A second sign-in started before the first result arrives replaces both the code and the
        // callback, so only the latest caller is notified.
        this.callback = callback;
    }

    public void signOut() {
        signInClient.signOut();
    }

    public boolean onActivityResult(int requestCode, Intent data) {
        Log.d("GoogleLoginUtil", "googleLoginOnActivityResult: ");
        // Non-matching codes return false so the caller can route the result elsewhere.
        if (requestCode == this.requestCode) {
            handleSignInResult(GoogleSignIn.getSignedInAccountFromIntent(data));
            return true;
        }
        return false;
    }

    public void initSignInClient(Context context) {
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .build();

        // Build a GoogleSignInClient with the options specified by gso.
        signInClient = GoogleSignIn.getClient(context, gso);
    }

    private void handleSignInResult(Task<GoogleSignInAccount> task) {
        try {
            GoogleSignInAccount account = task.getResult(ApiException.class);

            Log.d("GoogleLoginUtil", "handleSignInResult: success");

            if (account != null) {
                // The description is passed as a supplier, so the string is built only if logLazy
                // invokes it.
                LogUtil.logLazy("GoogleLoginUtil", () -> describeAccount(account));
                VipPrefs.saveAccount(appContext, account.getEmail(), account.getDisplayName());

                if (callback != null) {
                    callback.onConnected();
                    callback = null;
                }
            } else {
                if (callback != null) {
                    callback.onDisconnected();
                    callback = null;
                }
            }
        } catch (ApiException e) {
            e.printStackTrace();
            Log.w("GoogleLoginUtil", "handleSignInResult:failed code=" + e.getStatusCode());
            if (callback != null) {
                callback.onDisconnected();
                callback = null;
            }
        }
    }

    private static String describeAccount(GoogleSignInAccount account) {
        return
            "handleSignInResult: " + account.getDisplayName() + "\n"
                + account.getEmail() + "\n"
                + account.getFamilyName() + "\n"
                + account.getGivenName() + "\n"
                + account.getDisplayName() + "\n"
                + account.getId() + "\n"
                + account.getGrantedScopes() + "\n"
                + account.getPhotoUrl() + "\n"
                + account.getRequestedScopes() + "\n";
    }
}
