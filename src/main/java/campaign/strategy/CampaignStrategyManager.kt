/*
 * Matches the remoteCampaignId of an attribution result against a fetched strategy list to choose
 * a strategy label, and sends nuserId together with the attribution fields to the server once both
 * are known. configure starts a coroutine that restores the persisted decision and the last
 * forwarded nuserId; every other entry point joins that job first, so restored state is visible
 * before it runs. The attribution result, the nuserId and the list can arrive in any order. Each
 * arrival stores its value under lock and reads what the others stored, so whichever arrives last
 * triggers the matching or forwarding. Once a label is matched or restored, strategyFixed stops
 * further matching for the process, and lists fetched later are only persisted.
 */
package campaign.strategy

import attribution.galdelia.AttributionResult
import com.welviza.strategy.CampaignStrategyItem
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * 系列实验策略自动匹配管理器。
 *
 * 获取归因结果并根据 remoteCampaignId 匹配对应的策略标签，
 * 通过 [strategyLabel] 将标签暴露给上层业务。
 *
 * 匹配结果（含 remoteCampaignId）与策略列表都会持久化在本地存储中，
 * 重启后直接恢复已锁定的策略标签。
 *
 * ## 使用方式
 * App 层在初始化完成后配置管理器，传入所有外部依赖：
 * ```
 * CampaignStrategyManager.configure(config)
 * CampaignStrategyManager.fetchAndCache()
 *
 * // 归因结果确定后调用
 * CampaignStrategyManager.onAttributionResolved(result)
 * ```
 */
object CampaignStrategyManager {

    // 配置
    @Volatile private var config: CampaignStrategyConfig? = null

    // 策略列表（内存缓存）
    @Volatile private var strategyList: List<CampaignStrategyItem>? = null

    /**
     * 最近一次转发给服务端的 nuserId，用于去重，避免重复转发。
     */
    @Volatile private var lastNuserId: String? = null

    // 版本锁定标志
    @Volatile private var strategyFixed = false

    // 加载本地缓存的 Job，其余入口需先 join 等待
    @Volatile private var fetchJob: Job? = null

    /** 归因结果、nuserId 与策略列表状态共用的同步锁。 */
    private val lock = Any()

    // 状态：未收到 / 已收到
    private sealed class ResultState<out T> {
        // Idle tells "nothing received yet" apart from a received value, including a received
        // empty or blank string.
        object Idle : ResultState<Nothing>()
        data class Received<out T>(val value: T) : ResultState<T>()
    }

    /**
     * Replaced on every onAttributionResolved call, so a list that arrives later is matched
     * against the newest result.
     */
    @Volatile private var lastResult: ResultState<AttributionResult> = ResultState.Idle

    /**
     * Set at startup from storage and by onNuserIdResolved; onNuserIdChanged compares against it
     * to decide whether the id changed.
     */
    @Volatile private var nuserIdState: ResultState<String> = ResultState.Idle

    // campaign 策略标签（可观察）
    private val strategyLabelState = MutableStateFlow<String?>(null)
    /** 匹配完成后的 campaign 策略标签（空串=未命中）。 */
    val strategyLabel: StateFlow<String?> = strategyLabelState.asStateFlow()

    // ================================================================== //
    //  生命周期（App 层调用）
    // ================================================================== //

    fun configure(config: CampaignStrategyConfig) {
        // Every entry point reads config when it is called, so calls made before this one return
        // without doing anything.
        this.config = config

        // 异步读取上次运行保存的匹配结果
        fetchJob = config.scope.launch { loadCachedState(config) }
    }

    /**
     * 拉取远程策略列表并触发策略匹配。
     *
     * 需在 [configure] 之后调用。
     * 等待本地缓存加载完成→请求远程策略列表→缓存并匹配策略 campaign 标签。
     */
    fun fetchAndCache() {
        // Without a prior configure call, nothing is fetched.
        val cfg = config ?: return
        cfg.scope.launch {
            // Waits for loadCachedState, so strategyFixed already reflects a restored decision
            // before onStrategyListFetched decides whether to match.
            fetchJob?.join()
            // 主动拉取策略列表，最多尝试 maxRetries 次
            val list = fetchWithRetry(cfg) ?: return@launch
            onStrategyListFetched(list)
        }
    }

