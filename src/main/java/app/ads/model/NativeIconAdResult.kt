package app.ads.model

import android.view.View

/**
 * One loaded native icon ad, ready to be placed as a cell of the home grid.
 */
class NativeIconAdResult(val adView: View)
