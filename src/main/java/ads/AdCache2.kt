/*
 * Keeps a lock-guarded set of AdConfig entries, ranked by their natural ordering, and keeps the
 * lowest-sorting ones up to getCapacity() (default 1, overridable). Most methods first drop
 * entries whose isValid() is false and then compare the set size with capacity. An insert that
 * would overflow re-sorts the whole set and cuts it to capacity, so a new ad either displaces a
 * worse one or is rejected.
 */
package ads

import ad.stats.AdConfig
import adcore.AdCacheObject

/**
 * 抽象广告缓存管理器
 * 按排序保留最优的广告，容量不足时淘汰排序靠后的广告
 * 默认容量为1，可通过 getCapacity 方法覆盖
 * 线程安全，支持并发访问
 * 
 */
abstract class AdCache2<C: AdCacheObject>() {

    private val lock = Any()

    /**
     * Replaced as a whole when trimming, so it is a var; it is only read or written under lock.
     */
    private var caches: HashSet<AdConfig> = HashSet()
    // 默认缓存容量
    private val capacity = 1

    /**
     * 移除过期广告
     */
    private fun removeInvalid() {
        synchronized(lock) {
            caches.removeAll { isExpired(it) }
        }
    }

    /**
     * 检查广告是否过期
     */
    private fun isExpired(ad: AdConfig): Boolean {
        return !ad.isValid()
    }


    /**
     * 添加新广告缓存
     * @param ad 要添加的广告
     * @return true表示广告已在缓存中，false表示未加入缓存
     */
    fun addCache(ad: AdConfig): Boolean {
        return synchronized(lock) {
            removeInvalid()
            val currentSize = caches.size
            val capacity = getCapacity()

            // Overflow case: with capacity 1 holding A, adding B gives 1+1 > 1, so {A,B} is sorted
            // and only the first is kept; the result is true only if B sorted ahead of A.
            if (currentSize + 1 > capacity) {
                caches = (caches + ad).sorted().take(capacity).toHashSet()
                return caches.contains(ad)
            }
            // When there is room, this returns HashSet.add's result, which is false if an equal ad
            // is already cached.
            caches.add(ad)
        }
    }

    /**
     * 批量添加新广告到缓存，并返回新增的广告列表
     * @param ads 要添加的广告列表
     * @return 新增的广告列表（不包括已存在在缓存中的广告）
     */
    fun addAllReturningNew(ads: List<AdConfig>): List<AdConfig> = synchronized(lock) { 
        removeInvalid()
        // 保存添加前的原始缓存状态（缓存之前的广告列表）
        val originalCaches = caches.toSet()

        // Counts all incoming ads, including duplicates and ads already cached, so such input can
        // reach the sort-and-trim path even when the merged set would fit.
        if (caches.size + ads.size > getCapacity()) {
            caches = (originalCaches + ads)
                .toList()
                .sorted()
                .take(getCapacity())
                .toHashSet()
        } else {
            caches.addAll(ads)
        }
        
        // The result is the incoming ads that survived trimming and were not cached before,
        // without duplicates, in set iteration order rather than sorted order.
        val updateCaches = caches.toSet() intersect ads.toSet()

        // 返回新增的广告列表（即updateCaches中不在originalCaches中的广告）
        val newAds = mutableListOf<AdConfig>()
        for (ad in updateCaches) {
            if (!originalCaches.contains(ad)) {
                newAds.add(ad)
            }
        }
        newAds
    }

    /**
     * 查询剩余缓存位置数量
     * @return 当前平台还可以添加的广告数量
     */
    fun availableSlots(): Int {
        return synchronized(lock) {
            removeInvalid()
            getCapacity() - caches.size
        }
    }

    /**
     * 检查缓存是否已满
     * @return true表示缓存已满，不能再添加
     */
    fun isFull(): Boolean {
        // Unlike availableSlots, this does not purge expired entries first, so stale ads still
        // count toward fullness.
        return synchronized(lock) { caches.size >= getCapacity() }
    }


    /**
     * Purges invalid entries, then removes and returns the lowest-sorting one; throws
     * NoSuchElementException when no valid entry remains.
     */
    fun takeFirstValid(): AdConfig {
        return synchronized(lock) {
            val newCaches = HashSet<AdConfig>()
            val newList = caches.toList()
            for (item in newList) {
                if (item.isValid()) {
                    newCaches.add(item)
                }
            }
            caches = newCaches
            val configs: AdConfig = caches.sorted().first()!!
            caches.remove(configs)
            configs
        }
    }

    /**
     * Same purge and selection as takeFirstValid, but leaves the chosen entry cached.
     */
    fun peekFirstValid(): AdConfig {
        return synchronized(lock) {
            val newCaches = HashSet<AdConfig>()
            val newList = caches.toList()
            for (item in newList) {
                if (item.isValid()) {
                    newCaches.add(item)
                }
            }
            caches = newCaches
            caches.sorted().first()!!
        }
    }

    protected open fun getCapacity(): Int = capacity

    /**
     * 获取所有广告缓存（清理无效广告后，按排序返回）
     * 若所有广告都已过期，返回空列表
     */
    fun getAll(): List<AdConfig> {
        return synchronized(lock) {
            removeInvalid()
            caches.sorted()
        }
    }

    /**
     * Removes by equality without purging expired entries; returns true if it was present.
     */
    fun removeCache(ad: AdConfig): Boolean {
        return synchronized(lock) {
            caches.remove(ad)
        }
    }

}
