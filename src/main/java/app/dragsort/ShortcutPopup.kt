/*
 * Shows the long-press menu for one app icon in a grid and carries out the chosen action: create a
 * home-screen shortcut, move, customize name and icon, delete, repair or update. showMenu must run
 * first, because it sets the context, app, adapter and anchor that every later step reads,
 * measures the menu and places it next to the icon. onClick dispatches on the tag that
 * setupMenuItems gave each row, and the dialogs it opens hand their input to companion functions.
 * Those functions write the change and refresh the adapter through the shared handler after a
 * short delay.
 */
package app.dragsort

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout

import com.galtenor.kxqp.top.R
import com.galtenor.kxqp.util.AsyncExecutor
import com.galtenor.kxqp.util.CommonUtil
import com.galtenor.kxqp.util.IconLoader
import com.galtenor.kxqp.util.JsonBuilder
import com.galtenor.kxqp.util.LambdaHandler
import com.galtenor.kxqp.util.PackageUtil
import com.galtenor.kxqp.util.PrivateAppUpdater
import com.galtenor.kxqp.util.ResourceUtil
import com.galtenor.kxqp.util.SlotConfig
import com.tellatia.l6v.dragsort.ShortcutPermissionHelper
import com.ads.vip.DialogOptionsLayout

import app.applist.AppEditState
import app.applist.AppListManager
import app.applist.ShortcutHelper
import app.bi.EventTracker
import app.downloaded.AppListManager as AppDataManager
import app.manager.AppInfo
import app.manager.AppListCallback
import app.manager.LauncherPermissionHelper
import app.manager.ProgressDialogManager
import app.manager.ToastHelper
import com.galtenor.kxqp.util.DensityUtil
import app.util.text.showDialogSafely
import app.util.text.dismissDialogSafely
import app.version.DeviceInfo2

import java.util.regex.Pattern
import java.util.regex.PatternSyntaxException

class ShortcutPopup : PopupWindow(), View.OnClickListener {

    /**
     * The icon the menu points at; positionPopup reads its screen location and height.
     */
    private lateinit var anchorView: View
    /**
     * Screen size in pixels, refreshed from the display metrics on each showMenu before
     * positionPopup reads it.
     */
    private var screenHeight = 0
    private var screenWidth = 0
    /**
     * Top-left corner, in absolute screen coordinates, passed to showAtLocation; rebuilt on every
     * positionPopup call.
     */
    private lateinit var windowPoint: Point
    private lateinit var appInfo: AppInfo
    private var packageName: String? = null
    /**
     * Index of the icon in the grid; only its remainder by SLOT_COUNT, the column, is used for
     * placement.
     */
    private var position = 0
    private lateinit var mContext: Context
    /**
     * Target for delete and refresh calls. The refresh functions set it to null after one reload,
     * so later edits from the same menu skip the refresh until showMenu sets it again.
     */
    private var adapter: AppListCallback? = null
    /**
     * Chooses which rows are visible and the "area" value sent with events.
     */
    private var isPrivate = false
    /**
     * Carries the delayed list refreshes and the repair progress updates posted from the companion
     * functions.
     */
    private val handler: Handler = LambdaHandler()

    /**
     * Cleans the name field as the user types, so only characters kept by trimToValidName can be
     * entered.
     */
    private inner class NameWatcher(private val editText: EditText) : TextWatcher {
        override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {
            val input = editText.text.toString()
            val sanitized = trimToValidName(input)
            // setText fires onTextChanged again, but on that pass the text is already clean, so
            // the two strings match and the cycle stops. For example, typing "a b!" becomes "ab"
            // with the cursor at the end.
            if (input != sanitized) {
                editText.setText(sanitized)
                editText.setSelection(sanitized.length)
            }
        }

        override fun afterTextChanged(editable: Editable) {}
    }

    // Applies the custom name and icon only for creating the shortcut, then restores the original values
    private fun applyNameAndPath(name: String, path: String?) {
        val previousName = appInfo.getAppName()
        val previousPath = appInfo.getIconPathValue()
        try {
            val helper = ShortcutHelper.getInstance()
            helper.attach(mContext)
            // rename ends up true only when a non-empty name is given; an empty field keeps the
            // app's own name on the shortcut.
            if (appInfo.rename) {
                appInfo.rename = false
            }
            if (!TextUtils.isEmpty(name)) {
                appInfo.rename = true
                appInfo.setAppName(name)
            }
            // A null path leaves the current icon; any non-null path replaces it for this one
            // call.
            if (path != null) {
                appInfo.setIconPath(path)
            }
            // Any exception from the helper goes to the caller, and the restore below always runs so
            // appInfo keeps its original name and icon.
            helper.addShortCut(appInfo)
        } finally {
            appInfo.setAppName(previousName)
            appInfo.setIconPath(previousPath)
        }
    }

