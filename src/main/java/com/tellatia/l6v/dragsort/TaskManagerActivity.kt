/*
 * Shows how device memory splits between the system, this app together with the apps it hosts, and
 * what remains, and lists each hosted app's processes with a button to stop it. onResume shows the
 * loading layout and calls refreshTaskList, or, while InitHelper reports the VM is not yet
 * initialised, lets uiHandler poll until it is. refreshTaskList gathers per-uid process data on a
 * worker thread and stores the memory totals in fields. It then, on the UI thread, fills the three
 * summary rows, starts the two-phase progress animation and hands the rows to TaskAdapter. A stop
 * tap collapses the row, passes it to killApp, drops it and refreshes again, and the clearing flag
 * allows one such removal at a time.
 */
package com.tellatia.l6v.dragsort

import android.app.ActivityManager
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.applist.AppLauncher
import app.bi.EventTracker
import app.downloaded.AppListManager as DownloadedAppsRepo
import app.manager.BackTaskInfo
import app.manager.PlatformBridge
import app.manager.ToastHelper
import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.ui.base.BaseActivity
import com.galtenor.kxqp.util.IconLoader
import com.galtenor.kxqp.util.IconLoader.IconRequest
import com.app.main.AppInfoView as TaskItemLayout
import com.galtenor.kxqp.util.InitHelper
import com.galtenor.kxqp.util.PackageUtil
import com.galtenor.kxqp.util.RequestPaths
import java.io.BufferedReader
import java.io.FileNotFoundException
import java.io.FileReader
import java.io.IOException
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlin.concurrent.thread

open class TaskManagerActivity : BaseActivity() {
    private lateinit var progressBar: SegmentedProgressBar
    private lateinit var progressLayout: RelativeLayout
    private var adapter: TaskAdapter? = null
    /**
     * Set when a row's stop button starts a removal and cleared only after the refresh that the
     * removal triggers reaches the UI thread; while it is set, further stop taps just show a
     * loading toast.
     */
    private var clearing = false
    /**
     * The memory fields hold kB-based figures divided by 1024 once more; they are written on the
     * worker thread in refreshTaskList before the UI-thread block that reads them is posted.
     */
    private var currentMemory = 0f
    private var myMemory = 0f
    private var osMemory = 0f
    /**
     * osPercent and myPercent are shares of totalMemory scaled to 0..100; updateMemoryViews sets
     * them and uiHandler reads them to know where each animation phase stops.
     */
    private var osPercent = 0f
    private lateinit var myTaskLayout: TaskItemLayout
    private lateinit var lastTaskLayout: TaskItemLayout
    private lateinit var contentLayout: RelativeLayout
    private lateinit var appContext: Context
    private var myPercent = 0f
    private lateinit var osTaskLayout: TaskItemLayout
    private var platformBridge: PlatformBridge = PlatformBridge.getInstance()
    private lateinit var recyclerView: RecyclerView
    private var totalMemory = 0f

    companion object {
        private const val MSG_CHANGE_PGR1 = 0
        private const val MSG_CHANGE_PGR2 = 1
        private const val MSG_UPDATE_TASKS = 2
    }

