package app.push.action

import android.content.Context
import com.galtenor.kxqp.push.model.PushData
import com.galtenor.kxqp.ui.WebViewActivity

/**
 * Handles type=5: web view notification.
 *
 * Behavior: starts WebViewActivity with the click URL.
 * Guards against empty clickUrl (returns false if no URL is present).
 */
class WebViewHandler : PushAction {

    override fun matches(context: Context, pushData: PushData): Boolean {
        if (pushData.type != 5) return false
        // A type-5 push without a URL falls through to later handlers.
        return !pushData.clickUrl.isNullOrEmpty()
    }

    override fun handle(context: Context, pushData: PushData): Boolean {
        if (!matches(context, pushData)) return false

        // clickUrl is non-empty here, as matches was checked first.
        WebViewActivity.start(context, pushData.clickUrl)
        return true
    }
}
