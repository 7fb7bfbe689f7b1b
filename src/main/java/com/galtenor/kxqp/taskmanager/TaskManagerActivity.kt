/*
 * Shows a task-manager screen that lists this app's internal packages now running, with their
 * memory use, plus a bar split into OS memory, this app's memory and the remainder. onResume calls
 * refreshTaskList at once when NetworkChecker reports a connection; otherwise handler message 2
 * re-checks until it does. refreshTaskList runs loadTaskList on a worker thread, which gathers
 * per-package memory and totals into the activity's fields. It then posts updateList to the UI
 * thread to fill the adapter and start the bar animation. A row's button sets the clearing flag,
 * animates the row away, force-stops the package and reloads; the next updateList clears the flag.
 */
package com.galtenor.kxqp.taskmanager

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
import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.ui.base.BaseActivity
import com.galtenor.kxqp.util.AppInfoLookup
import com.galtenor.kxqp.util.IconLoader
import com.galtenor.kxqp.util.NetworkChecker
import analytics.AnalyticsTracker
import user.UserUtils
import core.AppMemoryManager
import core.TaskInfo
import core.ToastUtils
import data.AppDataStore
import java.io.BufferedReader
import java.io.FileNotFoundException
import java.io.FileReader
import java.io.IOException
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlin.concurrent.thread

class TaskManagerActivity : BaseActivity() {
    companion object {

    }

    /**
     * Set to the activity itself in onCreate and read by the adapter and by the worker thread in
     * loadTaskList.
     */
    private lateinit var context: Context
    private lateinit var progressBar: MemoryProgressBar
    private lateinit var osTaskLayout: TaskItemLayout
    private lateinit var taskLayout: TaskItemLayout
    private lateinit var lastTaskLayout: TaskItemLayout
    private lateinit var progressLayout: RelativeLayout
    private lateinit var contentLayout: RelativeLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: TaskAdapter

    /**
     * True from a row click until the next updateList finishes; while set, further clicks only
     * show a loading toast, so one stop-and-reload runs at a time.
     */
    private var clearing = false
    /**
     * Memory figures in megabytes, written by loadTaskList on the worker thread and read on the UI
     * thread after runOnUiThread.
     */
    private var dalvikMemory = 0f
    /**
     * Percentages of totalMemory set in updateMemoryViews; the handler compares the bar's progress
     * against them to know when to stop stepping.
     */
    private var osPercent = 0f
    private var myPercent = 0f
    private var totalMemory = 0f
    private var myMemory = 0f
    private var osMemory = 0f