    /**
     * Each row's tag is the action number that onClick and its event names switch on: 1 shortcut,
     * 2 move, 3 customize, 4 delete, 5 repair, 6 update.
     */
    private fun setupMenuItems(isPrivate: Boolean) {
        this.isPrivate = isPrivate
        val contentView = getContentView()
        val iconLayout = contentView.findViewById<RelativeLayout>(R.id.item_pop_icon_relative)
        iconLayout.tag = 1
        iconLayout.setOnClickListener(this)

        val moveLayout = contentView.findViewById<RelativeLayout>(R.id.item_pop_move_relative)
        moveLayout.tag = 2
        moveLayout.setOnClickListener(this)

        val customLayout = contentView.findViewById<RelativeLayout>(R.id.item_pop_custom_relative)
        customLayout.tag = 3
        customLayout.setOnClickListener(this)

        val deleteLayout = contentView.findViewById<RelativeLayout>(R.id.item_pop_delete_relative)
        deleteLayout.tag = 4
        deleteLayout.setOnClickListener(this)

        val repairLayout = contentView.findViewById<RelativeLayout>(R.id.item_pop_repair_relative)
        repairLayout.tag = 5
        repairLayout.setOnClickListener(this)

        val updateLayout = contentView.findViewById<RelativeLayout>(R.id.rl_item_pop_update)
        updateLayout.tag = 6
        updateLayout.setOnClickListener(this)

        // Private apps show only delete and update; normal apps show every row except update.
        if (isPrivate) {
            iconLayout.visibility = View.GONE
            moveLayout.visibility = View.GONE
            customLayout.visibility = View.GONE
            repairLayout.visibility = View.GONE
        } else {
            updateLayout.visibility = View.GONE
        }
    }

    /**
     * Does nothing when the view is null or the input method service is missing.
     */
    private fun hideKeyboard(v: View?) {
        if (v == null) {
            return
        }
        val service = mContext.getSystemService(Context.INPUT_METHOD_SERVICE)
        val imm = (service as InputMethodManager?) ?: return
        imm.hideSoftInputFromWindow(v.windowToken, 0)
    }

