/*
 * Shows a four-digit PIN keypad that either sets a new lock password or checks the stored one, and
 * on success launches the app or activity named in the launching intent. onCreate fills the title
 * and icon from the extras and loads the "lock_app" preferences. initViews then picks mode 0 (set)
 * or 1 (verify) from whether "lock_password" is stored, and builds the keypad, the indicator dots
 * and the click listener. Each tap appends to pwdList, and at four digits the listener confirms,
 * saves, unlocks or shakes. The busy flag is set by every animation and cleared when it ends, and
 * taps are ignored while it is set.
 */
package com.galtenor.kxqp.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.text.TextPaint
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.widget.AdapterView
import android.widget.AdapterView.OnItemClickListener
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.activity.OnBackPressedCallback

import app.applist.AppLauncher
import app.bi.EventTracker
import app.downloaded.AppListManager
import app.manager.AppInfo

import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.ui.base.BaseFragmentActivity
import com.galtenor.kxqp.util.AppAnimationDialog
import com.galtenor.kxqp.util.CommonUtil
import com.galtenor.kxqp.util.IconLoader
import com.galtenor.kxqp.util.LambdaHandler
import com.galtenor.kxqp.util.ResourceUtil
import com.galtenor.kxqp.util.AsyncExecutor

import app.util.text.getDrawableById
import app.util.text.overrideTransitionCompat

class LockAppActivity : BaseFragmentActivity() {
    
    
    private val handler: Handler = LambdaHandler { msg -> }

    /**
     * Returns true only when both strings are non-empty and equal, so a null or empty stored
     * password never matches; for example, ("1234", null) gives false.
     */
    private fun isSamePassword(first: String?, second: String?): Boolean {
        if (TextUtils.isEmpty(first) || TextUtils.isEmpty(second)) {
            return false
        }
        if (first == second) {
            return true
        }
        return false
    }

    /**
     * Launches the target only when unlocked is set, so the back callback, which calls this
     * without a match, only plays the exit animation and closes. With a "path" extra, the app in
     * space "uid" is started through startAppThen; otherwise a "targetActivity" extra names an
     * activity in this package. The animation then splits the screen: the top slides up and the
     * bottom slides down by half the screen height over 550 ms while the middle fades. When
     * startAppThen defers the launch, finishing is left to onStop.
     */
    @SuppressLint("ObjectAnimatorBinding")
    private fun unlock() {
        if (unlocked) {
            var infoBundle = intent.extras
            if (infoBundle != null) {
                var clsName = infoBundle.getString("path")
                var packageName = infoBundle.getString("packageName")
                var uid = infoBundle.getInt("uid")
                var bindActivity = infoBundle.getString("targetActivity")
                if (clsName != null) {
                    // Looks the app up by uid and package with the arm64 flag from the extras; a
                    // null result makes startAppThen skip the launch entirely.
                    var appInfo = AppListManager.getInstance(context).findAppInGroup(uid, packageName, arm64)
                    startAppThen(appInfo) {
                        // 其他空间启动应用
                        AppLauncher.getInstance().startApp(context,
                            AppLauncher.StartParams().setSpace(uid).setApkPath(clsName).setPkgName(packageName))
                    }

                } else if (bindActivity != null) {
                    try {
                        var intent = Intent()
                        // The component is resolved in this app's own package, so targetActivity
                        // must be a class in it; any launch exception is swallowed.
                        intent.setComponent(ComponentName(context.getPackageName(), bindActivity))
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        context.startActivity(intent)
                    } catch (e: java.lang.Exception) {
                    }
                }
            }
        }
        // 解锁动画, 等待启动完毕回来再结束当前Activity
        busy = true
        // Example: on a 2000 px tall screen the top layout moves from 0 to -1000 and the bottom
        // layout from 0 to 1000.
        var topSlide: ObjectAnimator = ObjectAnimator.ofFloat(topLayout, "translationY", 0f, (-getScreenSize(1) / 2).toFloat())
        topSlide.setDuration(550)
        var bottomSlide: ObjectAnimator = ObjectAnimator.ofFloat(bottomLayout, "translationY", 0f, (getScreenSize(1) / 2).toFloat())
        bottomSlide.setDuration(550)
        var middleFade: ObjectAnimator = ObjectAnimator.ofFloat(middleLayout, "alpha", 1f, 0f)
        middleFade.setDuration(550)
        var set: AnimatorSet = AnimatorSet()
        set.play(topSlide).with(bottomSlide).with(middleFade)
        set.start()
        // launchPending is true only after a deferred non-arm64 launch; in that case the activity
        // stays open until onStop closes it.
        if(!launchPending){
            finish()//不等待
        }
        // Sets no enter animation and R.anim.lock_alpha as the exit transition.
        overrideTransitionCompat(0, R.anim.lock_alpha)
    }

