package com.galtenor.kxqp.util

import abtest.LocalAbInfo
import com.galtenor.kxqp.datastore.DataStore
import kotlin.random.Random
import text.StringUtil
import app.version.DeviceInfo2

/**
 * 类描述:根据准入条件(UserTag)添加AB测试组
 */
object AbTestHelper {

    /**
     * 缓存的分组信息（仅读）
     */
    private val fpConfigLazy = lazy { buildFpConfig() }
    /**
     * Must stay above abInfoList, which is built from this during object initialisation; declared
     * after it, this would still be null at that point.
     */
    private val frConfigLazy = lazy { buildFrConfig() }
    private val abInfoList : List<LocalAbInfo> = getFrConfig()

    private val groupMapLazy = lazy { buildGroupMap() }

    private fun hashRatio(localAbInfoList: List<LocalAbInfo>): Double {
        // all() is true for an empty list, so an empty list counts as fixed grouping.
        val isFixedGrouping =  (localAbInfoList.all{ return@all it.isFixedGrouping })
        // 固定分组按哈希得到稳定比例，否则取随机值
        return if (!isFixedGrouping) Random.Default.nextDouble() else {
            // The key is the user agent plus the first item's prefix, so the same device and
            // prefix always give the same ratio. The hash is read unsigned and divided by
            // 4294967295, giving a value in [0, 1]: hash 0 gives 0.0 and hash -1 gives 1.0.
            val hashKey = DeviceInfo2.getAndroidId(DataStore.getAppContext()).plus(":").plus(localAbInfoList.firstOrNull()?.prefix)
            ((hashKey.hashCode().toUInt().toLong() and 0xffffffffL) / (-1L and 0xffffffffL).toDouble())
        }
    }

    /**
     * 构建 FP 配置
     */
    private fun buildFpConfig(): List<LocalAbInfo> {
        return LocalAbInfo.maBuilder()
            .withState(LocalAbInfo.AbState.RUNNING).withPrefix("FP")
            .withCount(4).withState(LocalAbInfo.AbState.RUNNING).withPrefix("FR")
            .withWeights(listOf(0.3,0.3,0.4))
            .build()
    }
    /**
     * 构建 FR 配置
     */
    private fun buildFrConfig(): List<LocalAbInfo> {
        return LocalAbInfo.maBuilder()
            .withState(LocalAbInfo.AbState.RUNNING).withPrefix("FP")
            .withCount(4).withState(LocalAbInfo.AbState.RUNNING).withPrefix("FR")
            .withWeights(listOf(0.3,0.3,0.4))
            .build()
    }

    /**
     * 构建分组映射
     */
    private fun buildGroupMap(): Map<Int, List<LocalAbInfo>> {
        val version = NewUserVersionHelper.getNewUserVersion(DataStore.getAppContext())
        // 674+ 版本保留 fullUserTag 为空的默认配置
        val keepUntagged = (version >= 674)
        // Below version 674, entries with an empty fullUserTag are dropped and never take part in
        // grouping.
        val list = abInfoList.filter { it.fullUserTag.isNotEmpty() || keepUntagged }
        list.lazyLog { getListLog(list) }
        // groupBy keeps each group's items in list order, and the weighted pick in selectAbInfo
        // walks that order.
        return list.groupBy { it.group }
    }

    private inline fun <T> T.lazyLog(msg: () -> String) = LogUtil.d("AbTestHelper", msg())

    private fun getListLog(list: List<LocalAbInfo>) = "AB_ARR_FOR_TEST: $list "

    /**
     * 缓存的分组信息
     */
    private fun getGroupMap(): Map<Int, List<LocalAbInfo>> {
        return groupMapLazy.value
    }

    /**
     * 获取FRxx配置
     */
    private fun getFrConfig(): List<LocalAbInfo> {
        return frConfigLazy.value
    }

