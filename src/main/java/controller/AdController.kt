package controller

import android.view.View

/**
 * A native ad that owns its media view (a player or a rendered template).
 */
interface AdController {
    fun mediaView(): View
}
