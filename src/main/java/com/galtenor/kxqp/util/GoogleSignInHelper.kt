/*
 * Runs a Google sign-in that requests the user's email. signIn builds a sign-in client and
 * launches its sign-in intent through ForResultActivity. The returned ActivityResult reaches
 * onSignInActivityResult, which turns it into a Task and passes it to handleSignInResult. That
 * method stores the account's email and display name in VipPrefs and then calls the success
 * callback. A null account or an ApiException leads to the failure callback instead.
 */
package com.galtenor.kxqp.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult
import com.galtenor.kxqp.ui.ForResultActivity
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import app.meldara.VipPrefs

/**
 * Google登录
 */
object GoogleSignInHelper {
    /**
     * Default sign-in options plus the email scope; signIn and signOut2 each build their client
     * with these same options.
     */
    private fun getSignInClient(context: Context): GoogleSignInClient {
        val gso =
            GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build()
        return GoogleSignIn.getClient(context, gso)
    }

    private fun handleSignInResult(context: Context, task: Task<GoogleSignInAccount>, successCallback: () -> Unit, failedCallback: () -> Unit) {
        try {
            // getResult throws ApiException for a failed sign-in, which is caught below. The
            // account is saved before successCallback, so the stored values are in place when the
            // callback runs.
            val account = task.getResult(ApiException::class.java)
            if (account != null) {
                val evaluate = { describeAccount(account) }
                VipPrefs.saveAccount(context, account.email, account.displayName)
                successCallback.invoke()
            } else {
                failedCallback.invoke()
            }
        } catch (e: ApiException) {
            e.printStackTrace()
            val errorCode = e.statusCode
            failedCallback.invoke()
        }
    }

    @Suppress("SpellCheckingInspection")
    private fun describeAccount(account: GoogleSignInAccount): String {
        val displayName = account.displayName
        val email = account.email
        val familyName = account.familyName
        val givenName = account.givenName
        val displayNameAgain = account.displayName
        val id = account.id
        val idToken = account.idToken
        val serverAuthCode = account.serverAuthCode
        val grantedScopes = account.grantedScopes
        val photoUrl = account.photoUrl
        val requestedScopes = account.requestedScopes
        return "handleSignInResult:\n" +
            "$displayName\n" +
            "$email\n" +
            "$familyName\n" +
            "$givenName\n" +
            "$displayNameAgain\n" +
            "$id\n" +
            "$idToken\n" +
            "$serverAuthCode\n" +
            "$grantedScopes\n" +
            "$photoUrl\n" +
            "$requestedScopes"
    }

    private fun onSignInActivityResult(activity: Activity, successCallback: () -> Unit, failedCallback: () -> Unit, result: ActivityResult) {
        // The result code isn't checked here; success or failure is decided only by the task.
        val task = GoogleSignIn.getSignedInAccountFromIntent(result.data)
        handleSignInResult(activity, task, successCallback, failedCallback)
    }

    fun signIn(activity: Activity, successCallback: () -> Unit, failedCallback: () -> Unit) {
        val signInClient = getSignInClient(activity)
        val signInIntent: Intent = signInClient.getSignInIntent()
        ForResultActivity.start(activity, ForResultActivity.LaunchConfig(signInIntent, object : ForResultActivity.ResultCallback {
            override fun onActivityResult(result: ActivityResult) = onSignInActivityResult(activity, successCallback, failedCallback, result)
        }))
    }

    fun signOut2(context: Context) {
        val signInClient = getSignInClient(context)
        // Signs out through a new client without waiting on the returned task; VipPrefs is not
        // touched here.
        signInClient.signOut()
    }
}
