/*
 * Hands its launch intent to the shared AppLauncher instance and finishes, so it serves only as an
 * entry point.
 */
package com.galtenor.kxqp.ui

import android.app.Activity
import android.os.Bundle
import app.applist.AppLauncher

class DummyActivity2 : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        AppLauncher.getInstance().startFromIntent(this, getIntent())
        finish()
    }

    companion object {
    }
}