    /**
     * Signals a wrong PIN. The entered dots switch to the error drawable, then the middle layout
     * shakes through four 80 ms steps (0 → -14 → 10 → -14 → 0 px, 320 ms in all). The digits are
     * cleared, the dots reset and busy released only when the shake ends, so the red dots stay
     * visible meanwhile and no taps land mid-animation.
     */
    @SuppressLint("ObjectAnimatorBinding")
    private fun shakeWrongPassword() {
        busy = true
        markPointsError()
        val left1 = ObjectAnimator.ofFloat(middleLayout, "translationX", 0f, -14f)
        left1.setDuration(80)
        val left2 = ObjectAnimator.ofFloat(middleLayout, "translationX", -14f, 10f)
        left2.setDuration(80)
        val left3 = ObjectAnimator.ofFloat(middleLayout, "translationX", 10f, -14f)
        left3.setDuration(80)
        val left4 = ObjectAnimator.ofFloat(middleLayout, "translationX", -14f, 0f)
        left4.setDuration(80)
        val animatorSet = AnimatorSet()
        // after() chains each step to the previous one, so the four steps run in sequence rather
        // than together.
        animatorSet.play(left2).after(left1)
        animatorSet.play(left3).after(left2)
        animatorSet.play(left4).after(left3)
        animatorSet.start()
        animatorSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                pwdList.clear()
                resetPointIndicators()
                busy = false
            }
        })
    }

    /**
     * 错误点显示红色不回滚
     */
    private fun markPointsError() {
        // Marks only the first pwdList.size dots; since this is reached only through a failed
        // four-digit check, all four are marked.
        var count = 0
        count = pwdList.size
        for (i in 0 until count) {
            pointLayout!!.getChildAt(i).setBackgroundResource(R.drawable.little_circle_error)
        }
    }

    /**
     * Flag 0 returns the width in pixels; any other value returns the height.
     */
    private fun getScreenSize(flag: Int): Int {
        val dm = this.resources.displayMetrics
        val screenWidth = dm.widthPixels
        val screenHeight = dm.heightPixels
        return if (flag == 0) {
            screenWidth
        } else screenHeight
    }

    private fun setupKeypad() {
        // Builds a grid of twelve cells. Positions 0–8 show the digits 1–9, position 9 is an empty
        // cell without the key background, 10 shows 0, and 11 is the delete key, drawn as a left
        // compound drawable. The click listener relies on these same positions.
        gridView!!.setAdapter(object : BaseAdapter() {
            public override fun getCount(): Int {
                return 12
            }

            public override fun getItem(position: Int): Any {
                return ""
            }

            public override fun getItemId(position: Int): Long {
                return 0
            }

            public override fun getView(position: Int, convertView: View?,
                                        parent: ViewGroup): View {
                // A new view is inflated on every call; convertView is not reused.
                val view: View = ResourceUtil.inflate(
                    context, R.layout.pwd_item
                )
                val number = view.findViewById<TextView>(
                    R.id.locker_pwd_number_fg
                )
                number.setTextSize(28f)
                val numberOutter = view
                    .findViewById<ImageView>(R.id.locker_pwd_number_bg)
                // 设置按钮显示的值
                if (position != 9) {
                    numberOutter
                        .setBackgroundResource(R.drawable.lock_bg_name)
                }
                if (position < 9) {
                    number.setText((position + 1).toString())
                }
                if (position == 9) {
                    number.setText("")
                }
                if (position == 10) {
                    number.setText("0")
                }
                if (position == 11) {
                    number.setText("")
                    val id = R.drawable.lock_back
                    val drawable =
                        id.getDrawableById(context)
                    if (drawable != null) {
                        // The bounds must be set here because setCompoundDrawables, unlike the
                        // WithIntrinsicBounds variant, uses the drawable's own bounds as given.
                        drawable.setBounds(0, 0,
                            drawable.getMinimumWidth(),
                            drawable.getMinimumHeight())
                        number
                            .setCompoundDrawables(drawable, null, null,
                                null)
                    }
                }
                return view
            }
        })
    }

    /**
     * Routes a back press through unlock() while unlocked is false, which plays the exit animation
     * without launching anything.
     */
    private val backCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            unlock()
        }
    }

    /**
     * 初始化控件以及变量
     */
    private fun initViews() {
        // 判断当前密码状态
        if (TextUtils.isEmpty(sp!!.getString("lock_password", null))) {
            // Mode 0 means no password is stored, so the user sets one and confirms it with a
            // second entry. Mode 1 verifies against the stored value and underlines the forget
            // text.
            mode = 0
        } else {
            mode = 1
            val paint: TextPaint = forgetText.getPaint()
            paint.setFlags(Paint.UNDERLINE_TEXT_FLAG)
            paint.setAntiAlias(true)
        }

        // The lists are recreated, so a call from onNewIntent discards any partial entry and any
        // pending first entry.
        pwdList = ArrayList<Int>()
        checkPwdList = ArrayList<Int>()
        pwdBuffer = StringBuffer()

        // 初始化控件和监听事件
        gridView = findViewById<GridView>(R.id.gridview_num)
        topLayout = findViewById<RelativeLayout>(R.id.top_layout)
        bottomLayout = findViewById<RelativeLayout>(R.id.bottom_layout)
        middleLayout = findViewById<LinearLayout>(R.id.middle_layout)
        findViewById<View>(R.id.rl_title_root).setBackgroundColor(Color.TRANSPARENT)
        findViewById<View>(R.id.iv_back).setOnClickListener(View.OnClickListener { v: View? -> finish() })

        // Must run after mode is set, because the hint depends on it.
        updateHintText()
        // 设置数字键盘的显示
        setupKeypad()

        // 初始化指示灯
        this.pointLayout = findViewById<LinearLayout>(R.id.point_layout)
        // The dots are built before the listener is attached, because the listener indexes
        // pointLayout children 0–3.
        setupPointIndicators()

        // 设置GridView点击响应事件
        setupGridListener()

        afterInit()
    }

    private fun afterInit() {
    }

    /**
     * 设置点击响应事件
     */
    private fun setupGridListener(){
        // Taps are ignored while busy; pos 9, the blank cell, matches no branch and does nothing.
        gridView!!.setOnItemClickListener(OnItemClickListener { parent: AdapterView<*>?, view: View?, pos: Int, id: Long ->
            if (busy) {
                return@OnItemClickListener
            }
            if (pos < 9 || pos == 10) {
                if (pos < 9) {
                    // Maps pos 0–8 to the digits 1–9 and pos 10 to 0.
                    pwdList.add(pwdList.size, pos + 1)
                } else
                    pwdList.add(pwdList.size, 0)
                // Guards the four-digit limit: a fifth digit is removed straight away, so the
                // entry and the dots stay unchanged.
                if (pwdList.size > 4) { // 超过四个
                    pwdList.removeAt(pwdList.size - 1)
                    return@OnItemClickListener
                }
                // 设置indicator状态
                refreshPointIndicators()
                if (pwdList.size == 4) {
                    // 获取已输入的内容
                    pwdBuffer!!.delete(0, pwdBuffer.length)
                    for (i in pwdList) {
                        pwdBuffer.append("" + i)
                    }
                    // In mode 0, the first complete entry is copied into checkPwdList and pwdList
                    // is cleared, so the size check below shows the confirmation hint. On the
                    // second entry, checkPwdList already holds four digits and pwdList is compared
                    // against it. Example: 1234 then 1234 saves "1234". 1234 then 1243 clears both
                    // lists, shows the error hint and starts again from the first entry.
                    if (mode == 0) {
                        if (checkPwdList.size != 4) {
                            var cnt = 0
                            for (i in pwdList) {
                                checkPwdList.add(cnt, i)
                                cnt++
                            }
                            // 显示下一次确认密码
                            pwdList.clear()
                        }
                        if (pwdList.size != 4) {
                            val txtHint: String = resources.getString(R.string.setting_pwd_two)
                            animateOutWithHint(txtHint)
                        } else {
                            // Each digitsToString call returns its own String, so reusing
                            // pwdBuffer for the second call does not change firstEntry.
                            val firstEntry: String? = digitsToString(checkPwdList)
                            val secondEntry: String? = digitsToString(pwdList)
                            if (isSamePassword(firstEntry, secondEntry)) {
                                savePasswordAndFinish(digitsToString(pwdList))
                            } else {
                                // 提示错误操作
                                checkPwdList.clear()
                                val errorHint: String = resources.getString(R.string.setting_error)
                                animateOutWithHint(errorHint)
                            }
                        }
                    } else if (mode == 1) {
                        // The stored value is compared as text; for example, the digits [0,7,0,7]
                        // become "0707".
                        val pwdSaveStr: String? = sp!!.getString("lock_password", "")
                        if (isSamePassword(pwdSaveStr, digitsToString(pwdList!!))) {
                            // unlocked must be set before unlock(), which launches the target only
                            // when this flag is true.
                            unlocked = true
                            unlock()
                        } else {
                            // 密码输入错误
                            shakeWrongPassword()
                        }
                    }
                }
            }

            // 删除按钮
            if (pos == 11) {
                // Every branch removes the last digit and refreshes the dots; on an empty list the
                // removal does nothing.
                if (mode == 0) {
                    if (checkPwdList!!.size != 4) {
                        removeLastDigit(pwdList)
                        refreshPointIndicators()
                    } else {
                        removeLastDigit(pwdList)
                        refreshPointIndicators()
                    }
                } else {
                    removeLastDigit(pwdList)
                    refreshPointIndicators()
                }
            }
        })
    }

    /**
     * Builds four dot views, 36 px apart, each starting with the select drawable and disabled.
     * refreshPointIndicators then enables one dot per entered digit.
     */
    private fun setupPointIndicators() {
        // 动态初始化四个指示灯
        this.pointLayout!!.removeAllViews()
        for (i in 0..3) {
            val imageView = ImageView(this)
            var marginLp: ViewGroup.MarginLayoutParams? = null
            marginLp = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            if (i == 0) {
                marginLp.setMargins(0, 0, 0, 0)
            } else {
                marginLp.setMargins(36, 0, 0, 0)
                // In RTL layouts, the 36 px gap is also applied as the start margin.
                if (CommonUtil.isRtlLayout()) {
                    marginLp.setMarginStart(36)
                }
            }
            imageView.setLayoutParams(marginLp)
            imageView.setBackgroundResource(R.drawable.little_circle_select)
            imageView.setEnabled(false)
            this.pointLayout!!.addView(imageView)
        }
    }

    /**
     * Also looks up hintText, so it must run before anything else sets the hint, such as
     * resetInput.
     */
    private fun updateHintText(){
        hintText = findViewById<TextView>(R.id.textview_hint)
        if (mode == 1) {
            hintText!!.setText("")
        } else {
            hintText!!.setText(R.string.setting_pwd)
        }
    }

    /**
     * Saves the value only when it is non-empty, then opens the optional targetActivity in this
     * package and finishes. busy stays set, so no further taps are taken while the activity
     * closes.
     */
    private fun savePasswordAndFinish(translateList: String?) {
        busy = true
        if (!TextUtils.isEmpty(translateList)) {
            // 保存密码
            sp!!.edit().putString("lock_password", translateList).apply()
        }
        // finish activity
        val infoBundle = intent.extras
        if (infoBundle != null) {
            val bindActivity = infoBundle.getString("targetActivity", null)
            if (bindActivity != null) {
                try {
                    val intent = Intent()
                    intent.setComponent(ComponentName(this.packageName, bindActivity))
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    startActivity(intent)
                } catch (e: Exception) {
                }
            }
        }
        finish()
    }

    /**
     * 从末尾删除数字，如果为空则不操作
     */
    private fun removeLastDigit(list: ArrayList<Int>?) {
        if (list != null && list.isNotEmpty()) {
            list.removeAt(list.size - 1)
        }
    }

    /**
     * Restores all four dots to the select drawable and the disabled state, undoing both digit
     * marking and error marking.
     */
    private fun resetPointIndicators() {
        for (j in 0..3) {
            this.pointLayout!!.getChildAt(j).setBackgroundResource(R.drawable.little_circle_select)
            this.pointLayout!!.getChildAt(j).setEnabled(false)
        }
    }

    /**
     * Enables dots 0 to pwdList.size-1; for example, two digits enable dots 0 and 1 and leave dots
     * 2 and 3 disabled.
     */
    private fun refreshPointIndicators() {
        // 设置indicator状态
        resetPointIndicators()
        val count = pwdList.size
        for (i in 0 until count) {
            this.pointLayout!!.getChildAt(i).setEnabled(true)
        }
    }

    // 滑动隐藏键盘,显示hint 作动画
    private fun animateOutWithHint(hint: String) {
        // Slides the middle layout off to the left by the full screen width over 500 ms;
        // resetInput then shows the hint and slides it back. busy covers both halves of the
        // animation.
        busy = true
        // 获取已输入的内容
        pwdBuffer!!.delete(0, pwdBuffer.length)
        for (i in pwdList) {
            pwdBuffer.append("" + i)
        }
        val slideOut = ObjectAnimator
            .ofFloat(
                middleLayout, "translationX", 0f,
                -getScreenSize(0).toFloat()
            )
        slideOut.setInterpolator(AccelerateInterpolator(3f))
        slideOut.setDuration(500)
        slideOut.start()
        slideOut.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                // 重新显示数字键盘，指示灯等
                resetInput(hint)
            }
        })
    }

    /**
     * Rebuilds the shared pwdBuffer from the digits and returns a String copy; for example,
     * [1,0,2,3] gives "1023". Null or empty input gives null, which isSamePassword treats as a
     * mismatch.
     */
    private fun digitsToString(digits: List<Int>?): String? {
        // 获取已输入的内容
        pwdBuffer!!.delete(0, pwdBuffer.length)
        if (digits == null || digits.isEmpty()) {
            return null
        }
        for (i in digits) {
            pwdBuffer.append("" + i)
        }
        return pwdBuffer.toString()
    }

    // 显示提示，退回初始状态
    @SuppressLint("ObjectAnimatorBinding")
    private fun resetInput(txtHint: String?) {
        // A null or empty hint leaves the current hint text unchanged.
        val isEmpty = TextUtils.isEmpty(txtHint)
        if (!isEmpty) {
            hintText!!.setText(txtHint)
        }
        resetPointIndicators()
        // Clears the digits before the layout slides back in from the right edge (translationX
        // goes from the screen width to 0); busy is released only when the slide ends.
        pwdList!!.clear()
        val slideIn = ObjectAnimator
            .ofFloat(
                middleLayout, "translationX",
                getScreenSize(0).toFloat(), 0f
            )
        slideIn.setInterpolator(AccelerateInterpolator(3f))
        slideIn.setDuration(500)
        slideIn!!.start()
        slideIn.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                busy = false
            }
        })
    }
    /**
     * Runs the launch callback and records whether finishing must wait for it. A null appInfo
     * returns without launching and leaves launchPending as it was. For non-arm64 apps, the work
     * runs in an AsyncExecutor.executeAfterInit task: if the app's process is not running, the
     * animation dialog is posted to the UI thread, and the callback then runs in that task.
     * launchPending is set straight away, so unlock() keeps the activity open. For arm64 apps, the
     * callback runs at once on the calling thread and the activity finishes immediately.
     */
    private fun startAppThen(appInfo : AppInfo?, startCallback : () -> Unit){
        appInfo ?: return
        if (!arm64){
            AsyncExecutor.executeAfterInit {
                if(!AppLauncher.getInstance().isProcessRunning(appInfo.packageName,appInfo.uid)){
                    runOnUiThread {
                        val appAnimationDialog:AppAnimationDialog = AppAnimationDialog.getInstance().withAppInfo(appInfo)
                            .withRunning(true)
                            .withAdShown(false)
                        appAnimationDialog.showDialog(context)
                    }
                }

                startCallback()
            }
            launchPending = true
        }else {
            launchPending = false
            startCallback()
        }
    }
    override fun onClick(v: View) {
    }

    companion object {
    }

    private lateinit var sp: SharedPreferences

    private lateinit var hintText: TextView
    private lateinit var forgetText: TextView
    private lateinit var titleText: TextView
    private lateinit var lockImage: ImageView
    private lateinit var gridView: GridView
    private lateinit var pointLayout: LinearLayout
    private lateinit var middleLayout: LinearLayout
    private lateinit var topLayout: RelativeLayout
    private lateinit var bottomLayout: RelativeLayout
    /**
     * True while an animation or a closing step is in progress; the keypad listener ignores taps
     * while it is set.
     */
    private var busy = false // 是否在动画状态

    /**
     * Digits of the current entry in tap order; the listener keeps at most four.
     */
    private lateinit var pwdList: ArrayList<Int>
    /**
     * In mode 0, holds the first entry awaiting confirmation; it is either empty or holds four
     * digits.
     */
    private lateinit var checkPwdList: ArrayList<Int>
    /**
     * Shared scratch buffer, overwritten by digitsToString and the entry code; its content is not
     * relied on from one call to the next.
     */
    private lateinit var pwdBuffer: StringBuffer

    private lateinit var context: Context
    /* 密码是否验证成功 */
    private var unlocked: Boolean = false
    /**
     * Taken from the "from" extra; the value 1 selects the private-zone title, icon and event
     * name.
     */
    private var fromSource: Int = 0
    private lateinit var rootView: View
    /**
     * 是否需要等待启动再finish
     */
    private var launchPending = false
    /**
     * Taken from the "arm64" extra; selects the immediate or the deferred launch path in
     * startAppThen.
     */
    private var arm64 = false
    /**
     * Stays at -1 until initViews sets 0 (set a password) or 1 (verify).
     */
    private var mode = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lock)
        context = this
        fromSource = getIntent().getIntExtra("from", 0)
        rootView = findViewById<View>(R.id.lock_RelativeLayout1)
        rootView.setBackgroundResource(R.drawable.lock_bg)
        titleText = findViewById<TextView>(R.id.tv_title)
        var clsName: String? = null
        var pkgName: String? = null
        var iconPath: String? = null
        val dataIntent = intent
        if (dataIntent != null) {
            val extras = dataIntent.extras
            if (extras != null) {
                clsName = extras!!.getString("path")
                pkgName = extras!!.getString("packageName")
                iconPath = extras!!.getString("iconPath")
                arm64 = extras!!.getBoolean("arm64")
            }
        }
        if (clsName != null) {
            titleText!!.setVisibility(View.INVISIBLE)
        } else if (fromSource == 1) {
            titleText.setText(R.string.priv_sz)
        } else {
            titleText.setText(R.string.security_lock)
        }
        lockImage = findViewById<ImageView>(R.id.iv_lock_app_img)
        if (clsName != null) {
            IconLoader.showIconFromPath(
                context,
                iconPath,
                pkgName,
                lockImage
            )
        } else if (fromSource == 1) {
            lockImage.setImageResource(R.drawable.lock_window)
        } else {
            lockImage.setImageResource(R.drawable.lock_lock)
        }

        // The preferences and forgetText must be ready before initViews, which reads
        // "lock_password" and, in mode 1, styles the forget text.
        sp = getSharedPreferences("lock_app", MODE_PRIVATE)
        forgetText = findViewById<TextView>(R.id.forget_text)
        initViews()
        // Registered against this activity's lifecycle, so back presses go to backCallback while
        // it is active.
        getOnBackPressedDispatcher().addCallback(this, backCallback)

        // 埋点
        EventTracker.trackEventWith(if (fromSource == 1) "da_private_zone_password" else "da_lock_password") {
            mapOf("is_set_password" to if (TextUtils.isEmpty(sp!!.getString("lock_password", null))) "yes" else "no")
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the unlock result, so a later unlock() without a fresh match launches nothing.
        unlocked = false
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes unlock() and onStop read the new extras rather than the first intent's.
        setIntent(intent)
        fromSource = getIntent().getIntExtra("from", 0)
        var clsName: String? = null
        var pkgName: String? = null
        var iconPath: String? = null
        val dataIntent = intent
        if (dataIntent != null) {
            val extras = dataIntent.extras
            if (extras != null) {
                clsName = extras!!.getString("path")
                arm64 = extras!!.getBoolean("arm64")
            }
        }
        if (clsName != null) {
            titleText!!.setVisibility(View.INVISIBLE)
        } else if (fromSource == 1) {
            titleText.setText(R.string.priv_sz)
        } else {
            titleText.setText(R.string.security_lock)
        }
        if (clsName != null) {
            val dataIntent = intent
            if (dataIntent != null) {
                val extras = dataIntent.extras
                if (extras != null) {
                    iconPath = extras!!.getString("iconPath")
                    pkgName = extras!!.getString("packageName")
                }
            }
            IconLoader.showIconFromPath(
                context,
                iconPath,
                pkgName,
                lockImage
            )
        } else if (fromSource == 1) {
            lockImage.setImageResource(R.drawable.lock_window)
        } else {
            lockImage.setImageResource(R.drawable.lock_lock)
        }
        // Re-running initViews re-evaluates the mode and recreates the lists and dots, dropping
        // any partial entry.
        initViews()
    }

    override fun onStop() {
        super.onStop()
        // Dismisses any launch animation dialog once the activity is no longer visible.
        AppAnimationDialog.getInstance().disMissDialog()

        // After a shortcut launch or a deferred app launch, the activity closes once it is hidden,
        // for example when the launched app covers it; the isFinishing check skips a second
        // finish.
        if((getIntent().getBooleanExtra("fromShortCut", false) || launchPending) && !isFinishing()){
            finish()
        }
    }

}