    // Places the popup and its arrow according to the icon's column in the grid
    private fun positionPopup() {
        windowPoint = Point()
        val location = IntArray(2)
        anchorView.getLocationOnScreen(location)
        val upArrow = getContentView().findViewById<ImageView>(R.id.pop_title_up)
        val downArrow = getContentView().findViewById<ImageView>(R.id.pop_title_down)
        // With SLOT_COUNT 3 and position 7, slotIndex is 1, the middle column; in right-to-left
        // layouts the column is mirrored, so 0 and 2 swap.
        val slotCount = SlotConfig.SLOT_COUNT
        val slotIndex = position % slotCount
        // Must match the exact width used when showMenu measured the content.
        val popupWidth = DensityUtil.dp(mContext, 168.0f)
        // Valid only because showMenu measures the content view before this runs.
        val popupHeight = getContentView().getMeasuredHeight()
        val adjustedIndex = if (CommonUtil.isRtlLayout()) SlotConfig.SLOT_COUNT - 1 - slotIndex else slotIndex
        var arrowLeft = 0
        // Three columns: the left column sits 12dp in from the icon, the middle one starts at the
        // icon, and the right one is pinned 12dp from the screen's right edge. In that last case
        // arrowLeft is 168dp minus 30dp, so the arrow sits near the popup's right end.
        if (SlotConfig.SLOT_COUNT == 3) {
            if (adjustedIndex == 0) {
                windowPoint.x = location[0] + DensityUtil.dp(mContext, 12.0f)
                arrowLeft = DensityUtil.dp(mContext, 14.0f)
            } else if (adjustedIndex == 1) {
                windowPoint.x = location[0]
                arrowLeft = popupWidth / 2 - DensityUtil.dp(mContext, 8.0f)
            } else if (adjustedIndex == 2) {
                windowPoint.x = (screenWidth - DensityUtil.dp(mContext, 12.0f)) - popupWidth
                arrowLeft = popupWidth - DensityUtil.dp(mContext, 30.0f)
            }
        } else if (adjustedIndex == 0) {
            windowPoint.x = location[0] + DensityUtil.dp(mContext, 12.0f)
            arrowLeft = screenWidth / 8 - windowPoint.x - DensityUtil.dp(mContext, 11.0f)
        } else if (adjustedIndex == 1) {
            windowPoint.x = location[0]
            arrowLeft = screenWidth / 8 - DensityUtil.dp(mContext, 11.0f)
        } else if (adjustedIndex == 2) {
            windowPoint.x = (screenWidth - (screenWidth / 4)) - popupWidth
            arrowLeft = (screenWidth * 5 / 8) - windowPoint.x - DensityUtil.dp(mContext, 11.0f)
        } else if (adjustedIndex == 3) {
            windowPoint.x = (screenWidth - DensityUtil.dp(mContext, 12.0f)) - popupWidth
            arrowLeft = (screenWidth * 7 / 8) - windowPoint.x - DensityUtil.dp(mContext, 11.0f)
        }
        // Show above the icon when there is not enough room below it
        if (screenHeight - (location[1] + anchorView.getHeight()) <= popupHeight) {
            // Placed directly above the icon, so the bottom of the popup touches the icon's top,
            // and pop_title_up is the arrow shown.
            windowPoint.y = location[1] - popupHeight
            val upParams = upArrow.getLayoutParams() as RelativeLayout.LayoutParams
            upArrow.visibility = View.VISIBLE
            downArrow.visibility = View.GONE
            upParams.leftMargin = arrowLeft
            upArrow.setLayoutParams(upParams)
        } else {
            // Placed below, overlapping the icon by 11dp.
            windowPoint.y = (location[1] + anchorView.getHeight()) - DensityUtil.dp(mContext, 11.0f)
            val downParams = downArrow.getLayoutParams() as RelativeLayout.LayoutParams
            downArrow.visibility = View.VISIBLE
            upArrow.visibility = View.GONE
            downParams.leftMargin = arrowLeft
            downArrow.setLayoutParams(downParams)
        }
        setWidth(popupWidth)
        // The window is 11dp taller than the measured content.
        setHeight(popupHeight + DensityUtil.dp(mContext, 11.0f))
        setAnimationStyle(R.style.pop_window_animation)
    }

    private fun showAddShortcutDialog(appInfo: AppInfo) {
        // Device type 1 gets a toast and no dialog. Any other value opens the name and icon
        // dialog.
        val permissionType = LauncherPermissionHelper.getPermissionDeviceType()
        if (permissionType == 1) {
            ToastHelper.showToastResId(mContext, R.string.can_not_add_shortcut)
            dismiss()
        } else {
            val customContainer = ResourceUtil.inflateLayout(mContext, R.layout.lyl_pop_custom_icon_dialog) as ViewGroup
            val addedIcon = customContainer.findViewById<ImageView>(R.id.added_icon_img)
            IconLoader.showIconFromApp(mContext, appInfo, addedIcon)
            val nameEdit = customContainer.findViewById<EditText>(R.id.pop_name_edit)
            // An empty hint is used when the app has no name.
            nameEdit.hint = if (TextUtils.isEmpty(appInfo.getAppName())) "" else appInfo.getAppName()
            nameEdit.addTextChangedListener(NameWatcher(nameEdit))
            val customLayout = customContainer.findViewById<DialogOptionsLayout>(R.id.custom_relaLayout)
            val dialog = Dialog(mContext, R.style.pop_custom_dialog_theme)
            customLayout.setDialog(dialog)
            dialog.setContentView(customContainer)
            val sureButton = customContainer.findViewById<Button>(R.id.pop_sure_but)
            // Confirming hands the typed name and the chosen icon option to onShortcutSure, which
            // does the work after closing the dialog.
            sureButton.setOnClickListener { view ->
                onShortcutSure(this, sureButton, dialog, customLayout, nameEdit, appInfo, view)
            }
            customContainer.setBackgroundColor(0)
            dialog.window?.let { window ->
                window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
                window.setGravity(Gravity.CENTER)
                val layoutParams = window.attributes
                // The dialog is stretched to the full display width.
                layoutParams.width = (customContainer.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).getDefaultDisplay().getWidth()
                window.attributes = layoutParams
            }
            dialog.showDialogSafely()
        }
    }