    private val appManager = AppMemoryManager.getInstance()
    private val decimalFormat = DecimalFormat("#0.##", DecimalFormatSymbols(Locale.US))
    /**
     * Message 1 steps the bar up by one every 10 ms through myPercent, then hands off to message
     * 0, which keeps stepping through osPercent + myPercent. With myPercent 12.5 and osPercent 40,
     * message 1 stops after setting 13 and message 0 stops after setting 53. removeMessages before
     * each resend keeps at most one pending message of that kind. Message 2 re-checks the network
     * every 500 ms and reloads once connected.
     */
    private val uiHandler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            val progress = progressBar.progress
            when (msg.what) {
                0 -> {
                    progressBar.progress = progress + 1
                    val sumPercent = osPercent + myPercent
                    if (progress + 1 <= sumPercent) {
                        this.removeMessages(0)
                        this.sendEmptyMessageDelayed(0, 10)
                    }
                }
                1 -> {
                    progressBar.progress = progress + 1
                    val percent = myPercent
                    if (progress + 1 <= percent) {
                        this.removeMessages(1)
                        this.sendEmptyMessageDelayed(1, 10)
                    } else {
                        this.sendEmptyMessageDelayed(0, 0)
                    }
                }
                2 -> {
                    if (NetworkChecker.isConnected()) {
                        refreshTaskList()
                    } else {
                        this.sendEmptyMessageDelayed(2, 500)
                    }
                }
            }
        }
    }

    /**
     * Row 0 is always this app itself, showing dalvikMemory with its button hidden; row n for n ≥
     * 1 shows items[n - 1].
     */
    inner class TaskAdapter : RecyclerView.Adapter<TaskViewHolder>() {
        val items: MutableList<TaskInfo> = ArrayList()
        override fun onBindViewHolder(holder: TaskViewHolder, position: Int) {
            if (position == 0) {
                holder.icon.setImageDrawable(AppInfoLookup.getAppIcon(context))
                holder.nameText.setText(AppInfoLookup.getAppName(context))
                holder.memoryText.text = "${decimalFormat.format(dalvikMemory)} M"
                holder.button.visibility = View.GONE
            } else {
                // The bounds check leaves a row unbound if items shrank before the RecyclerView
                // asked for it.
                val i = position - 1
                if (i < items.size) {
                    val info = items[i]
                    IconLoader.load(context, object : IconLoader.Callback {
                        override fun getPackageName(): String {
                            return info.packageName
                        }

                        override fun getPath(): String? {
                            return info.path
                        }

                        override fun getIconView(): ImageView {
                            return holder.icon
                        }

                    })
                    holder.button.visibility = View.VISIBLE
                    holder.memoryText.text = "${decimalFormat.format(info.memory)} M"
                    // Zones above 0 are shown one higher as a suffix: zone 2 displays as "name 3"
                    // and zone 0 has no suffix. Only the local copy is incremented, so info.zone
                    // is unchanged.
                    var zone = info.zone
                    holder.nameText.text =
                        info.cloneName +
                            if (zone > 0) {
                                zone ++
                                " ${zone}"
                            } else {
                                ""
                            }
                    // The listener is replaced on every bind, so a recycled holder always acts on
                    // the TaskInfo it currently shows.
                    holder.button.setOnClickListener {
                        onItemClick(holder, info)
                    }
                }
            }
        }

        private fun onItemClick(holder: TaskViewHolder, info: TaskInfo) {
            // The flag is set before the animation starts, so a second tap during the 300 ms
            // animation or the reload is rejected.
            if (!clearing) {
                clearing = true
                animateItemRemoval(holder.itemView, info)
                // 埋点
                AnalyticsTracker.report("da_click_memory_clear") { buildEventParams(info) }
            } else {
                ToastUtils.show(context, R.string.loading)
            }
        }

        private fun buildEventParams(info: TaskInfo): Map<String, Any> {
            return mapOf(
                "package_name" to info.packageName,
                "clone_name" to info.cloneName,
                "zone" to info.zone
            )
        }

        override fun getItemCount(): Int {
            // One extra row for the header entry that describes this app.
            return items.size + 1
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TaskViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.task_list_item, parent, false)
            return TaskViewHolder(view)
        }
        /**
         * Copies into the adapter's own list; callers must call notifyDataSetChanged or set the
         * adapter afterwards.
         */
        fun setItems(dataList: ArrayList<TaskInfo>) {
            this.items.clear()
            this.items.addAll(dataList)
        }
    }

    class TaskViewHolder(view: View): RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.task_game_iv)
        val button: Button = view.findViewById(R.id.task_game_btn)
        val nameText: TextView = view.findViewById(R.id.task_game_tv)
        val memoryText: TextView = view.findViewById(R.id.task_memory_tv)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        context = this
        setContentView(R.layout.activity_task_manager)
        initViews()
    }

    private fun initViews() {
        recyclerView = findViewById(R.id.task_content_list)
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        progressBar = findViewById(R.id.task_progressbar)
        osTaskLayout = findViewById(R.id.os_task_layout)
        taskLayout = findViewById(R.id.my_task_layout)
        lastTaskLayout = findViewById(R.id.last_task_layout)
        progressLayout = findViewById(R.id.progress_layout)
        contentLayout = findViewById(R.id.content_layout)

        osTaskLayout.setDrawableName(R.drawable.task_dot_my)
        taskLayout.setDrawableName(R.drawable.task_dot_os)
        lastTaskLayout.setDrawableName(R.drawable.task_dot_last)
        osTaskLayout.setNameText(R.string.task_os_memory)
        taskLayout.setNameText(R.string.da_app_name)
        lastTaskLayout.setNameText(R.string.task_last_memory)

        findViewById<TextView>(R.id.tv_title).setText(R.string.task_manager_name)
        findViewById<View>(R.id.iv_back).setOnClickListener{ onBackClick(it) }
    }

    private fun onBackClick(view: View){
        finish()
    }

    /**
     * Each time the screen resumes, the progress overlay is shown again and the list is reloaded.
     * Without a connection, the first re-check is scheduled after 1 s; later checks run every 500
     * ms from message 2.
     */
    override fun onResume() {
        super.onResume()
        progressLayout.visibility = View.VISIBLE
        if (NetworkChecker.isConnected()) {
            refreshTaskList()
        } else {
            uiHandler.removeMessages(2)
            uiHandler.sendEmptyMessageDelayed(2, 1000)
        }
    }

    override fun onDestroy() {
        // Dropping pending animation and network-poll messages keeps them from touching views
        // after the activity is gone.
        uiHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * The row's measured height is handed to the collapse animation. When it ends, the package is
     * stopped, the row is removed locally for instant feedback, and a full reload then replaces
     * the list.
     */
    private fun animateItemRemoval(view: View, info: TaskInfo) {
        val elementHeight = view.measuredHeight
        val animation = ItemRemoveAnimation(view, elementHeight)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                stopTask(info)
                adapter.items.remove(info)
                adapter.notifyDataSetChanged()
                refreshTaskList()
            }
            override fun onAnimationRepeat(animation: Animation) {}
        })
        animation.duration = 300
        view.startAnimation(animation)
    }

    private fun stopTask(info: TaskInfo) { // 停止应用
        appManager.forceStop(info.zone, info.packageName)
    }

    /**
     * The loading work runs off the main thread; results reach views only through runOnUiThread in
     * loadTaskList.
     */
    fun refreshTaskList() {
        thread {
            loadTaskList()
        }
    }

    private fun loadTaskList() {
        try {
            val list = ArrayList<TaskInfo>()
            var gamesMemoryUsed: Long = 0 // 游戏已使用内存
            // A negative maxUserId skips the scan, leaving the list empty, but memory totals are
            // still read and shown.
            val maxUserId = UserUtils.getMaxUserId(context)
            if (maxUserId >= 0) {
                run {
                    var i = 0
                    // Visits user ids 0 through maxUserId inclusive; the break comes after id
                    // maxUserId has been processed.
                    while (true) {
                        val map = appManager.runningMemoryInfos(i)
                        for (j in 0 until map.size()) {
                            val appMemoryInfo = map[map.keyAt(j)]
                            if (appMemoryInfo != null) {
                                val pkg = appMemoryInfo["pkg"].toString()
                                // A non-null clone result marks the package as one managed by this
                                // app for user i; other running processes are ignored.
                                val map1 = AppDataStore.getInstance(context).getCloneResult(i, pkg, false) // 数据存储里是否有此包名
                                if (map1 != null) { // 有，则说明该包名是内部应用
                                    val pss = appMemoryInfo["pss"].toString()
                                    // A non-numeric pss throws here. The outer catch then abandons
                                    // the whole refresh, so the overlay stays visible and clearing
                                    // stays true.
                                    gamesMemoryUsed += pss.toLong() // 内存
                                    // 游戏列表添加这个游戏，如果已经存在则叠加内存
                                    val info = list.find { it.packageName == pkg && it.uid == i }
                                    if (info != null) {
                                        info.memory += pss.toFloat() / 1024
                                    } else {
                                        val taskInfo = TaskInfo()
                                        taskInfo.uid = i
                                        taskInfo.path = map1.path
                                        taskInfo.packageName = pkg
                                        taskInfo.memory = pss.toFloat() / 1024
                                        taskInfo.cloneName = map1.cloneName
                                        taskInfo.zone = map1.zone
                                        list.add(taskInfo)
                                    }
                                }
                            }
                        }
                        if (i == maxUserId) {
                            break
                        }
                        i++
                    }
                }
            }
            // totalMemory divides MemTotal in kB by 1024, giving MB. myMemory adds this process's
            // dalvik memory to the managed packages' sum.
            totalMemory = readTotalMemory() / 1024.0f
            val sumMemory = gamesMemoryUsed / 1024f
            dalvikMemory = readDalvikMemory()
            myMemory = sumMemory + dalvikMemory
            // OS memory is used memory minus the managed packages' PSS, both in kB before the
            // division to MB.
            osMemory = (readUsedMemory() - gamesMemoryUsed) / 1024f
            runOnUiThread {
                updateList(list)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Runs on the UI thread. The adapter is created on the first load and refilled on later ones.
     * Resetting clearing here ends the click lockout started in onItemClick.
     */
    private fun updateList(list: ArrayList<TaskInfo>) {
        updateMemoryViews()
        if (::adapter.isInitialized) {
            adapter.setItems(list)
            adapter.notifyDataSetChanged()
        } else {
            adapter = TaskAdapter()
            adapter.setItems(list)
            recyclerView.setAdapter(adapter)
        }
        progressLayout.visibility = View.GONE
        contentLayout.visibility = View.VISIBLE
        clearing = false
    }

    /**
     * The third figure is whatever remains of totalMemory after OS and app memory. If totalMemory
     * is 0, the float divisions give Infinity or NaN instead of throwing.
     */
    private fun updateMemoryViews() { // progressbar
        progressBar.progress = 0

        osTaskLayout.setMemoryText("${decimalFormat.format(osMemory)}")
        taskLayout.setMemoryText("${decimalFormat.format(myMemory)}")
        lastTaskLayout.setMemoryText("${decimalFormat.format(totalMemory - osMemory - myMemory)}")

        // progress
        osPercent = osMemory / totalMemory * 100.0f
        myPercent = myMemory / totalMemory * 100.0f
        progressBar.myMemory = myPercent
        // Starts the two-phase animation from message 1, after progress was reset to 0 above.
        uiHandler.sendEmptyMessage(1)
    }

    /**
     * availMem is in bytes, so dividing by 1024 gives kB to subtract from MemTotal. For example,
     * 4,000,000 kB total and 1,024,000,000 bytes available give 3,000,000 kB used.
     */
    private fun readUsedMemory(): Long { // proc/meminfo
        val memoryInfo = ActivityManager.MemoryInfo() // (已有)可用内存
        val activityManager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        activityManager.getMemoryInfo(memoryInfo)
        val availMem = memoryInfo.availMem / 1024.0f
        return (readTotalMemory() - availMem).toLong()
    }

    /**
     * dalvikPrivateDirty is reported in kB, so the result is in MB for the current process only.
     */
    private fun readDalvikMemory(): Float { // Dalvik内存
        val activityManager = getSystemService(ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = activityManager.getProcessMemoryInfo(intArrayOf(android.os.Process.myPid()))
        return memoryInfo[0].dalvikPrivateDirty / 1024.0f
    }

    /**
     * Reads only the first line and strips every non-digit after the "MemTotal:" label, returning
     * the number in kB. I/O failures return 0. If the label is missing, substring(-1) throws, and
     * that exception reaches loadTaskList's catch.
     */
    private fun readTotalMemory(): Long { // (总)内存
        try {
            val str1 = "proc/meminfo"
            val localFileReader = FileReader(str1)
            val localBufferedReader = BufferedReader(localFileReader, 2048)
            val str2 = localBufferedReader.use { it.readLine() }!! //读取proc文件第一行
            val i = str2.indexOf("MemTotal:")
            val memStr = str2.substring(i)
            //"MemTotal: 1998668 kB"
            val memoryStr = memStr.replace("\\D+".toRegex(), "")
            return memoryStr.toLong()
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return 0
    }

}
