package com.app.widget.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.util.ResourceUtil

/**
 * A pop-up of a title, a message and one or two buttons (the notice dialog's layout). The caller
 * shows the dialog that [Builder.create] makes.
 */
class CommonDialog {
    interface OnButtonClickListener {
        fun onPositiveClick(dialog: Dialog)

        fun onNegativeClick(dialog: Dialog)
    }

    class Builder {
        private var title: String? = null
        private var message: String? = null
        private var singleButton = false
        private var buttonText: String? = null
        private var listener: OnButtonClickListener? = null

        fun setTitle(title: String?) = apply { this.title = title }

        fun setMessage(message: String?) = apply { this.message = message }

        /** One button only: the positive one. */
        fun setSingleButton(singleButton: Boolean) = apply { this.singleButton = singleButton }

        /** The text of the positive button. */
        fun setButtonText(buttonText: String?) = apply { this.buttonText = buttonText }

        fun setListener(listener: OnButtonClickListener?) = apply { this.listener = listener }

        fun create(context: Context): Dialog {
            val dialog = Dialog(context, R.style.pop_custom_dialog_theme)
            val view = ResourceUtil.inflate(context, R.layout.dialog_custom_ly)
            dialog.setContentView(view)
            view.findViewById<TextView>(R.id.tv_title).text = title
            view.findViewById<FrameLayout>(R.id.fl_content).addView(TextView(context).apply { text = message })
            val negative = view.findViewById<TextView>(R.id.tv_left)
            val positive = view.findViewById<TextView>(R.id.tv_right)
            if (singleButton) negative.visibility = View.GONE
            buttonText?.let { positive.text = it }
            positive.setOnClickListener { listener?.onPositiveClick(dialog) }
            negative.setOnClickListener { listener?.onNegativeClick(dialog) }
            return dialog
        }
    }
}
