/*
 * Keeps a small set of ad cache entries in a list guarded by one lock and hands out loaded entries
 * in any order. Callers add entries with addCache, take one with acquireLoaded, and prune finished
 * entries with removeCompleted. Capacity is three unless a subclass overrides getCapacity.
 */
package com.galtenor.kxqp.ads.util

import com.galtenor.kxqp.ads.base.TimedAd

/**
 * 广告位缓存池
 *
 * 维护多份广告缓存，不限制使用次序
 *
 * @property caches 缓存列表
 * @property capacity 缓存容量
 *
 * @property removeCompleted 移除已经达到完成状态的缓存
 * @property acquireLoaded 请求一个加载成功的可使用的广告缓存
 * @property addCache 添加一个加载结果缓存
 *
 */
abstract class AdCachePool<T : TimedAd> {
    private val caches = ArrayList<T>()
    private val lock = Any()

    private val capacity: Int = 3
    open fun getCapacity(): Int {
        return capacity
    }

    fun isFull(): Boolean {
        return caches.size >= getCapacity()
    }

    fun removeCompleted() {
        synchronized(lock) {
            val iterator = caches.iterator()
            while (iterator.hasNext()) {
                if (iterator.next().state.isComplete()) {
                    iterator.remove()
                }
            }
        }
    }

    open fun acquireLoaded(): T? {
        synchronized(lock) {
            // The entry found is switched from LOADED to USING inside the lock, so a second caller
            // cannot receive it.
            val cache = caches.firstOrNull { it.state == AdCacheState.LOADED }
            cache?.state = AdCacheState.USING
            return cache
        }
    }



    fun addCache(cache: T) {
        synchronized(lock) {
            // When the pool is full, the entry is dropped without notice.
            if (!isFull()) caches.add(cache)
        }
    }

}
