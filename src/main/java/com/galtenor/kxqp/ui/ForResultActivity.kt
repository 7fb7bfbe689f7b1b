/*
 * Launches an intent for its result on behalf of any Context and passes the result to a callback.
 * createIntent stores the LaunchConfig in a companion map keyed by the current time in
 * milliseconds and carries that key as the time_stamp extra. onCreate looks the config up,
 * registers the callback and launches once. The callback then runs, the activity finishes, and
 * onDestroy removes the entry.
 */
package com.galtenor.kxqp.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

class ForResultActivity : ComponentActivity() {
    private lateinit var context: Context
    private lateinit var resultLauncher: ActivityResultLauncher<Intent>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this
        // The entry stays until the activity finishes, so a recreated activity registers the
        // callback again instead of launching again.
        val config = pendingConfigs[getIntent().getLongExtra("time_stamp", 0)]
        // An intent without a time_stamp extra looks up key 0; with no stored config the activity
        // closes without launching.
        if (config == null) {
            finish()
        } else {
            // The result API requires registration during onCreate, before the activity is
            // started.
            registerResultCallback(config)
            // Only the first creation launches; after recreation the new registration still
            // receives the result.
            if (savedInstanceState == null) {
                resultLauncher.launch(config.intent)
            }
        }
    }

    private fun registerResultCallback(config: LaunchConfig) {
        resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()
        ) { result ->
            config.callback.onActivityResult(result)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (isFinishing) {
            takeConfig(getIntent())
        }
        // resultLauncher stays unset when onCreate finished early because no config was found.
        if (this::resultLauncher.isInitialized) {
            resultLauncher.unregister()
        }
    }

    class LaunchConfig(val intent: Intent, val callback: ResultCallback)

    interface ResultCallback {
        fun onActivityResult(result: ActivityResult)
    }

    companion object {
        // Configs waiting for their activity, keyed by the launch timestamp
        private val pendingConfigs: MutableMap<Long?, LaunchConfig?> = HashMap<Long?, LaunchConfig?>()

        fun takeConfig(starter: Intent): LaunchConfig? {
            return pendingConfigs.remove(starter.getLongExtra("time_stamp", 0))
        }

        fun createIntent(context: Context, config: LaunchConfig): Intent {
            val intent = Intent(context, ForResultActivity::class.java)
            val currentTimeMillis = System.currentTimeMillis()
            intent.putExtra("time_stamp", currentTimeMillis)
            pendingConfigs.put(currentTimeMillis, config)
            return intent
        }

        fun start(context: Context, config: LaunchConfig) {
            context.startActivity(createIntent(context, config))
        }
    }
}
