/*
 * Lists installed apps and lets the user add one to the virtual space, then refreshes the list.
 * onCreate builds the views, loads the app list through AddDataBuildUtil, filters it with
 * filterAdd and binds it, then listens for a refresh broadcast. Tapping an app runs two
 * confirmation checks and then addApp, which copies and registers the package on an IO thread
 * while holding a wake lock. When that work ends it posts MSG_UPDATE_DATA to the main-thread
 * handler. The handler reloads the list, closes the add animation and, on success, broadcasts that
 * the query is done.
 */
package com.galtenor.kxqp.platforms

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.PowerManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galtenor.kxqp.PlatSdk
import com.galtenor.kxqp.main.R
import com.galtenor.kxqp.ui.base.BaseActivity
import com.galtenor.kxqp.ui.view.IndexView
import com.galtenor.kxqp.util.AddDataBuildUtil
import com.galtenor.kxqp.util.AddPathRecordUtil
import com.galtenor.kxqp.util.AppUtil
import com.galtenor.kxqp.util.CommonUtil
import com.galtenor.kxqp.util.GAUtil
import com.galtenor.kxqp.util.InnerAppUtil
import com.galtenor.kxqp.util.LogUtil
import com.galtenor.kxqp.util.ObbUtil
import com.galtenor.kxqp.util.ResourceUtilUser
import com.galtenor.kxqp.util.SupportDialogUtil
import com.galtenor.kxqp.util.ThreadPool
import com.plugin.core.AppListManager
import com.plugin.core.GameSdkManager
import com.plugin.core.helper.AnimView
import com.plugin.core.helper.AppStartManager
import com.plugin.core.helper.ProgressDialogManager
import com.plugin.core.helper.RecommendAppInfo
import com.app.main.ToastUtil
import com.plugin.core.helper.VirtualSpaceManager
import extension.registerReceiverNotExport

/**
 * Screen for adding installed apps into the virtual space; mAnimView and mWakeLock are written
 * from the IO thread in addApp and read again on the main thread.
 */
class AddPrivGameActivity : BaseActivity() {

    private lateinit var mRv: RecyclerView
    private lateinit var mAdapter: AddListAdapter
    private lateinit var mIndexView: IndexView
    private lateinit var mViewNoApk: View
    private lateinit var mListLayout: View
    private lateinit var mContext: Context
    private lateinit var mAnimView: AnimView
    /**
     * Shared AppListManager instance; it is given this activity as context in onCreate before
     * filterAdd or addApp use it.
     */
    private lateinit var mVm: AppListManager
    /**
     * Stays null when a cached list already exists, because the loading dialog is only created on
     * the first uncached load.
     */
    private var mProgressDialog: Dialog? = null
    private var mWakeLock: PowerManager.WakeLock? = null