    /**
     * Fixed to US symbols so the decimal separator is always a dot; "#0.##" keeps at most two
     * decimals, e.g. 512.456 shows as "512.46" and 3.0 as "3".
     */
    private val memoryFormat = DecimalFormat("#0.##", DecimalFormatSymbols(Locale.US))
    /**
     * Bound to the main looper, so handleMessage may touch progressBar directly; it also carries
     * the retry loop that waits for the VM before listing tasks.
     */
    private val uiHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            // Progress fills in two phases: MSG_CHANGE_PGR2 climbs one step every 10 ms up to
            // myPercent, then hands over to MSG_CHANGE_PGR1, which keeps climbing to osPercent +
            // myPercent.
            val progress = progressBar.progress
            when (msg.what) {
                MSG_CHANGE_PGR1 -> {
                    val next = progress + 1
                    progressBar.progress = next
                    if (next.toFloat() <= osPercent + myPercent) {
                        // Removing before resending leaves at most one pending step of this phase,
                        // so two overlapping chains merge into one.
                        removeMessages(MSG_CHANGE_PGR1)
                        sendEmptyMessageDelayed(MSG_CHANGE_PGR1, 10)
                    }
                }
                MSG_CHANGE_PGR2 -> {
                    val next = progress + 1
                    progressBar.progress = next
                    // With myPercent 10 and osPercent 50, this phase writes 1 through 11 and hands
                    // over on 11 because 11 > 10; phase one then writes 12 through 61 and stops
                    // once 61 exceeds 60.
                    if (next.toFloat() <= myPercent) {
                        removeMessages(MSG_CHANGE_PGR2)
                        sendEmptyMessageDelayed(MSG_CHANGE_PGR2, 10)
                    } else sendEmptyMessageDelayed(MSG_CHANGE_PGR1, 0)
                }
                // Polls every 500 ms until the VM is ready, then lists tasks once; onResume seeds
                // this loop with a 1000 ms delay.
                MSG_UPDATE_TASKS -> if (InitHelper.isVmInited()) {
                    refreshTaskList()
                } else sendEmptyMessageDelayed(MSG_UPDATE_TASKS, 500)
            }
        }
    }

    /**
     * Collapses the row's view from its measured height over 300 ms; only when the animation ends
     * is the app passed to killApp, removed from the adapter and the list and totals reloaded, and
     * that reload is what resets clearing.
     */
    private fun animateItemRemoval(view: View, backTaskInfo: BackTaskInfo) {
        val height = view.measuredHeight
        val itemCollapseAnimation = ItemCollapseAnimation(view, height)
        itemCollapseAnimation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation) {
                killApp(backTaskInfo)
                // adapter is non-null here because the row being animated could only have been
                // bound after refreshTaskList created it.
                adapter!!.items.remove(backTaskInfo)
                adapter!!.notifyDataSetChanged()
                // 刷新内存统计
                refreshTaskList()
            }

            override fun onAnimationRepeat(animation: Animation) {}
            override fun onAnimationStart(animation: Animation) {}
        })
        itemCollapseAnimation.setDuration(300)
        view.startAnimation(itemCollapseAnimation)
    }

    /**
     * Returns MemTotal in kB, or 0 if the file cannot be opened or read; only the first line is
     * read, so MemTotal is expected there.
     */
    private fun readTotalMemory(): Long {
        return try {
            val br = BufferedReader(FileReader("proc/meminfo"), 2048)
            val firstLine = br.use { it.readLine() }!!
            val meminfo = firstLine.substring(firstLine.indexOf("MemTotal:"))
            // Drops every non-digit, e.g. "MemTotal:  3867780 kB" becomes 3867780.
            meminfo.replace("\\D+".toRegex(), "").toLong()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            0L
        } catch (e: IOException) {
            e.printStackTrace()
            0L
        }
    }

    /**
     * This process's Dalvik private dirty size in kB from ActivityManager, divided by 1024.
     */
    private fun getDalvikPrivateMemory(): Float {
        return (getSystemService(ACTIVITY_SERVICE) as ActivityManager)
            .getProcessMemoryInfo(intArrayOf(android.os.Process.myPid()))[0]
            .dalvikPrivateDirty
            .toFloat() / 1024f
    }

    /**
     * Used memory in kB is MemTotal minus availMem, which arrives in bytes and is divided by 1024
     * first; e.g. 4,000,000 kB total with 1,024,000,000 bytes available gives 3,000,000.
     */
    private fun getSystemUsedMemory(): Long {
        val activityManager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memoryInfo)
        return (readTotalMemory() - memoryInfo.availMem.toFloat() / 1024f).toLong()
    }

    /**
     * The lateinit views must be bound here, before onResume touches progressLayout and before
     * refreshTaskList's UI block uses the rows and list.
     */
    private fun initViews() {
        recyclerView = findViewById(R.id.task_content_list)
        recyclerView.layoutManager = LinearLayoutManager(appContext, LinearLayoutManager.VERTICAL, false)
        progressBar = findViewById(R.id.task_progressbar)

        // 初始化控件
        osTaskLayout = findViewById(R.id.os_task_layout)
        myTaskLayout = findViewById(R.id.my_task_layout)
        lastTaskLayout = findViewById(R.id.last_task_layout)

        progressLayout = findViewById(R.id.progress_layout)
        contentLayout = findViewById(R.id.content_layout)

        osTaskLayout.setDrawableName(R.drawable.task_dot_my)
        myTaskLayout.setDrawableName(R.drawable.task_dot_os)
        lastTaskLayout.setDrawableName(R.drawable.task_dot_last)

        // 设置面板文字
        osTaskLayout.setNameText(R.string.task_os_memory)
        myTaskLayout.setNameText(R.string.da_app_name)
        lastTaskLayout.setNameText(R.string.task_last_memory)

        val tvTitle = findViewById<TextView>(R.id.tv_title)
        tvTitle.setText(R.string.task_manager_name)
        val ivBack = findViewById<View>(R.id.iv_back)
        ivBack.setOnClickListener {
            finish()
        }
    }

    private fun killApp(backTaskInfo: BackTaskInfo) {
        platformBridge.notifyPackage(backTaskInfo.uid, backTaskInfo.packageName)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // refreshTaskList and the adapter use appContext, so it is set before initViews and before
        // any onResume.
        appContext = this
        setContentView(R.layout.activity_task_manager)
        initViews()
    }

    override fun onResume() {
        super.onResume()
        // The loading layout is shown on every resume and hidden again only by a refresh that
        // reaches its UI block.
        progressLayout.setVisibility(View.VISIBLE)
        if (InitHelper.isVmInited()) {
            refreshTaskList()
        } else {
            uiHandler.removeMessages(MSG_UPDATE_TASKS)
            uiHandler.sendEmptyMessageDelayed(MSG_UPDATE_TASKS, 1000)
        }
    }

    /**
     * Each call starts a new thread; calls are not serialised, so overlapping refreshes each post
     * their own UI update.
     */
    fun refreshTaskList() {
        thread {
            try {
                val taskArrayList = arrayListOf<BackTaskInfo>()
                val maxUserId = AppLauncher.getUserMax(appContext)
                var usedMemory = 0L
                // A negative maxUserId skips the scan, leaving no rows and usedMemory at 0.
                if (maxUserId >= 0) {
                    // The range is inclusive, so uids 0 through maxUserId are all scanned.
                    for (uid in 0..maxUserId) {
                        val runningAppMemoryInfos = platformBridge.getSparseProcessMaps(uid)
                        "runningAppMemoryInfos.size() = ${runningAppMemoryInfos.size()}, uid = $uid"

                        // 获取运行中应用程序信息
                        for (index in 0 until runningAppMemoryInfos.size()) {
                            val processInfo = runningAppMemoryInfos[runningAppMemoryInfos.keyAt(index)]?:continue

                            val pkgName = processInfo["pkg"].toString()
                            // Processes whose package findAppInGroup does not return are skipped
                            // before their pss is added, so their memory stays inside osMemory
                            // rather than myMemory.
                            val item = DownloadedAppsRepo.getInstance(appContext).findAppInGroup(uid,pkgName,false)?:continue
                            val pss = processInfo["pss"].toString()
                            usedMemory += pss.toLong()
                            // Rows are merged by package name and uid. A second process of a
                            // package in the same uid adds its pss to the existing row.
                            val existingTask = taskArrayList.find { it.packageName == pkgName && it.uid == uid }
                            if (existingTask != null) {
                                existingTask.memorySize += pss.toFloat() / 1024

                            } else {
                                val taskInfo = BackTaskInfo().apply {
                                    this.uid = uid
                                    this.appIcon = item.appIcon
                                    this.packageName = pkgName
                                    this.memorySize = pss.toFloat() / 1024
                                    this.appName = item.appName
                                    this.iconPath = item.iconPathValue
                                }
                                taskArrayList.add(taskInfo)
                            }
                        }
                    }
                }
                // With MemTotal at 4,000,000 kB, totalMemory is 3906.25. myMemory adds the summed
                // pss divided by 1024 to this process's Dalvik figure, and osMemory is the
                // system's used kB less that pss sum, divided by 1024.
                totalMemory = readTotalMemory() / 1024f
                currentMemory = getDalvikPrivateMemory()
                myMemory = currentMemory + usedMemory.toFloat() / 1024f
                osMemory = (getSystemUsedMemory() - usedMemory).toFloat() / 1024f
                // The list and totals are applied on the UI thread; the first refresh creates
                // TaskAdapter, and later ones replace its items.
                runOnUiThread {
                    "refresh: runOnUiThread taskArrayList.size() = ${taskArrayList.size}"
                    updateMemoryViews()
                    if (adapter != null) {
                        adapter!!.setItems(taskArrayList)
                        adapter!!.notifyDataSetChanged()
                    } else {
                        adapter = TaskAdapter().apply { setItems(taskArrayList) }
                        recyclerView.adapter = adapter
                    }
                    progressLayout.visibility = View.GONE
                    contentLayout.visibility = View.VISIBLE
                    // Resetting here, on the UI thread, ends a removal started from a row button.
                    clearing = false
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Must run on the UI thread. The last row shows totalMemory - osMemory - myMemory, e.g.
     * 3906.25 - 2000 - 400 = 1506.25. When totalMemory is 0, float division gives infinite or NaN
     * percentages.
     */
    private fun updateMemoryViews() {
        progressBar.progress = 0
        osTaskLayout.setMemoryText("" + memoryFormat.format(osMemory.toDouble()))
        myTaskLayout.setMemoryText("" + memoryFormat.format(myMemory.toDouble()))
        lastTaskLayout.setMemoryText("" + memoryFormat.format((totalMemory - osMemory - myMemory).toDouble()))
        osPercent = osMemory / totalMemory * 100.0f
        myPercent = myMemory / totalMemory * 100.0f
        progressBar.setMyMemory(myPercent)
        // Restarts the two-phase fill from 0 that uiHandler drives.
        uiHandler.sendEmptyMessage(MSG_CHANGE_PGR2)
    }

    /**
     * Position 0 is always this app's own row, and rows 1..n map to items[position - 1], so
     * getItemCount is one more than the number of items.
     */
    inner class TaskAdapter : RecyclerView.Adapter<TaskViewHolder>() {
        val items = mutableListOf<BackTaskInfo>()

        override fun getItemCount() = items.size + 1
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TaskViewHolder {
            val view = LayoutInflater.from(appContext).inflate(R.layout.task_list_item, parent, false)
            return TaskViewHolder(view)
        }

        override fun onBindViewHolder(itemViewHolder: TaskViewHolder, position: Int) {
            itemViewHolder.itemView.visibility = View.VISIBLE
            if (position == 0) {
                val taskIcon = itemViewHolder.gameIcon
                val drawable = PackageUtil.getAppIcon(appContext)
                taskIcon.setImageDrawable(drawable)
                itemViewHolder.gameName.text = PackageUtil.getAppLabel(appContext)
                // The host row shows currentMemory only, not myMemory, and hides the stop button
                // because it has no BackTaskInfo.
                itemViewHolder.memoryText.text = memoryFormat.format(currentMemory.toDouble()) + " M"
                itemViewHolder.gameButton.visibility = View.GONE
                return
            }

            val index = position - 1
            if (index < items.size) {
                val backTaskInfo = items[index]
                IconLoader.showIcon(appContext,ItemInfoSource(backTaskInfo,itemViewHolder))
                itemViewHolder.gameButton.visibility = View.VISIBLE
                itemViewHolder.memoryText.text = memoryFormat.format(backTaskInfo.memorySize.toDouble()) + " M"
                // A uid above 0 appends uid + 1 to the name, so uid 2 reads "Name 3"; uid 0 shows
                // the bare name.
                val appName = if (backTaskInfo.uid > 0) "" + backTaskInfo.appName + " " + (1+backTaskInfo.uid) else "" + backTaskInfo.appName
                itemViewHolder.gameName.text = appName
                // The listener is set again on every bind with this holder and backTaskInfo, so a
                // recycled view acts on the row it currently shows.
                itemViewHolder.gameButton.setOnClickListener { view: View? ->
                    if (!clearing) {
                        clearing = true
                        animateItemRemoval(itemViewHolder.itemView, backTaskInfo)
                        EventTracker.trackEventWith("da_click_memory_clear") { mapOf("package_name" to backTaskInfo.packageName, "clone_name" to backTaskInfo.appName, "zone" to backTaskInfo.uid) }
                    } else {
                        ToastHelper.showToastResId(appContext, R.string.loading)
                    }
                }
            }
        }

        /**
         * Copies the worker's list into the adapter's own list, so the removal in
         * animateItemRemoval changes only items.
         */
        fun setItems(taskList: ArrayList<BackTaskInfo>) {
            items.clear()
            items.addAll(taskList)
        }
    }
    /**
     * Adapts a task row for IconLoader: the icon path and package come from the BackTaskInfo, the
     * target is the holder's icon view, and the key comes from RequestPaths for this request.
     */
    private class ItemInfoSource(private val info: BackTaskInfo, private val holder: TaskViewHolder) : IconRequest {
        override fun getPathKey(): String = RequestPaths.getPathOrEmpty(this)
        override fun getTargetView(): ImageView = holder.gameIcon
        override fun getPath(): String = info.iconPath
        override fun getPackageName(): String = info.packageName
    }
    /**
     * Looks up the four row views once per inflated task_list_item; the same holder serves both
     * the host row and the task rows.
     */
    class TaskViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val gameIcon: ImageView = view.findViewById(R.id.task_game_iv)
        val gameButton: Button = view.findViewById(R.id.task_game_btn)
        val gameName: TextView = view.findViewById(R.id.task_game_tv)
        val memoryText: TextView = view.findViewById(R.id.task_memory_tv)
    }
}
