/*
 * Turns an HTML string into styled text whose links open in the in-app WebViewActivity instead of
 * using the default URLSpan handling. Chainable setters choose link colour, bold, underline and a
 * callback that receives the raw href. The spans built by toSpannable read these properties from
 * the builder at draw and click time, so later setter calls also change spans already returned.
 */
package com.galtenor.kxqp.util

import android.content.Context
import android.text.Html
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.URLSpan
import android.view.View
import androidx.annotation.ColorInt
import app.manager.ServerUrls
import com.galtenor.kxqp.ui.WebViewActivity

class HtmlLinkBuilder(
    private val html: String,
    @ColorInt
    private var color: Int = 0,
    private var underLine: Boolean = false,
    private var bold: Boolean = false,
    private var clickCallback: (String) -> Unit = {}
) {

    // Same defaults as the primary constructor, leaving clickCallback a no-op.
    constructor(html: String) : this(html, 0, false, false)

    fun setColor(@ColorInt color: Int): HtmlLinkBuilder {
        return apply { this.color = color }
    }

    fun setUnderLine(underLine: Boolean): HtmlLinkBuilder {
        return apply { this.underLine = underLine }
    }

    fun setBold(bold: Boolean): HtmlLinkBuilder {
        return apply { this.bold = bold }
    }

    fun setClickCallback(clickCallback: (String) -> Unit): HtmlLinkBuilder {
        return apply { this.clickCallback = clickCallback }
    }

    fun toSpannable(context: Context): CharSequence {
        val spanned = Html.fromHtml(html)
        val spannableStringBuilder = SpannableStringBuilder(spanned)
        // Each URLSpan from Html.fromHtml is swapped for a ClickableSpan over the same start, end
        // and flags, then removed so only the custom handler reacts to taps.
        val spans = spannableStringBuilder.getSpans(0, spanned.length, URLSpan::class.java)
        spans.forEach { span ->
            spannableStringBuilder.setSpan(
                object : ClickableSpan() {
                    override fun onClick(widget: View) {
                        val url = span.url
                        // The href goes through ServerUrls.getUrl and
                        // DomainFetcher.getBackUpDomain before loading, while clickCallback gets
                        // it unchanged.
                        WebViewActivity.start(context, DomainFetcher.getBackUpDomain(ServerUrls.getUrl(url)))
                        clickCallback(url)
                    }

                    // super is not called, so unless these options are set the link keeps the
                    // surrounding text colour and has no underline; color 0 means leave the colour
                    // as is.
                    override fun updateDrawState(ds: TextPaint) {
                        if (color != 0) {
                            ds.color = color
                        }
                        if (bold) {
                            ds.isFakeBoldText = true
                        }
                        if (underLine) {
                            ds.isUnderlineText = true
                        }
                    }
                },
                spannableStringBuilder.getSpanStart(span),
                spannableStringBuilder.getSpanEnd(span),
                spannableStringBuilder.getSpanFlags(span)
            )
            spannableStringBuilder.removeSpan(span)
        }
        return spannableStringBuilder
    }
}
