/*
 * Polls the SDK's connection state on a main-looper Handler after attribution starts and,
 * depending on that state, reconnects or asks again until told a result has arrived. start posts
 * ten checks one second apart (numbered 1 to 10), one check per RetryDelayProvider delay (numbered
 * 11 upward) and a single 60 s timeout. Each check reads a nullable connection flag from the
 * reflector. When connected, checks above 11 trigger a new request; when not connected or unknown,
 * checks up to 14 call connect(). markAttributionReceived sets the flag and removes every pending
 * post.
 */
package attribution

import android.os.Handler
import android.os.Looper
import attribution.galdelia.GaldeliaManager
import attribution.galdelia.Logger2
import attribution.galdelia.ObjectUtil
import com.galdelia.android.GaldeliaSDK

/**
 * 归因信息获取重试策略管理器
 * 负责多层重试策略：延迟检查 + 1-10s 的每秒检查
 * 60 秒时仅上报 timeout，之后继续被动等待归因信息回调
 */
internal class RetryStrategy(
    private val galdeliaSDK: GaldeliaSDK,
    private val reflector: ObjectUtil,
    private val logger: Logger2,
    private val onRetryAttributionRequest: (Int) -> Unit,
    private val onAttributionReceived: () -> Unit
) {
    companion object {
        private const val TAG = "GaldeliaAttribution.RetryStrategy"
        /**
         * Measured from the start() call, not from init.
         */
        private const val TIMEOUT_SECONDS = 60L  // 60 秒超时（仅上报 timeout）
        private const val MAX_RETRY_AFTER_SECONDS = 48L
        /**
         * Checks 1 to 14 may reconnect: the ten fixed checks plus the first four delayed checks,
         * numbered 11 to 14.
         */
        private const val MAX_CONNECT_RETRY_CHECK = 14  // 超过此检查编号后不再主动重试 connect
        // 延迟检查配置在 RetryDelayProvider 中统一维护
    }
    
    // 状态追踪
    private var attributionReceived = false
    /**
     * Counts only checks that actually ran while no result had been received.
     */
    private var retryCount = 0
    
    // Handler 用于延迟回调（在主线程 Looper 运行）
    private val handler = Handler(Looper.getMainLooper())
    
    /**
     * 检查归因状态（第 checkNumber 次检查）
     */
    private fun checkAttributionStatus(checkNumber: Int) {
        // 使用反射获取连接成功状态
        val connectSuccess = reflector.isConnected()
        
        // 如果已经收到归因信息，停止后续检查
        if (attributionReceived) {
            if (logger.isEnabled) {
                logger.d(TAG, "✅ Check #$checkNumber: Attribution already received, stopping")
            }
            return
        }
        
        when {
            // The comparison with true is needed because the flag is nullable; a null result falls
            // through to the else branch.
            connectSuccess == true -> {
                if (logger.isEnabled) {
                    logger.d(TAG, "⏳ Check #$checkNumber: Connect succeeded, waiting for attribution...")
                }

                // Checks 1 to 11 only wait here. From 12 on, each connected check asks for
                // attribution again; for example, check 12 sends trigger retry_check_12.
                if (checkNumber > 11) {
                    // 第 11 次之后的检查才主动请求归因信息
                    onRetryAttributionRequest(checkNumber)
                }
            }
            connectSuccess == false -> {
                // 未连接成功 → 重试 connect()
                if (logger.isEnabled) {
                    logger.w(TAG, "🔄 Check #$checkNumber: Connect not successful, retrying...")
                }

                // 仅在前 MAX_CONNECT_RETRY_CHECK 次检查内主动重试 connect
                if (checkNumber <= MAX_CONNECT_RETRY_CHECK) {
                    try {
                        galdeliaSDK.connect()
                    } catch (e: Exception) {
                        if (logger.isEnabled) {
                            logger.e(TAG, "Failed to retry connect", e)
                        }
                    }
                } else {
                    if (logger.isEnabled) {
                        logger.d(TAG, "已超过${MAX_RETRY_AFTER_SECONDS}秒，不再主动重试 connect")
                    }
                }
            }
            else -> {
                // 无法判断状态 → 也尝试重试（作为安全网）
                // 这种情况可能发生在反射失败时
                if (logger.isEnabled) {
                    logger.w(TAG, "❓ Check #$checkNumber: Cannot determine status, retrying to be safe...")
                }
                // An unknown state gets the same reconnect window as false, but nothing is logged
                // once that window ends.
                if (checkNumber <= MAX_CONNECT_RETRY_CHECK) {
                    try {
                        galdeliaSDK.connect()
                    } catch (e: Exception) {
                        if (logger.isEnabled) {
                            logger.e(TAG, "Failed to retry connect", e)
                        }
                    }
                }
            }
        }
    }
    /**
     * 调度单个检查
     */
    private fun scheduleCheck(delayMillis: Long, checkNumber: Int) {
        // Posts are removed only by stop; each one re-checks the received flag when it runs.
        handler.postDelayed({
            runCheck(checkNumber)
        }, delayMillis)
    }
    
    private fun runCheck(checkNumber: Int) {
        // Skips checks that run after the flag is set, so they neither count nor act.
        if (!attributionReceived) {
            retryCount++
            checkAttributionStatus(checkNumber)
        }
    }
    
    /**
     * 第一层重试：延迟检查（检查编号从 11 开始）
     */
    private fun scheduleDelayedChecks() {
        // Delays are used as given, each measured from start, and numbered from 11 in list order;
        // for example, the third delay becomes check 13.
        val delays = RetryDelayProvider.delays()
        var count = 0
        for (delay in delays) {
            count++
            scheduleCheck(delay, count + 10)
        }
    }
    
    /**
     * 第二层重试：1-10s 的每秒检查
     */
    private fun scheduleFixedChecks() {
        for (i in 1..10) {
            scheduleCheck(i * 1_000L, i)
        }
    }
    
    /**
     * 超时处理：仅上报 timeout，之后继续被动等待
     */
    private fun scheduleTimeout() {
        handler.postDelayed({
            onTimeout()
        }, TIMEOUT_SECONDS * 1_000L)
    }
    
    /**
     * The timeout is posted once, so it reports at most once. It leaves the received flag alone
     * and cancels nothing, so a later callback is still processed normally.
     */
    private fun onTimeout() {
        // 60 秒后如果还没有收到归因信息，上报 timeout
        if (!attributionReceived) {
            if (logger.isEnabled) {
                logger.w(TAG, "❌ 60秒超时：未获取到归因信息")
            }

            // 触发上报 timeout
            GaldeliaManager.reportTimeout()
            
            if (logger.isEnabled) {
                logger.d(TAG, "继续被动等待归因信息回调...")
            }
        }
    }
    
    /**
     * 标记已收到归因信息（供外部调用）
     */
    fun markAttributionReceived() {
        // Set before the posts are removed, so any check that still runs afterwards returns early.
        attributionReceived = true
        stop()
        onAttributionReceived()
    }

    /**
     * 启动重试策略
     */
    fun start() {
        // Nothing guards against a second call, and calling start again would queue every check
        // and the timeout a second time.
        if (logger.isEnabled) {
            logger.d(TAG, "启动归因信息获取重试策略")
        }

        // 第二层重试：1-10s 的每秒检查
        scheduleFixedChecks()

        // 第一层重试：延迟检查
        scheduleDelayedChecks()
        
        // 60 秒超时处理（仅上报 timeout）
        scheduleTimeout()
    }
    
    /**
     * 停止重试策略
     */
    fun stop() {
        if (logger.isEnabled) {
            logger.d(TAG, "停止归因信息获取重试策略")
        }
        // A null token removes every pending check and the timeout posted through this handler.
        handler.removeCallbacksAndMessages(null)
    }
}
