/*
 * Turns a possibly null factory into a no-argument function, calling getAppOpen on every
 * invocation, or returning null without a factory.
 */
package com.galtenor.kxqp.ads.util

import com.galtenor.kxqp.ads.base.AppOpenLoader
import com.galtenor.kxqp.ads.base.BaseFactory

/**
 * 从工厂获取开屏广告加载器，工厂为空时返回 null
 */
internal class AppOpenSupplier(private val mFactory: BaseFactory?) :
    () -> AppOpenLoader? {

    fun getAppOpenAd(): AppOpenLoader? = mFactory?.getAppOpen()

    override fun invoke(): AppOpenLoader? {
        return getAppOpenAd()
    }
}