    /**
     * 当归因结果确定后调用。
     *
     * 始终保存最新的归因结果；若策略列表已缓存且策略版本尚未锁定则立即匹配，
     * 若 nuserId 已就绪则转发给服务端。
     *
     * @param result 归因结果
     */
    fun onAttributionResolved(result: AttributionResult) {
        val cfg = config ?: return
        cfg.scope.launch {
            fetchJob?.join()
            handleAttributionResult(result, cfg)
        }
    }

    /**
     * 当 nuserId 已确定后调用，触发向服务端的转发。
     *
     * 与 [onAttributionResolved] 对称——由 nuserId 来源在得到非空 nuserId 时调用。
     */
    fun onNuserIdResolved(nuserId: String) {
        if (nuserId.isBlank()) return
        val cfg = config ?: return
        cfg.scope.launch {
            fetchJob?.join()
            onNuserIdChanged(nuserId, cfg)
        }
    }

    // ================================================================== //
    //  远程拉取（带重试）
    // ================================================================== //

    /**
     * 主动拉取策略列表，失败时按 [CampaignStrategyConfig.retryDelaysMs] 阶梯延迟重试。
     *
     * @param cfg 策略管理器配置
     * @return 策略列表；全部重试失败后返回 null
     */
    private suspend fun fetchWithRetry(
        cfg: CampaignStrategyConfig,
    ): List<CampaignStrategyItem>? {
        // A fetch that throws is treated the same as one that returns null. With maxRetries = 0
        // the loop never runs and null is returned at once. A delay also follows the final failed
        // attempt.
        repeat(cfg.maxRetries) { attempt ->
            val result = runCatching { cfg.fetcher.fetch() }.getOrNull()
            if (result != null) return result

            // Attempts beyond the list reuse the last delay. Example: retryDelaysMs [1000, 5000]
            // with maxRetries 4 waits 1000, 5000, 5000 and 5000 ms.
            val delayMs = cfg.retryDelaysMs.getOrNull(attempt) ?: cfg.retryDelaysMs.last()
            if (cfg.logger.isDebugEnabled())
                cfg.logger.w("CampaignStrategyManager", "fetchList failed attempt=${attempt + 1}, retry in ${delayMs}ms")
            delay(delayMs)
        }
        cfg.logger.e("CampaignStrategyManager", "fetchList failed after ${cfg.maxRetries} attempts")
        return null
    }

    // ================================================================== //
    //  策略匹配逻辑
    // ================================================================== //

    /**
     * 存储归因结果，仅在策略版本未锁定且策略列表已缓存时尝试匹配。
     *
     * 若策略列表尚未获取，只存储 [lastResult] 供 [onStrategyListFetched] 后续匹配。
     * 随后尝试转发已就绪的 nuserId。
     *
     * @param result 新的归因结果
     */
    private fun handleAttributionResult(result: AttributionResult, cfg: CampaignStrategyConfig) {
        // 在同步块内更新 lastResult 并读取当前策略列表
        val cachedList = synchronized(lock) {
            // Writing the result and reading the list under one lock means that either this call
            // sees the list, or onStrategyListFetched sees this result, so a match is not missed.
            lastResult = ResultState.Received(result)
            strategyList
        }
        // After a label is fixed, later attribution results still update lastResult and can still
        // be forwarded, but they never change the label.
        if (!strategyFixed && cachedList != null) {
            matchCampaign(result.remoteCampaignId, cachedList, cfg)
        }
        // nuserId 已就绪时转发
        forwardResolvedNuserId(result, cfg)
    }

    /**
     * 当 nuserId 变更时触发向服务端的转发。
     *
     * 同步块内判断 nuserId 是否变化、更新 nuserIdState 并读取 lastResult；
     * nuserId 有变化且归因结果已到达时转发。
     */
    private fun onNuserIdChanged(nuserId: String, cfg: CampaignStrategyConfig) {
        // Change is measured against nuserIdState, not lastNuserId. Example: startup preloads
        // "u1", then onNuserIdResolved("u1") gives changed = false and nothing is forwarded.
        var changed = false
        val resultState = synchronized(lock) {
            val nuserState = nuserIdState
            changed = !(nuserState is ResultState.Received<String> && nuserState.value == nuserId)
            nuserIdState = ResultState.Received(nuserId)
            val current = lastResult
            // Recorded inside the lock so forwardResolvedNuserId skips this nuserId.
            if (changed && current is ResultState.Received) lastNuserId = nuserId
            current
        }
        // If no attribution result exists yet, lastNuserId is left untouched, so a later
        // handleAttributionResult forwards this id. Unlike forwardResolvedNuserId, this path does
        // not check remoteCampaignId.
        if (changed && resultState is ResultState.Received) {
            triggerForward(nuserId, resultState.value, cfg)
            // Persisted so that the next startup preloads it into both lastNuserId and
            // nuserIdState.
            cfg.storage.saveLastForwardedNuserId(nuserId)
        }
    }

