/*
 * Starts a bare activity and forwards each of its lifecycle callbacks, after the superclass's own,
 * to a BlockConfig of lambdas handed over in memory. createIntent stores the config in a static
 * map under the current time in milliseconds and puts that key into the Intent. onCreate then
 * removes the config with takeConfig, so each config reaches at most one activity. If no config is
 * found under the key, the activity gets an empty config and finishes at once.
 */
package com.galtenor.kxqp.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.ui.base.BasePaddingActivity
import app.util.text.startActivityWithAnim

/**
 * 中转Activity，生命周期回调交给启动时传入的[BlockConfig]
 */
class BlockActivityN : BasePaddingActivity() {

    /**
     * Assigned on both branches of onCreate, so the later callbacks never meet an uninitialised
     * property.
     */
    private lateinit var mConfig: BlockConfig

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val config = takeConfig(intent)
        if (config == null) {
            // Reached when the key is missing or already taken, for instance when the activity is
            // recreated from the same Intent. The no-op config makes the later callbacks do
            // nothing.
            mConfig = BlockConfig()
            finish()
        } else {
            mConfig = config
            config.onCreate(this)
        }
    }

    override fun onStart() {
        super.onStart()
        mConfig.onStart(this)
    }

    override fun onResume() {
        super.onResume()
        mConfig.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        mConfig.onPause(this)
    }

    override fun onStop() {
        super.onStop()
        mConfig.onStop(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        mConfig.onDestroy(this)
    }

    /**
     * [BlockConfig] 管理类
     */
    companion object BlockLauncher {
        /**
         * 等待启动中转的[BlockConfig]
         */
        private val pendingConfigs = hashMapOf<Long, BlockConfig>()

        /**
         * 拿出传递的[BlockConfig]
         * @param intent 为[createIntent]返回的[Intent]
         */
        fun takeConfig(intent: Intent): BlockConfig? {
            // Removing instead of reading is what makes each config one-shot. A missing extra
            // looks up key 0.
            return pendingConfigs.remove(intent.getLongExtra("time_stamp", 0L))
        }

        /**
         * 创建中转的[Intent]
         * @param context 环境
         * @param config 生命周期回调容器
         */
        fun createIntent(context: Context, config: BlockConfig): Intent {
            return Intent(context, BlockActivityN::class.java).run {
                val timeStamp = System.currentTimeMillis().also {
                    putExtra("time_stamp", it)
                }
                // Two intents created within the same millisecond share a key, and the later
                // config replaces the earlier one.
                pendingConfigs[timeStamp] = config
                this
            }
        }

        /**
         * 启动并在目标Activity中返回相关钩子函数
         * @param context 环境
         * @param onCreate 仅仅是为了第一次回调信息[BlockActivityN]，即返回[ComponentActivity]
         */
        fun start(context: Context, onCreate: (ComponentActivity) -> Unit) {
            val config = BlockConfig(onCreate = onCreate)
            val intent = createIntent(context, config)
            // Both animation arguments are R.anim.no_anim. Only the onCreate lambda is set, so the
            // other callbacks stay no-ops.
            context.startActivityWithAnim(intent, R.anim.no_anim, R.anim.no_anim)
        }
    }

    /**
     * 记录生命周期回调信息
     */
    class BlockConfig(
        /**
         * onCreate回调
         */
        val onCreate: (ComponentActivity) -> Unit = { },
        /**
         * onStart回调
         */
        val onStart: (ComponentActivity) -> Unit = { },
        /**
         * onResume回调
         */
        val onResume: (ComponentActivity) -> Unit = { },
        /**
         * onPause回调
         */
        val onPause: (ComponentActivity) -> Unit = { },
        /**
         * onStop回调
         */
        val onStop: (ComponentActivity) -> Unit = { },
        /**
         * onDestroy回调
         */
        val onDestroy: (ComponentActivity) -> Unit = { },
    )
}
