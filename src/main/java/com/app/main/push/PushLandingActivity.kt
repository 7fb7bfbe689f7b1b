package com.app.main.push

import android.app.Activity
import android.content.Intent
import android.os.Bundle

/**
 * Where a push action lands after its own work: opens the home screen with the push's extras
 * (push_unique_id), where the push is resolved again for the main screen, and closes.
 */
class PushLandingActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        startActivity(Intent().setClassName(this, MAIN_ACTIVITY).putExtras(intent)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP))
        finish()
    }

    private companion object {
        const val MAIN_ACTIVITY = "com.app.ui.dragsort.MainActivity"
    }
}