    /**
     * Same dialog setup as the shortcut dialog, but confirm saves the name and icon into the app
     * list, and the extra reset button restores the defaults.
     */
    private fun showSelfIconDialog(appInfo: AppInfo) {
        val customContainer = ResourceUtil.inflateLayout(mContext, R.layout.lyl_pop_self_icon_dialog) as ViewGroup
        val nameEdit = customContainer.findViewById<EditText>(R.id.pop_name_edit)
        nameEdit.hint = if (TextUtils.isEmpty(appInfo.getAppName())) "" else appInfo.getAppName()
        nameEdit.addTextChangedListener(NameWatcher(nameEdit))
        val customLayout = customContainer.findViewById<DialogOptionsLayout>(R.id.custom_relaLayout)
        val dialog = Dialog(mContext, R.style.pop_custom_dialog_theme)
        customLayout.setDialog(dialog)
        dialog.setContentView(customContainer)
        val sureButton = customContainer.findViewById<Button>(R.id.pop_sure_but)
        sureButton.setOnClickListener { view ->
            onSelfIconConfirmed(this, sureButton, dialog, customLayout, nameEdit, appInfo, view)
        }
        val resetButton = customContainer.findViewById<Button>(R.id.pop_reset_but)
        resetButton.setOnClickListener { view ->
            onResetClicked(this, resetButton, dialog, appInfo, view)
        }
        customContainer.setBackgroundColor(0)
        dialog.window?.let { window ->
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
            window.setGravity(Gravity.CENTER)
            val layoutParams = window.attributes
            layoutParams.width = (customContainer.context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).getDefaultDisplay().getWidth()
            window.attributes = layoutParams
        }
        dialog.showDialogSafely()
    }

    override fun dismiss() {
        super.dismiss()
    }

