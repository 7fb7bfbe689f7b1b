/*
 * Maps an ad network type code to its factory and runs that factory's one-time initialization.
 * When called from the main thread, the work moves to an IO task. initInThread picks the thread
 * and then calls init. If hasInit is already set, init skips the factory's own init but still
 * signals the callback.
 */
package com.galtenor.kxqp.ads.util

import android.content.Context
import android.os.Looper
import android.util.Log
import com.galtenor.kxqp.ads.admob.AdMobFactory
import com.galtenor.kxqp.ads.applovin.AppLovinFactory
import com.galtenor.kxqp.ads.base.BaseFactory
import com.galtenor.kxqp.ads.callback.FinishCallback
import com.galtenor.kxqp.ads.smaato.SmaatoFactory
import com.galtenor.kxqp.util.AsyncExecutor
import com.galtenor.kxqp.util.GdprConsentUtil
import com.quareren.ui.GlobalConfig

/**
 * 各个广告平台，初始化的能力+回调。
 */
object InitFactory {
    private const val TAG = "InitFactory"

    fun getFactoryByType(type: Int?): BaseFactory? {
        Log.d(TAG, "getFactoryByType: $type")
        var factory: BaseFactory? = null
        // A null or unmatched type falls through and returns null. Type 9 yields the AdMob factory
        // only once GDPR consent is handled; otherwise it also returns null.
        if (type != null && type == 67) {
            factory = AppLovinFactory.getInstance()
        } else if (type != null && type == 58) {
            factory = SmaatoFactory.getInstance()
        } else if (type != null && type == 9) {
            if (GdprConsentUtil.instance.isConsentHandled(GlobalConfig.getApplication())) {
                factory = AdMobFactory.getInstance()
            }
        }
        return factory
    }

    fun initInThread(context: Context, factory: BaseFactory, callback: FinishCallback? = null) {
        //主线程那么出发一个异步线程去初始化参数并初始化。否则直接初始化。
        if (Looper.getMainLooper() == Looper.myLooper()) {
            AsyncExecutor.executeIo {
                init(context, factory, callback)
            }
        } else {
            init(context, factory, callback)
        }
    }

    fun init(context: Context, factory: BaseFactory, callback: FinishCallback? = null) {
        // An already initialized factory finishes at once, so repeated calls still get their
        // callback.
        if (factory.hasInit) {
            callback?.onFinish()
            return
        }
        factory.init(context) { callback?.onFinish() }
    }
}
