/*
 * Forwards its launch intent's extras to DummyActivity2 and finishes at once, so it only acts as a
 * relay.
 */
package com.galtenor.kxqp.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle

class DummyActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val intent = Intent(this, DummyActivity2::class.java)
        if (getIntent() != null) {
            val extras = getIntent().extras
            if (extras != null) intent.putExtras(extras)
        }
        startActivity(intent)
        // Finishing right after starting keeps this activity off the back stack.
        finish()
    }

    companion object {
    }
}