    /**
     * 策略列表获取完成时调用：策略版本未锁定且归因结果已到达时尝试匹配。
     *
     * @param list 刚获取到的策略列表
     */
    private fun onStrategyListFetched(list: List<CampaignStrategyItem>) {
        val cfg = config ?: return
        // Saved even when the label is already fixed; the next loadCachedState uses this list to
        // refresh the stored label and extByBranch.
        cfg.storage.saveStrategyList(list)
        // 列表写入存储，下次启动直接使用
        // 在同步锁内写入列表并读取归因结果，避免读到不一致的 strategyList / lastResult
        val resultState = synchronized(lock) {
            // The in-memory list is set only here; a list restored from storage is never placed in
            // strategyList.
            strategyList = list
            lastResult
        }
        // strategyFixed is read after the lock is released.
        if (strategyFixed) {
            // 版本已锁定（即使 remoteCampaignId 为空也是有效锁），避免重复匹配
            if (cfg.logger.isDebugEnabled())
                cfg.logger.d("CampaignStrategyManager", "strategy fixed, list saved to storage for next session")
            return
        }
        (resultState as? ResultState.Received)?.let { received ->
            matchCampaign(received.value.remoteCampaignId, list, cfg)
        }
    }

    /**
     * 从本地存储恢复上次的策略匹配结果（由 [configure] 启动）。
     *
     * 命中后将版本锁定并设置 [strategyFixed] 与 [strategyLabelState]，
     * 之后 [onStrategyListFetched] 不再重新匹配。
     *
     * 同时从本地存储预加载 [nuserIdState]，使归因回调到达时 nuserId 可立即可用。
     */
    private fun loadCachedState(config: CampaignStrategyConfig) {
        val logger = config.logger

        // ── 预加载上次转发的 nuserId ──
        val savedNuserId = config.storage.loadLastForwardedNuserId()
        // A null or empty stored id leaves nuserIdState at Idle.
        if (!savedNuserId.isNullOrEmpty()) {
            // 此处不调用 triggerForward，转发由 onNuserIdResolved / onAttributionResolved 负责
            lastNuserId = savedNuserId
            nuserIdState = ResultState.Received(savedNuserId)
            if (logger.isDebugEnabled())
                logger.d("CampaignStrategyManager", "startup: pre-loaded nuserIdState from lastForwardedNuserId=$savedNuserId")
        }

        // ── 恢复上次匹配的策略标签 ──
        val decision = config.storage.loadDecision()
        // Any stored decision fixes the label for this process, even one whose remoteCampaignId is
        // empty.
        if (decision != null) {
            strategyFixed = true
            // 从缓存的策略列表同步最新的 extByBranch 和 strategyLabel
            val list = config.storage.loadStrategyList()
            val strategyLabel: String = if (list != null) {
                // Uses the same comma-token match as matchCampaign, so a stored id of "12" does
                // not match an entry of "120,130".
                val item = list.find { it.remoteCampaignId.split(",").contains(decision.remoteCampaignId) }
                val currentLabel = item?.strategyLabel
                val currentExtByBranch = item?.extByBranch
                // If no entry matches, the label becomes "" and extByBranch becomes null. Any
                // difference from the stored decision is written back.
                val newLabel = currentLabel ?: ""
                // 同步最新的 label 和 extByBranch 到本地缓存
                // 判断变化需同时比较 strategyLabel 和 extByBranch
                val isChanged = newLabel != decision.strategyLabel || currentExtByBranch != decision.extByBranch
                if (!isChanged) {
                    newLabel
                } else {
                    if (logger.isDebugEnabled())
                        logger.d("CampaignStrategyManager", "label or extByBranch updated: ${decision.strategyLabel} \u2192 $newLabel extByBranch=$currentExtByBranch")
                    config.storage.saveDecision(
                        CampaignStrategyCache(decision.remoteCampaignId, newLabel, currentExtByBranch),
                        isRemote = false,
                    )
                    newLabel
                }
            } else {
                // Without a cached list, the stored label is used unchanged.
                decision.strategyLabel
            }
            // Published before any remote fetch completes, so observers see the restored label
            // first.
            strategyLabelState.value = strategyLabel
            if (logger.isDebugEnabled())
                logger.d("CampaignStrategyManager", "startup: cached strategy ${decision.remoteCampaignId} \u2192 $strategyLabel")
        }
    }

