package com.app.ui.dragsort

/** State of the home page that outlives its view: the step the home guide has reached. */
object MainPageState {
    @JvmField
    var guideStep = 0
}
