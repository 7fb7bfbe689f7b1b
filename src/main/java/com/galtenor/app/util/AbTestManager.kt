/*
 * Picks one A/B experiment per group by weight and merges the winners' keys into the stored
 * active-key set. Groups are built once, lazily, from the eligible experiments, and missing
 * weights are filled in. applyAssignments redraws only when the stored config version changes or
 * that version's applied flag is still false. isEligible checks one experiment's enablement and
 * audience rule.
 */
package com.galtenor.app.util

import abtest.AbInfo
import abtest.AbState
import com.galtenor.kxqp.datastore.DataStore
import kotlin.random.Random

object AbTestManager {

    private const val CONFIG_VERSION = "20250428"

    private val expFI0 = AbInfo.primary().create("FI0").withState(AbState.STOP)
    private val expFI1 = AbInfo.primary().create("FI1").withState(AbState.STOP)
    private val expFK0 = AbInfo.primary().create("FK0").withState(AbState.STOP)
    private val expFK1 = AbInfo.primary().create("FK1").withState(AbState.STOP)
    private val expFK2 = AbInfo.primary().create("FK2").withState(AbState.STOP)
    private val expFL0 = AbInfo.primary().create("FL0").withState(AbState.RUNNING)
    private val expFL1 = AbInfo.primary().create("FL1").withState(AbState.RUNNING)
    private val expFJ0 = AbInfo.secondary().create("FJ0").withState(AbState.STOP)
    private val expFJ1 = AbInfo.secondary().create("FJ1").withState(AbState.STOP)

    /**
     * Only these two are grouped, drawn and cleared from the stored keys; the other experiments
     * above take no part in those steps.
     */
    private val ALL_EXPS = arrayOf(expFL0, expFL1)

    /**
     * Computed on first access and then cached, so the version check and the weight filling run
     * once per process.
     */
    private val groups by lazy { buildGroups() }

    private fun buildGroups(): Map<Int, List<AbInfo>> {
        // Non-default experiments count only when the installed version code reaches the stored
        // minimum; default ones pass regardless.
        val isAboveMinVersion =
            VersionParser.versionCode(DataStore.appContext()) >= DataStore.abMinVersionCode().value().toInt()

        val activeExps = ALL_EXPS.filter { exp ->
            exp.isEnabled && exp.rule.isVisible && (exp.isDefault || isAboveMinVersion)
        }

        val grouped = activeExps.groupBy { it.group }

        // Spread the weight left in each group evenly over experiments without a weight.
        grouped.forEach { (_, expsInGroup) ->
            val totalWeight = expsInGroup.sumOf { it.weight }
            val unassigned = expsInGroup.filter { it.weight == 0.0 }
            if (unassigned.isNotEmpty()) {
                // Example: weights 0.3, 0 and 0 give each unassigned one (1 - 0.3) / 2 = 0.35, so
                // the group sums to 1. The AbInfo objects themselves are changed.
                val remaining = (1 - totalWeight) / unassigned.size.toDouble()
                unassigned.forEach { it.weight = remaining }
            }
        }
        return grouped
    }

    private fun pickWinners(): List<AbInfo> {
        if (groups.isEmpty()) return emptyList()

        val result = mutableListOf<AbInfo>()
        // Weighted random pick of one experiment per group.
        groups.forEach { (_, expsInGroup) ->
            if (expsInGroup.isEmpty()) return@forEach
            val total = expsInGroup.sumOf { it.weight }
            // nextDouble(total) draws from [0, total) and rejects a non-positive total. Example:
            // weights 0.3 and 0.7 with roll 0.5: cumulative 0.3 is too low, 1.0 is reached, so the
            // second is picked.
            val roll = Random.nextDouble(total)
            var cumulative = 0.0
            for (exp in expsInGroup) {
                cumulative += exp.weight
                if (roll <= cumulative) {
                    result.add(exp)
                    break
                }
            }
        }
        return result
    }

    private fun isEligible(localAbInfo: AbInfo): Boolean {
        if (!localAbInfo.isEnabled) return false
        if (localAbInfo.rule.isAllUsers) return true
        if (localAbInfo.rule.isWhitelisted) {
            return localAbInfo.key in DataStore.abWhitelist().current()
        }
        // Any rule that is neither all-users nor whitelist yields false.
        return false
    }

    val isCheckA: Boolean get() = true
    val isCheckB: Boolean get() = true
    val isCheckC: Boolean get() = true
    val isCheckD: Boolean get() = false
    val isCheckE: Boolean get() = false
    val isCheckF: Boolean get() = false
    val isCheckG: Boolean get() = false
    val isCheckH: Boolean get() = false

    fun isCurrentVariantEligible(): Boolean = isEligible(expFL1)

    fun applyAssignments() {
        val version = CONFIG_VERSION
        if (version.isEmpty() && DataStore.abApplied().read()) return

        // A new version is saved with the applied flag set before drawing, so later calls under
        // that version return early.
        val previousVersion = DataStore.abConfigVersion().read()
        val isSameVersion = previousVersion == version
        if (!isSameVersion) {
            DataStore.abConfigVersion().write(version)
            DataStore.abApplied().write(true)
        }

        if (isSameVersion) {
            val applied = DataStore.abApplied().read()
            if (!applied) {
                DataStore.abApplied().write(true)
            }
            if (applied) return
        }

        val activeKeys = DataStore.abActiveKeys().current()
        val winnerKeys = pickWinners().map { it.key }.toSet()
        val toRemove = activeKeys - winnerKeys
        val eligibleExps = ALL_EXPS.filter { it.isEnabled && it.rule.isVisible }
        val exposureKeys = eligibleExps.map { it.key }.toSet()

        // The stored set is the previously active keys outside the enabled, visible experiments,
        // plus the key of every picked winner.
        DataStore.abActiveKeys().update((activeKeys - exposureKeys) + winnerKeys)
    }
}