    /**
     * 在每个分组中选出一个符合条件的AB测试项
     */
    private fun selectAbInfo(): List<LocalAbInfo> {
        val groupMap = getGroupMap()
        if (groupMap.isEmpty()) {
            return emptyList()
        }
        // Names already assigned to this user. A group with any of these names is skipped, so each
        // group assigns at most once.
        val assignedNames = DataStore.localAbGroupSet().get()
        val result = mutableListOf<LocalAbInfo>()
        groupMap.forEach {
            val abArr = it.value
            if (abArr.isNotEmpty() &&
                abArr.map { lai ->
                    lai.abName
                }.intersect(assignedNames).isEmpty()
            ) {
                // Total weight of the group, e.g. 0.3 + 0.3 + 0.4 = 1.0.
                val base = it.value.fold(0.0) { acc, localAbInfo ->
                    acc + localAbInfo.weight
                }
                val tagRatio = base * hashRatio(abArr)
                var sum = 0.0
                // Takes the first item whose running weight exceeds tagRatio. With weights 0.3,
                // 0.3, 0.4 and tagRatio 0.5, the sums are 0.3 and then 0.6, so the second item is
                // picked.
                val abInfo = abArr.find { lai ->
                    sum += lai.weight
                    tagRatio < sum
                }
                if (abInfo != null) {
                    result.add(abInfo)
                }
            }
        }
        return result
    }

    fun isFp(): Boolean {
        return isFp1() || isFp2()
    }

    fun isFpOrFp3(): Boolean {
        return isFp1() || isFp3()
    }

    /**
     * 默认 true
     */
    fun isDefaultTrue(): Boolean {
        return true
    }

    /**
     * 默认 false
     */
    fun isDefaultFalse(): Boolean {
        return false
    }

    /**
     * 默认启用
     */
    fun isEnabledByDefault(): Boolean {
        return true
    }

    /**
     * 默认关闭
     */
    fun isDisabledByDefault(): Boolean {
        return false
    }

    /**
     * 可选关闭
     */
    fun isOptionalOff(): Boolean {
        return false
    }

    /**
     * 可选关闭2
     */
    fun isOptionalOff2(): Boolean {
        return false
    }

    fun isFr0(): Boolean{
        return hasFlag("FR0")
    }

    fun isFr1(): Boolean {
        return hasFlag("FR1")
    }

    fun isFr2(): Boolean {
        return hasFlag("FR2")
    }

    fun isAnyFr() : Boolean{
        return isFr0() || isFr1() || isFr2()
    }

    fun isFp1(): Boolean {
        return hasFlag("FP1")
    }

    fun isFp2(): Boolean {
        return hasFlag("FP2")
    }

    fun isFp3(): Boolean {
        return hasFlag("FP3")
    }

    fun isFq1(): Boolean {
        return hasFlag("FQ1")
    }

    fun isFq2(): Boolean {
        return hasFlag("FQ2")
    }

    private fun hasFlag(flag: String):Boolean{
        val abFlags = DataStore.abFlags()
        return abFlags.get().contains(flag)
    }

    fun hasValidGroupSet():Boolean{
        val groupSet = DataStore.abGroupSet().get()
        // An empty set is invalid, and so is any entry starting with "0".
        return if (groupSet.isEmpty()){
            false
        }else{
            groupSet.all { !StringUtil.startsWith(it,"0") }
        }
    }

    fun refreshLocalGroups(){
        val groupSet = abInfoList.map { it.abName }.toSet()
        // Only names with a non-empty fullUserTag count as user-tag flags.
        val userTagFlagSet = abInfoList.filter { it.fullUserTag.isNotEmpty() }.map { it.abName }.toSet()
        val userTagFlagSetLocal = DataStore.userTagGroupSet().read()
        // Set difference, so only newly added tagged names count as a change. Removed names do not
        // trigger a reselection.
        val userTagChanged = (userTagFlagSet - userTagFlagSetLocal).isNotEmpty()

        val selectionRecorded = DataStore.abTestFlag().read()
        // 准入标记未变化且已记录时沿用本地分组，否则重新抽取并合并
        val result = if (!userTagChanged && selectionRecorded) {
            // The intersect drops names that are no longer configured.
            DataStore.localAbGroupSet().get().intersect(groupSet)
        } else {
            with(DataStore.userTagGroupSet()) {
                // The new tag set and the flag are written before selection, so the next call
                // reuses the result unless tags change again.
                write(userTagFlagSet)
            }

            with(DataStore.abTestFlag()) { write(true) }

            // The union keeps earlier assignments. selectAbInfo only draws for groups with no
            // assigned name yet.
            val abSet = DataStore.localAbGroupSet().get().union(selectAbInfo().map {
                it.abName
            })
            abSet.intersect(groupSet)
        }

        DataStore.localAbGroupSet().set(result)
        result.lazyLog { "setABTest: localAbGroupSet = $result" }
    }
}