    /**
     * 当归因结果和 nuserId 都已就绪时，触发转发。
     *
     * nuserId 与上次转发的相同时跳过。
     */
    private fun forwardResolvedNuserId(result: AttributionResult, cfg: CampaignStrategyConfig) {
        // remoteCampaignId 为空时跳过转发
        val remoteCampaignId = result.remoteCampaignId
        // An empty or null remoteCampaignId means this path never forwards.
        if (remoteCampaignId.isNullOrEmpty()) return
        val nuserId = synchronized(lock) {
            val state = nuserIdState
            // Because synchronized is inline, these returns exit forwardResolvedNuserId itself,
            // not just the lock block.
            if (state !is ResultState.Received) return
            val id = state.value
            if (id.isBlank()) return
            // 去重：nuserId 未变则跳过重复转发
            if (id == lastNuserId) return
            // Recorded under lock before forwarding, so two concurrent attribution handlers
            // forward the same id only once.
            lastNuserId = id
            id
        }
        triggerForward(nuserId, result, cfg)
        cfg.storage.saveLastForwardedNuserId(nuserId)
    }

    /**
     * 从策略列表中匹配 remoteCampaignId 对应的策略标签。
     *
     * 如果 remoteCampaignId 为空或不匹配任何策略条目，标签为空串。
     * 匹配后将版本锁定，并通过 [strategyLabelState] 暴露标签。
     *
     * @param remoteCampaignId 远端分配的活动ID（原始值）
     * @param list       策略列表（非 null）
     */
    private fun matchCampaign(
        remoteCampaignId: String?,
        list: List<CampaignStrategyItem>,
        cfg: CampaignStrategyConfig,
    ) {
        // 找到 remoteCampaignId 匹配的策略条目，提取标签和 extByBranch
        // 条目的 remoteCampaignId 可能是逗号分隔的多个 ID：用 contains 精确匹配 token，
        // 避免子串误匹配（如 ID="12" 不会匹配到 remoteCampaignId="120"）。
        val item: CampaignStrategyItem? = remoteCampaignId?.takeIf { it.isNotEmpty() }
            ?.let { id -> list.find { it.remoteCampaignId.split(",").contains(id) } }
        // A null or empty id, or one with no matching entry, still fixes the label as "".
        val strategyLabel = item?.strategyLabel ?: ""
        if (cfg.logger.isDebugEnabled())
            cfg.logger.d("CampaignStrategyManager", "matched: $remoteCampaignId \u2192 $strategyLabel extByBranch=${item?.extByBranch}")
        // Set before persisting, so any later list or result in this process skips matching.
        strategyFixed = true
        // 通过可观察状态通知 UI 层（空串表示未命中）
        strategyLabelState.value = strategyLabel
        // 远程匹配结果也要持久化：启动时恢复 strategyFixed
        cfg.storage.saveDecision(CampaignStrategyCache(remoteCampaignId.orEmpty(), strategyLabel, item?.extByBranch), isRemote = true)
    }

    // ================================================================== //
    //  策略转发服务端
    // ================================================================== //

    /**
     * 将 nuserId 与归因参数转发给服务端。
     *
     * 调用 [CampaignStrategyConfig.nuserCampaignForwarder] 的 [CampaignStrategyApi.forward]。
     * 如果 nuserCampaignForwarder 为 null 则跳过。失败时只记录日志。
     *
     * @param nuserId     用户唯一 ID
     * @param result    归因结果（提供 remoteCampaignId / campaignName / adNetwork）
     */
    private fun triggerForward(
        nuserId: String,
        result: AttributionResult,
        cfg: CampaignStrategyConfig,
    ) {
        // With no forwarder configured, nothing is sent, but callers still persist the nuserId as
        // forwarded.
        val forwarder = cfg.nuserCampaignForwarder ?: return
        // Runs in its own coroutine, so callers do not wait for the network call.
        cfg.scope.launch {
            try {
                forwarder.forward(
                    nuserId = nuserId,
                    remoteCampaignId = result.remoteCampaignId,
                    campaignName = result.campaignName,
                    adNetwork = result.adNetwork,
                )
            } catch (e: Throwable) {
                // Every Throwable, including a JSONException from forward, is only logged; the
                // call is not retried.
                cfg.logger.e("CampaignStrategyManager", "forward failed: $e")
            }
        }
    }

    // ================================================================== //
}
