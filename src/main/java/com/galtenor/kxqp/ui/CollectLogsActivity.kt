/*
 * Drives a screen that turns log collection on, then stops it and uploads the log file.
 * LogCollectHelper holds the collection state, and the screen reads it on open to decide which
 * button is enabled. Each click updates the buttons, the logger switch and the helper together.
 * Uploading checks the network, shows a progress dialog and calls FileUploadUtil. Success resets
 * the helper and confirms the upload; failure opens a retry dialog that either uploads again or
 * resets.
 */
package com.galtenor.kxqp.ui

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.ui.base.BaseActivity
import com.galtenor.kxqp.util.CommonUtil
import com.galtenor.kxqp.util.LogCollectHelper
import com.galtenor.kxqp.util.FileUploadUtil
import com.galtenor.kxqp.util.NetworkHelper
import com.galtenor.kxqp.util.ResourceUtil
import com.galtenor.kxqp.util.SafeLogger
import com.galtenor.kxqp.util.ZenDeskSupport

import app.bi.EventTracker
import app.manager.ProgressDialogManager
import app.manager.ToastHelper

import com.tellatia.l6v.dragsort.CustomDialog
import com.app.ui.dragsort.MainActivity

class CollectLogsActivity : BaseActivity() {
    private lateinit var mContext:Context
    private lateinit var mHelper: LogCollectHelper
    private lateinit var mTvTurnOn:TextView
    private lateinit var mTvOffAndUpload:TextView

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
        setContentView(R.layout.activity_collect_logs)
        initView()
    }

    private fun initView(){
        // The helper is requested with the application context rather than this activity, and
        // every click handler afterwards uses the same instance.
        mHelper = LogCollectHelper.getInstance(mContext.applicationContext)
        findViewById<TextView>(R.id.tv_title).setText(R.string.collect_logs_title)
        findViewById<View>(R.id.iv_back).setOnClickListener {finish()}
        mTvTurnOn = findViewById(R.id.tv_turn_on)
        mTvOffAndUpload = findViewById(R.id.tv_off_and_upload)
        // The buttons flip at once so collection cannot be started twice, then the user is asked
        // about going back to the main screen.
        mTvTurnOn.setOnClickListener {
            SafeLogger.setLogEnabled(true)
            mTvTurnOn.isEnabled = false
            mTvOffAndUpload.isEnabled = true
            mHelper.startCollecting()
            showBackToMainDialog()
            "click on status = ${mHelper.getStatus()}"
        }

        "initView: status = ${mHelper.getStatus()}"
        // Upload is available while logging or when stopped logs are still pending
        mTvOffAndUpload.isEnabled = mHelper.isLogging() || mHelper.isPendingUpload()
        // The two buttons stay mutually exclusive: if logging is on or a stopped log is pending,
        // upload is enabled and turn-on disabled; if neither, only turn-on is enabled.
        mTvTurnOn.isEnabled = !mTvOffAndUpload.isEnabled

        // Logging and collection are stopped before uploadLogs reads the log path; the buttons are
        // not changed here, only after a successful upload or a reset from the retry dialog.
        mTvOffAndUpload.setOnClickListener {
            SafeLogger.setLogEnabled(false)
            mHelper.stopCollecting()
            uploadLogs()
        }

        findViewById<TextView>(R.id.tv_help).setOnClickListener {
            ZenDeskSupport.showHelpCenter(mContext)
        }
    }

    /**
     * Only the negative action navigates, opening MainActivity and finishing this screen; the
     * positive action just closes the dialog and leaves collection running.
     */
    private fun showBackToMainDialog(){
        val builder = CustomDialog.Builder()
            .setMessage(ResourceUtil.getString(mContext,R.string.content_notice_back_to_main))
            .setLeftText(ResourceUtil.getString(mContext,R.string.no))
            .setRightText(ResourceUtil.getString(mContext,R.string.yes))
            .setActionListener(object :CustomDialog.ActionListener{
                override fun onPositive(dialog: Dialog) {
                    CommonUtil.dismissDialog(dialog)
                }

                override fun onNegative(dialog: Dialog) {
                    CommonUtil.dismissDialog(dialog)
                    startActivity(Intent(mContext,MainActivity::class.java))
                    finish()
                }
            })
        CommonUtil.showDialog(builder.show(mContext))
    }

    /**
     * The left button is hidden; the negative action still opens MainActivity and finishes this
     * screen, and the positive one only closes the dialog.
     */
    fun showUploadSuccessDialog(){
        val builder = CustomDialog.Builder()
            .setMessage(ResourceUtil.getString(mContext,R.string.content_upload_logs_success))
            .setHideLeftButton(true)
            .setRightText(ResourceUtil.getString(mContext,R.string.yes))
            .setActionListener(object :CustomDialog.ActionListener{
                override fun onPositive(dialog: Dialog) {
                    CommonUtil.dismissDialog(dialog)
                }

                override fun onNegative(dialog: Dialog) {
                    CommonUtil.dismissDialog(dialog)
                    startActivity(Intent(mContext,MainActivity::class.java))
                    finish()
                }
            })
        CommonUtil.showDialog(builder.show(mContext))
    }

    /**
     * Reached when there is no network or an upload fails. The positive action calls reset and
     * re-enables turn-on, as a successful upload does; the negative action calls uploadLogs again,
     * which can reopen this dialog.
     */
    fun showRetryUploadDialog(){
        val builder = CustomDialog.Builder()
            .setMessage(ResourceUtil.getString(mContext,R.string.content_retry_upload))
            .setLeftText(ResourceUtil.getString(mContext,R.string.no))
            .setRightText(ResourceUtil.getString(mContext,R.string.yes))
            .setActionListener(object :CustomDialog.ActionListener{
                override fun onPositive(dialog: Dialog) {
                    CommonUtil.dismissDialog(dialog)
                    mTvTurnOn.isEnabled = true
                    mTvOffAndUpload.isEnabled = false
                    mHelper.reset()
                }

                override fun onNegative(dialog: Dialog) {
                    CommonUtil.dismissDialog(dialog)
                    uploadLogs()
                }
            })
        CommonUtil.showDialog(builder.show(mContext))
    }

    private fun uploadLogs(){
        // Without a network no upload is attempted, and the helper is left as stopCollecting set
        // it.
        val isNetWorkAvailable = NetworkHelper.isNetworkAvailable()
        if(!isNetWorkAvailable){
            ToastHelper.showToastResId(mContext, R.string.network_error)
            showRetryUploadDialog()
            return
        }

        // Held in a local so that both callbacks can dismiss it.
        val progressDialog = ProgressDialogManager.getInstance().showProgressTracked(mContext, ResourceUtil.getString(mContext,R.string.uploading), false)
        val filepath = mHelper.getLogFileNamePath()
        // UI work is wrapped in runOnUiThread so it runs on the main thread whichever thread calls
        // back; the success event is logged outside that block.
        FileUploadUtil.uploadUserLogToServer(filepath, object : FileUploadUtil.ResultCallback {
            override fun onSuccess() {
                runOnUiThread {
                    CommonUtil.dismissDialog(progressDialog)
                    mTvTurnOn.isEnabled = true
                    mTvOffAndUpload.isEnabled = false
                    mHelper.reset()
                    showUploadSuccessDialog()
                }
                EventTracker.logEvent("da_upload_logs_success")
            }

            override fun onFailed() {
                runOnUiThread {
                    CommonUtil.dismissDialog(progressDialog)
                    showRetryUploadDialog()
                }
            }
        })
    }
}
