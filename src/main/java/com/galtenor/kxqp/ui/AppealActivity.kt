/*
 * Shows a dialog offering to email an account appeal to a messaging service's support, but only
 * when FeatureGate.isOverseas() is true; otherwise the activity finishes at once. The activity has
 * no layout of its own. The dialog's dismiss listener finishes it, so both closing the dialog and
 * choosing to send end the activity. Sending builds a prefilled email and hands it to a chooser. A
 * stats event with id 145000 is sent with type 1 when the dialog shows and with type 2 when send
 * is tapped.
 */
package com.galtenor.kxqp.ui

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import androidx.activity.ComponentActivity
import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.util.CommonUtil
import com.galtenor.kxqp.util.ResourceUtil
import app.manager.FeatureGate
import stat.StatReporter

/**
 * whatapp 申诉
 */
class AppealActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the gate is off, finish is called before any dialog exists, so the activity closes
        // without showing anything.
        if (FeatureGate.isOverseas()) {
            showAppealDialog(this)
        } else {
            finish()
        }
    }

    /**
     * This and the following lifecycle overrides only call super and add no behaviour.
     */
    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    companion object AppealDialogs {
        private fun sendAppealEmail(context: Context) {
            // The ACTION_SENDTO selector with a bare mailto URI limits matching to apps that
            // handle mail. The ACTION_SEND intent carries the recipient, subject and body extras.
            val selectorIntent = Intent(Intent.ACTION_SENDTO).apply {
                data = Uri.parse("mailto:")
            }
            val emailIntent = Intent(Intent.ACTION_SEND).apply {
                data = Uri.parse("mailto:")
                // EXTRA_EMAIL takes an array of addresses; here it holds a single one.
                putExtra(Intent.EXTRA_EMAIL, arrayOf("support@support.whatsapp.com"))
                putExtra(Intent.EXTRA_SUBJECT, "WhatsApp unofficial appeal email")
                // The body keeps a bracketed placeholder that the user has to replace with their
                // own phone number before sending.
                putExtra(
                    Intent.EXTRA_TEXT,
                    "Dear WhatsApp Support Team,\n\n" +
                            "Account：[Replace this with your suspended WhatsApp phone number.]\n\n" +
                            "I am writing to request your assistance in resolving an issue that I am currently facing. " +
                            "My WhatsApp account has been incorrectly labeled as unofficial, despite my consistent use of the \n" +
                            "official WhatsApp application. " +
                            "I understand that WhatsApp places a strong emphasis on user privacy and security, and I share these concerns as well. " +
                            "Consequently, I have conscientiously refrained fromusing unofficial or third-party applications to ensure the protection of my communication data. " +
                            "However, I recently discovered that my account has been marked as unofficial, which is a matter of great concern tome. " +
                            "I kindly request the WhatsApp Support Team's help in removing the unofficial label from my account so that I can continue using WhatsApp and benefit from its convenient communication features. " +
                            "I understand that this label may be a security measure, but I hope you can verify that my account is indeed using the official version and not a third-party alternative." +
                            "If any additional information or assistance is required to verify the authenticity of my account, please feel free to contact me. " +
                            "I am more than willing to provide any necessary information to resolve this issue promptly. " +
                            "I believe that this issue is an isolated incident, and I kindly request that you address it as soon as possible to enable metoresume normal WhatsApp usage. " +
                            "I appreciate your time and attention in reading my request, and I hope that this issue can be resolved promptly. " +
                            "Once again, thank you for providing us with an outstanding communication platform in WhatsApp.\n\n" +
                            "Best regards"
                )
                selector = selectorIntent
            }
            // Starting only when some activity resolves the intent avoids an
            // ActivityNotFoundException on devices without an email app. In that case the user
            // sees nothing and only a log line is written.
            if (emailIntent.resolveActivity(context.packageManager) != null) {
                context.startActivity(Intent.createChooser(emailIntent, "Choose email..."))
            } else {
                Log.e("AppealActivity", "No email app found to handle this intent.")
            }
        }

        /**
         * The clicked view is unused. Dismissing here fires the dismiss listener, which finishes
         * the activity.
         */
        private fun dismissOnClose(dialog: Dialog, view: View) {
            CommonUtil.dismissDialog(dialog)
        }

        private fun onSendEmailClick(
            dialog: Dialog,
            activity: Activity,
            view: View?
        ) {
            // The dialog is dismissed first, so the activity is already finishing when the email
            // chooser is started from it.
            CommonUtil.dismissDialog(dialog)
            sendAppealEmail(activity)
            StatReporter.getInstance().newEvent()
                .setId(145000)
                .setType(2)
                .build().send(activity)
        }

        /**
         * The DialogInterface argument is unused. Every dismissal, however it happens, finishes
         * the host activity.
         */
        private fun finishOnDismiss(
            activity: Activity,
            di: DialogInterface?
        ) {
            activity.finish()
        }

        fun showAppealDialog(context: Activity) {
            // Uses a custom dialog theme, and is then stretched to full width and centered once
            // its content view is set.
            val dialog = Dialog(context, R.style.pop_custom_dialog_theme)
            val contentView = ResourceUtil.inflate(context, R.layout.dialog_whatsapp_appeal_hint)
            dialog.setContentView(contentView)
            CommonUtil.centerDialogFullWidth(dialog)

            contentView.findViewById<View>(R.id.iv_close).setOnClickListener { view ->
                dismissOnClose(
                    dialog,
                    view
                )
            }
            contentView.findViewById<View>(R.id.btn_send_email).setOnClickListener { view ->
                onSendEmailClick(dialog, context, view)
            }
            // Registered before the dialog is shown, so a dismissal at any point finishes the
            // activity.
            dialog.setOnDismissListener { di ->
                finishOnDismiss(context, di)
            }
            CommonUtil.showDialog(dialog)

            // Sent right after the show is requested, marking that the dialog was offered.
            StatReporter.getInstance().newEvent()
                .setId(145000)
                .setType(1)
                .build().send(context)
        }
    }
}