    /**
     * 处理消息队列
     */
    private val mHandler = object : Handler(Looper.getMainLooper()) {
        // Runs on the main looper, so list and animation updates posted from the IO thread in
        // addApp touch views safely.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == MSG_UPDATE_DATA) {
                updateData()
                // mAnimView is only assigned in addApp, and only addApp posts this message, so the
                // animation exists by the time this line runs.
                mAnimView.finishAnim()
                // arg1 is 1 only when makeAppCacheNew reported success; the failure and exception
                // paths leave it at 0, so no done broadcast is sent.
                if (msg.arg1 == 1) {
                    val intent = Intent(packageName + ".action.dlist")
                    intent.putExtra("type", AppListManager.RESULT_TYPE_QUERY_DONE)
                    intent.setPackage(packageName)
                    sendBroadcast(intent)
                }
            }
        }
    }

    /**应用全局 状态接收广播*/
    private val mAppStateReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            // The constant is the when subject and the received action is the branch value, so
            // this is a plain equality check: any other action is ignored.
            when (packageName + ".add_game_update_view") {
                action -> {
                    updateData()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        LogUtil.d(TAG, "onCreate: ")
        setContentView(R.layout.add_game_main)
        mContext = this
        mVm = AppListManager.getInstance()
        mVm.setContext(mContext)
        initView()
        initData()
        // Registered after initData, so a refresh broadcast can only arrive once mAdapter has been
        // assigned.
        registerAppStateReceiver()
    }

    //注册应用广播状态 接收者
    private fun registerAppStateReceiver(){
        //app通用状态相关的广播
        val filterApp = IntentFilter()
        filterApp.addAction(mContext.packageName + ".add_game_update_view")
        registerReceiverNotExport(this,mAppStateReceiver, filterApp)
    }

    private fun initData() {
        // Click callback; addApp runs only if the double-click guard, the launch-intent check and
        // both nested check callbacks all let it through.
        mAdapter = AddListAdapter(mContext, { app ->
            if (CommonUtil.isFastDoubleClick()) {
                return@AddListAdapter
            }
            // An app with no launch intent is treated as uninstalled and gets a toast instead of
            // being added.
            if (!AppUtil.hasLaunchIntent(mContext, app.packageName)) {
                ToastUtil.showToast(mContext, R.string.uninstall)
                return@AddListAdapter
            }
            //点击直接安装到虚拟机里，
            AppStartManager.mCurrUiFlag = 4
            SupportDialogUtil.checkShowAddSupportDialog(mContext, app.packageName) {
                //检测所选apk是否支持当前虚拟机版本
                AppStartManager.getInstance().checkCanStartOrInstallApp(mContext, app.packageName) {
                    addApp(app)
                }
            }
        })
        //还未读取列表 显示准备dialog
        if (!AddDataBuildUtil.hasCache()) {
            mProgressDialog = ProgressDialogManager.getInstance().showProgressDialog(mContext, mContext.getString(R.string.loading), false)
            CommonUtil.showDialog(mProgressDialog)
        }
        // The callback may arrive off the main thread, so all adapter and view work is moved to
        // the main thread.
        AddDataBuildUtil.getAppInfoList(mContext) {
            //主线程里更新adapter
            ThreadPool.main {
                CommonUtil.dismissDialog(mProgressDialog)
                mAdapter.updateData(filterAdd(it))
                // The first result attaches the adapter to the RecyclerView; later results only
                // notify the adapter that its data changed.
                if (mRv.adapter == null) {
                    mRv.adapter = mAdapter
                } else {
                    mAdapter.notifyDataSetChanged()
                }
                checkAppListNotEmpty()
            }
        }
    }

    //检测app列表是否为空
    private fun checkAppListNotEmpty(){
        // Zero items shows the empty-state layout and hides both the list and the letter index;
        // otherwise the reverse.
        if (mAdapter.itemCount == 0) {
            mViewNoApk.visibility = View.VISIBLE
            mListLayout.visibility = View.GONE
            mIndexView.visibility = View.GONE
        } else {
            mViewNoApk.visibility = View.GONE
            mListLayout.visibility = View.VISIBLE
            mIndexView.visibility = View.VISIBLE
        }
    }

    /**
     * Same reload as initData but without the progress dialog, because the list has already been
     * read once.
     */
    private fun updateData() {
        LogUtil.d(TAG, "updateData: ")
        //已经读取过列表 不再显示progress dialog
        AddDataBuildUtil.getAppInfoList(mContext) {
            ThreadPool.main {
                mAdapter.updateData(filterAdd(it))
                if (mRv.adapter == null) {
                    mRv.adapter = mAdapter
                } else {
                    mAdapter.notifyDataSetChanged()
                }
                checkAppListNotEmpty()
            }
        }
    }

    /**
     * 筛选不需要在 添加列表中的应用
     * @return 过滤后的列表
     */
    private fun filterAdd(p0: MutableList<RecommendAppInfo>): MutableList<RecommendAppInfo> {
        // Removes blacklisted packages, config-limited packages (only while GP download is on) and
        // packages already provided as some app's gameLib. For example, with three apps where one
        // is blacklisted and one matches a gameLib, only one app remains.
        val allProviderApps = mVm.getAllProviderApps(false)
        val useGpDownload = ObbUtil.checkUseGPDownload(mContext)
        return p0.filter { !AppUtil.inBlackList(mContext, it.packageName) }.filter {
            //当GP判断没有开启的时候，恢复到原来的逻辑
            if (useGpDownload) !ObbUtil.configLimit(mContext, it.packageName) else true
        }.filter { app -> allProviderApps.none { it.gameLib == app.packageName } }.toMutableList()
    }

    override fun onResume() {
        super.onResume()
        LogUtil.d(TAG, "onResume: ")
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        unregisterReceiver(mAppStateReceiver)
    }

    private fun initView() {
        val title = findViewById<TextView>(R.id.tv_title)
        title.setText(R.string.priv_add_to_sz)
        val back = findViewById<ImageView>(R.id.iv_back).apply {
            setImageResource(R.drawable.button_back)
            setOnClickListener {
                finishAnimal()
            }
        }
        val noAppTv = findViewById<TextView>(R.id.add_game_no_apk_text).apply {
            setText(R.string.no_installed_app)
        }
        mViewNoApk = findViewById(R.id.add_game_no_apk_layout)
        mListLayout = findViewById(R.id.add_game_list_layout)
        mRv = findViewById<RecyclerView>(R.id.add_game_rv).apply {
            layoutManager = LinearLayoutManager(mContext, RecyclerView.VERTICAL, false)
        }

        // Looked up as nullable, so the letter callbacks check for null before showing or hiding
        // the overlay letter.
        val tvLetter = findViewById<TextView?>(R.id.tv_letter)
        mIndexView = findViewById(R.id.index_view)
        mIndexView.setTextColor(ResourceUtilUser.getColor(mContext, R.color.text_color_white))
        mIndexView.setListener(object : IndexView.IndexChangeListener {
            override fun onLetterChanged(s: String, position: Int) {
                LogUtil.d(TAG, "onLetterChanged: s:$s position:$position")
                if (null != tvLetter) {
                    tvLetter.visibility = View.VISIBLE
                    tvLetter.text = s
                }
                //index 返回到顶部
                if (position == 0) {
                    mRv.scrollToPosition(0)
                    return
                }
                val index = mAdapter.getPositionForSection(s)
                LogUtil.d(TAG, "onLetterChanged: index:$index")
                // A negative section position leaves the list where it is; otherwise the matching
                // row is scrolled to the very top with zero offset.
                if (index >= 0) {
                    val layoutManager = mRv.layoutManager as LinearLayoutManager?
                    layoutManager?.scrollToPositionWithOffset(index, 0)
                }
            }

            override fun onTouchUp() {
                if (null != tvLetter) {
                    tvLetter.visibility = View.GONE
                }
            }
        })
    }

    private fun finishAnimal() {
        finish()
        //流畅退出动画
        overridePendingTransition(0, com.galtenor.kxqp.main.R.anim.zoom_out)
    }

    /**
     * 添加游戏
     * @param p0   appInfo信息
     */
    private fun addApp(p0: RecommendAppInfo) {
        val pkgName = p0.packageName
        // The add animation starts on the caller's main thread before the IO work begins; the
        // handler ends it later.
        mAnimView = AnimView().apply {
            showDialog(mContext, pkgName)
        }
        // Copying and registering run off the main thread; results come back only through
        // mHandler.
        ThreadPool.io {
            try {
                //获取唤醒锁，在开始执行添加游戏前，及时获取唤醒锁，防止添加过程中息屏
                val powerManager = mContext.getSystemService(Context.POWER_SERVICE) as PowerManager
                // Any lock left from an earlier add is released first, so two adds in a row do not
                // leave the first lock held.
                if (mWakeLock != null) {
                    mWakeLock!!.release()
                    mWakeLock = null
                }
                mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK or 0x20000000, "AddPrivGameActivity")
                mWakeLock!!.acquire()

                // This save path is computed once and passed both to makeAppCacheNew and to the
                // app-list entry, so both refer to the same location.
                val apkSaveDic = InnerAppUtil.getNewApkSavePath(mContext, pkgName)
                val success = InnerAppUtil.copyApp(mContext, pkgName)
                LogUtil.d(TAG, "addApp copy success = $success")

                AddPathRecordUtil.setPath(4)
                AddPathRecordUtil.setAddPkg(pkgName)
                GAUtil.trackEvent(mContext, "add_app", mutableMapOf("package_name" to pkgName,
                        "add_space" to 0, "add_type" to 3))
                // Only a true result updates the app list file and the game SDK state; a false
                // result still releases the lock and refreshes the list.
                val addSus = PlatSdk.getInstance().makeAppCacheNew(mContext, 0, pkgName, apkSaveDic, true, true, true, true)
                if (addSus) {
                    //当app列表中存在时，先移除
                    if (mVm.existsInAppList(pkgName, -1, 0)) {
                        mVm.removeFromAppListFile(pkgName, false)
                    }
                    mVm.addToAppListFile(p0.toGameDetailForVm(apkSaveDic), false)

                    //检查并导入登录SDK
                    GameSdkManager.getIntance().checkAndImportLoginSdk(mContext, 0, pkgName)
                    GameSdkManager.getIntance().addGame(mContext, 0)
                }
                if (mWakeLock != null) {
                    mWakeLock!!.release()
                    mWakeLock = null
                }
                // Dropping any pending refresh first means several quick adds produce a single
                // refresh, 500 ms after the latest one.
                mHandler.removeMessages(MSG_UPDATE_DATA)
                val obtainMessage = mHandler.obtainMessage(MSG_UPDATE_DATA)
                obtainMessage.arg1 = if (addSus) 1 else 0
                mHandler.sendMessageDelayed(obtainMessage, 500)

                // After a successful add of this one package, a connectivity-change broadcast is
                // forwarded into the virtual space, addressed to that package alone.
                if (addSus && "com.tencent.mm" == pkgName) {
                    val pkgs = ArrayList<String>()
                    val intent = Intent("android.net.conn.CONNECTIVITY_CHANGE")
                    pkgs.add("com.tencent.mm")
                    VirtualSpaceManager.getInstance().forwardBroadcast(intent, pkgs)
                }
                // The recommend-list refresh is sent whenever the package is in the recommend set,
                // whether or not the add succeeded.
                if (AppShortcutGridAdapter.isRecommendContain(pkgName)) {
                    mContext.sendBroadcast(Intent(mContext.packageName + ".action.refresh.recommend").apply {
                        setPackage(mContext.packageName)
                    })
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // On an exception the lock may never have been acquired, so it is released only if
                // it is still held.
                if (mWakeLock != null) {
                    if (mWakeLock!!.isHeld) mWakeLock!!.release()
                    mWakeLock = null
                }
                // The failure path still schedules a refresh so the animation closes and the list
                // reloads; arg1 stays 0.
                mHandler.removeMessages(MSG_UPDATE_DATA)
                val obtainMessage = mHandler.obtainMessage(MSG_UPDATE_DATA)
                mHandler.sendMessageDelayed(obtainMessage, 500)
            }
        }
    }

    companion object {
        private const val TAG = "AddPrivGameActivity"

        //init 更新view,数据
        const val ACTION_INIT_FINISH = "com.galtenor.kxqp.action.init.finish"
        //缓存游戏更新 view 数据
        const val ACTION_UPDATE_CACHE_APP = "com.galtenor.kxqp.action.update.cache_app"
        /**
         * Single message code, used both by the success path and by the exception path in addApp.
         */
        private const val MSG_UPDATE_DATA = 1
    }
}
