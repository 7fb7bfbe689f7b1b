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
     * Email is requested so that account.email is filled for saveAccount.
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
            // getResult throws ApiException when sign-in fails or is cancelled. Both cases end in
            // failedCallback.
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
        val s1 = account.displayName
        val s2 = account.email
        val s3 = account.familyName
        val s4 = account.givenName
        val s5 = account.displayName
        val s6 = account.id
        val s7 = account.idToken
        val s8 = account.serverAuthCode
        val s9 = account.grantedScopes
        val s10 = account.photoUrl
        val s11 = account.requestedScopes
        val evaluate = "handleSignInResult:\n" +
            "$s1\n" +
            "$s2\n" +
            "$s3\n" +
            "$s4\n" +
            "$s5\n" +
            "$s6\n" +
            "$s7\n" +
            "$s8\n" +
            "$s9\n" +
            "$s10\n" +
            "$s11"
        return evaluate
    }

    private fun onSignInActivityResult(activity: Activity, successCallback: () -> Unit, failedCallback: () -> Unit, result: ActivityResult) {
        val task = GoogleSignIn.getSignedInAccountFromIntent(result.data)
        handleSignInResult(activity, task, successCallback, failedCallback)
    }

    /**
     * Opens the Google sign-in screen through ForResultActivity. The callbacks run when its result
     * comes back.
     */
    fun signIn(activity: Activity, successCallback: () -> Unit, failedCallback: () -> Unit) {
        val signInClient = getSignInClient(activity)
        val signInIntent: Intent = signInClient.getSignInIntent()
        ForResultActivity.start(activity, ForResultActivity.LaunchConfig(signInIntent, object : ForResultActivity.ResultCallback {
            override fun onActivityResult(result: ActivityResult) = onSignInActivityResult(activity, successCallback, failedCallback, result)
        }))
    }

    fun signOut2(context: Context) {
        val signInClient = getSignInClient(context)
        // Signs out of the Google client only. The account saved in VipPrefs is left unchanged.
        signInClient.signOut()
    }
}
