package ads

import ads.admob.AdMobProvider
import android.content.Context
import android.os.Looper
import ads.max.AppLovinAdapter
import com.galtenor.kxqp.datastore.DataStore
import com.galtenor.app.util.ThreadUtil
import factory.AdFactory
import group.Group1Factory
import ads2.AdProvider
import sparse.SparseAdFactory

/**
 * Selects the right [AdFactory] implementation for the active ad platform.
 */
object AdFactorySelector {

  /**
   * @param type ad platform code
   * @return [AdFactory], or `null` if no factory exists for that platform
   */
  fun getFactoryByType(type: Int?): AdFactory? {
    // The message is built but not logged.
    StringBuilder().append("getFactoryByType: ").append(type)
    // Codes 58, 105 and 106 have unit ids in AdUnitIds but no case here, so they get null.
    return when (type) {
      102 -> Group1Factory.getInstance()
      104 -> AppLovinAdapter.getInstance()
      107 -> SparseAdFactory.getInstance()
      9 -> {
        // Code 9 yields no factory while AdMob is disabled in DataStore.
        if (DataStore.isAdMobEnabled()) AdMobProvider.getInstance() else null
      }
      9999 -> AdProvider.getInstance()
      else -> null
    }
  }

  /**
   * Runs [callback] once [factory] is initialized. If it already is,
   * [callback] runs at once; when called on the main thread, the rest is
   * handed to a background thread, otherwise it runs on the current one.
   */
  fun ensureReadyOnMain(context: Context, factory: AdFactory, callback: () -> Unit) {
    // Fast path: an initialized factory runs the callback on the calling thread with no thread
    // hop.
    if (factory.isInitialized()) {
      callback.invoke()
      return
    }
    if (Looper.getMainLooper() == Looper.myLooper()) {
      // The callback then runs wherever initialize's completion runs, not necessarily on the main
      // thread.
      ThreadUtil.runInBackground { ensureReady(context, factory, callback) }
    } else {
      ensureReady(context, factory, callback)
    }
  }

  /** Runs [callback] at once if [factory] is initialized, else after it has initialized. */
  fun ensureReady(context: Context, factory: AdFactory, callback: () -> Unit) {
    // Checked again because this may run later on a background thread, after another caller
    // finished initializing.
    if (factory.isInitialized()) {
      callback.invoke()
      return
    }
    factory.initialize(context) { runCallback(callback) }
  }

  private fun runCallback(callback: () -> Unit) {
    callback.invoke()
  }
}