    fun showMenu(context: Context, anchor: View?, position: Int, appInfo: AppInfo, adapter: AppListCallback?, isPrivate: Boolean) {
        // Closes any menu already open, so calling this again replaces it instead of stacking
        // windows.
        dismiss()
        anchor ?: return
        mContext = context
        packageName = context.getPackageName()
        this.appInfo = appInfo
        this.adapter = adapter
        // context must be an Activity, or the cast throws. full_layout is only the parent handed
        // to showAtLocation.
        val view = (context as Activity).getWindow().getDecorView().findViewById<View>(R.id.full_layout)
        anchorView = anchor
        this.position = position
        setBackgroundDrawable(ColorDrawable(0))
        // If inflation fails, the method returns after the fields are already set, and nothing is
        // shown.
        val menuView = ResourceUtil.inflateLayout(mContext, R.layout.lyl_pop_window) ?: return
        setContentView(menuView)
        setupMenuItems(isPrivate)
        setOutsideTouchable(false)
        setFocusable(true)
        // The width is fixed at 168dp.
        val widthSpec = android.view.View.MeasureSpec.makeMeasureSpec(DensityUtil.dp(context, 168.0f), android.view.View.MeasureSpec.EXACTLY)
        // With such a large bound, the height comes out at the content's own size.
        val heightSpec = android.view.View.MeasureSpec.makeMeasureSpec(536870911, android.view.View.MeasureSpec.AT_MOST)
        // The content is measured before positionPopup, because that method reads the measured
        // height.
        getContentView().setLayoutParams(RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT))
        getContentView().measure(widthSpec, heightSpec)
        val displayMetrics = DeviceInfo2.getDisplayMetrics2(context)
        screenHeight = displayMetrics.heightPixels
        screenWidth = displayMetrics.widthPixels
        positionPopup()
        if (view != null) {
            // x and y are absolute screen coordinates. If full_layout is missing, nothing is shown
            // and no event is sent.
            showAtLocation(view, Gravity.TOP or Gravity.LEFT, windowPoint.x, windowPoint.y)
            EventTracker.trackWithParams("da_show_long_press_menu") {
                mapOf(
                    "area" to if (isPrivate) "private" else "normal",
                    "package_name" to appInfo.getPackageName(),
                    "clone_name" to appInfo.getAppName(),
                    "zone" to appInfo.getUid()
                )
            }
        }
    }

    override fun onClick(v: View) {
        // Only the row views carry tags, set in setupMenuItems, so the tag always parses as an
        // integer from 1 to 6.
        val tag = v.getTag().toString()
        val type = tag.toInt()
        when (type) {
            1 -> showAddShortcutDialog(appInfo)
            2 -> {
                // Move marks the app as being edited and, when there is an adapter, broadcasts a
                // package-scoped switch action carrying behavior 1 and the app's uid.
                AppEditState.setEditAppIndex(appInfo.getUid())
                ToastHelper.showToastResId(mContext, R.string.long_click_icon_hint)
                if (adapter != null) {
                    val intent = Intent(packageName + ".action.switch.button")
                    intent.putExtra("behavior", 1)
                    intent.putExtra("uid", appInfo.getUid())
                    intent.setPackage(packageName)
                    mContext.sendBroadcast(intent)
                }
            }
            3 -> showSelfIconDialog(appInfo)
            4 -> adapter?.onAppClicked(appInfo)
            5 -> {
                // The repair work runs on the IO executor; the menu is closed before it starts.
                dismiss()
                val progressDialog = ProgressDialogManager.getInstance()
                AsyncExecutor.executeIo { repairApp(this, progressDialog) }
            }
            6 -> PrivateAppUpdater.checkAndUpdate(mContext, appInfo)
        }
        // Every action closes the menu, and the dialogs opened by 1 and 3 outlive it; a click
        // event is then sent naming the action.
        dismiss()
        EventTracker.trackWithParams("da_click_menu") {
            mapOf(
                "area" to if (isPrivate) "private" else "normal",
                "package_name" to appInfo.getPackageName(),
                "clone_name" to appInfo.getAppName(),
                "zone" to appInfo.getUid(),
                "icon_name" to when (type) {
                    1 -> "create shortcut"
                    2 -> "move"
                    3 -> "customize"
                    4 -> "delete"
                    5 -> "repair"
                    6 -> "update"
                    else -> ""
                }
            )
        }
    }

    companion object {
        // Keeps only letters, digits, '@', '_', '.' and CJK characters, then trims surrounding blanks
        @Throws(PatternSyntaxException::class)
        private fun trimToValidName(str: String): String {
            val result = Pattern.compile("[^a-zA-Z0-9@_.一-龥]").matcher(str).replaceAll("")
            return result.trim { it <= ' ' }
        }

        private fun onShortcutSure(popup: ShortcutPopup, button: Button, dialog: Dialog, customLayout: DialogOptionsLayout, nameEdit: EditText, appInfo: AppInfo, view: View?) {
            // The dialog closes before the shortcut is attempted, so a failure is reported only by
            // a toast.
            popup.hideKeyboard(button)
            dialog.dismissDialogSafely()
            val iconPath = customLayout.getSelectedOption()
            try {
                // On failure the function returns, so no event is sent and no permission
                // preferences are written.
                popup.applyNameAndPath(nameEdit.text.toString(), iconPath)
            } catch (throwable: Exception) {
                ToastHelper.showToastResId(popup.mContext, R.string.can_not_add_shortcut)
                return
            }
            // appInfo already has its original name back here, so clone_name is the stored name,
            // and the typed name goes in custom_app_name.
            EventTracker.trackWithParams("da_create_shortcut") {
                mapOf(
                    "package_name" to appInfo.getPackageName(),
                    "clone_name" to appInfo.getAppName(),
                    "zone" to appInfo.getUid(),
                    "custom_app_name" to nameEdit.text.toString()
                )
            }
            // The permission reminder stops once not_remind is set. Otherwise the source
            // ("addIcon") and a JSON with pkg and uid are saved first, so they are stored even
            // when no dialog follows.
            val prefs = popup.mContext.getSharedPreferences("permissionSp", Context.MODE_PRIVATE)
            if (prefs.getBoolean("not_remind", false)) {
                return
            }
            prefs.edit().putString("from", "addIcon").apply()
            val infoJson = JsonBuilder.create().initJson()
                .putString("pkg", appInfo.getPackageName())
                .put("uid", appInfo.getUid())
                .toJsonString()
            prefs.edit().putString("infoJson", infoJson).apply()
            // Device type 0 sets not_remind and shows no dialog, so later shortcuts skip this
            // block. Other types open the permission dialog with the same JSON.
            if (LauncherPermissionHelper.getPermissionDeviceType() == 0) {
                prefs.edit().putBoolean("not_remind", true).apply()
                return
            }
            ShortcutPermissionHelper.showShortcutDialog(popup.mContext, 1, infoJson)
        }

        private fun onSelfIconConfirmed(popup: ShortcutPopup, button: Button, dialog: Dialog, customLayout: DialogOptionsLayout, nameEdit: EditText, appInfo: AppInfo, view: View?) {
            popup.hideKeyboard(button)
            dialog.dismissDialogSafely()
            val selectedIcon = customLayout.getSelectedOption()
            // With no icon chosen and an empty name, nothing is written or refreshed.
            if (selectedIcon == null && TextUtils.isEmpty(nameEdit.text)) {
                return
            }
            val updateMap = HashMap<String, String>()
            // With no icon picked the current one stays (a "null" ppath would reset it on the next load).
            if (selectedIcon != null) updateMap.put("ppath", selectedIcon)
            if (!TextUtils.isEmpty(nameEdit.text)) {
                updateMap.put("gname", nameEdit.text.toString())
            }
            // ppath carries the new icon and gname the new name. Only the keys present in the map
            // are passed.
            AppListManager.getInstance().editAppListDetail(appInfo.getGameId(), appInfo.getPackageName(), updateMap, appInfo.getUid())
            val adapter = popup.adapter
            if (adapter != null) {
                // The list reload waits 50ms on the handler and runs only when an adapter was
                // given.
                popup.handler.postDelayed({
                    refreshAfterSave(popup, appInfo, adapter)
                }, 50L)
            }
        }

        /**
         * Reloads the downloaded apps for this uid, pushes them to the adapter, and then drops the
         * adapter, so each showMenu allows one refresh.
         */
        private fun refreshAfterSave(popup: ShortcutPopup, appInfo: AppInfo, adapter: AppListCallback) {
            val appList = AppDataManager.getInstance(popup.mContext).getMDownloadedAppList(-1, appInfo.getUid())
            adapter.onAppsLoaded(appList)
            adapter.onLoadFinished()
            popup.adapter = null
        }

        private fun onResetClicked(popup: ShortcutPopup, button: Button, dialog: Dialog, appInfo: AppInfo, view: View?) {
            popup.hideKeyboard(button)
            dialog.dismissDialogSafely()
            val iconPath = appInfo.getIconPathValue()
            val updateMap = HashMap<String, String>()
            // ppath "0" is written only when a custom icon path is set.
            if (!TextUtils.isEmpty(iconPath)) {
                updateMap.put("ppath", "0")
            }
            // The name is reset to the label read from the APK at the app's path. An empty label
            // shows the uninstall toast and keeps the name, and an unchanged label writes no
            // gname.
            val apkLabel = PackageUtil.getApkLabel(popup.mContext, appInfo.getPath())
            if (TextUtils.isEmpty(apkLabel)) {
                ToastHelper.showToastResId(popup.mContext, R.string.uninstall)
            } else if (apkLabel != appInfo.getAppName()) {
                updateMap.put("gname", apkLabel)
            }
            // Runs even when the map is empty.
            AppListManager.getInstance().editAppListDetail(appInfo.getGameId(), appInfo.getPackageName(), updateMap, appInfo.getUid())
            val adapter = popup.adapter
            if (adapter != null) {
                popup.handler.postDelayed({ refreshAfterReset(adapter, popup, appInfo) }, 50L)
            }
        }

        private fun refreshAfterReset(adapter: AppListCallback, popup: ShortcutPopup, appInfo: AppInfo) {
            val appList = AppDataManager.getInstance(popup.mContext).getMDownloadedAppList(-1, appInfo.getUid())
            adapter.onAppsLoaded(appList)
            adapter.onLoadFinished()
            popup.adapter = null
        }

        /**
         * Runs on the IO executor. The progress dialog is posted first, then addGame runs on this
         * thread, then the success toast is posted, so the three steps happen in that order.
         */
        private fun repairApp(popup: ShortcutPopup, progressDialog: ProgressDialogManager) {
            popup.handler.post { showRepairing(progressDialog, popup) }
            ShortcutHelper.addGame(popup.mContext, popup.appInfo)
            popup.handler.post { showRepairSuccess(progressDialog, popup) }
        }

        private fun showRepairing(progressDialog: ProgressDialogManager, popup: ShortcutPopup) {
            progressDialog.showProgress(popup.mContext, popup.mContext.getString(R.string.reparing))
        }

        private fun showRepairSuccess(progressDialog: ProgressDialogManager, popup: ShortcutPopup) {
            progressDialog.dismiss()
            ToastHelper.showToastResId(popup.mContext, R.string.repair_success)
        }
    }
}
