/*
 * Shows a per-app action menu anchored to a grid icon and runs the chosen action: desktop
 * shortcut, position editing, icon and name customisation, removal, repair or update. show
 * inflates and measures the menu, layoutPopup places it by the icon's column and the room below
 * it, and onClick dispatches on the numeric tag that initItems gave each row. The rename and
 * shortcut flows each build a Dialog whose confirm handler writes through AppListManager or
 * AppLauncher, then may reload the list through the adapter callback after a short delay on the
 * shared handler. The context, appInfo, callback and handler fields set in show are read by the
 * later steps, so show must run first.
 */
package com.ads.vip;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.app.core.AppLauncher;
import com.app.core.AppListManager;
import com.app.core.LockConfig;
import com.ads.device.DeviceInfo;
import com.app.main.AppInfo;
import com.app.main.AppListAdapter;
import com.app.main.Analytics;
import com.app.core.main.AppPermissionChecker;
import com.app.core.main.EventTracker;
import com.app.main.HomeDetector;
import com.app.main.LoadingDialog;
import com.app.main.ShortcutNotice;
import com.app.main.ToastUtil;
import com.app.core.res.AppResources;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.util.ParamsBuilder;
import com.galtenor.kxqp.util.LogUtil;
import com.galtenor.kxqp.util.PriAppUpdater;
import com.galtenor.kxqp.util.ResourceUtil;
import com.galtenor.kxqp.util.ThreadPoolManager;
import com.galtenor.kxqp.util.AppIconUtil;
import com.galtenor.kxqp.util.AppUtil;
import com.galtenor.kxqp.util.DialogUtils;
import com.galtenor.kxqp.util.DensityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Implements OnClickListener itself so every menu row shares one onClick, told apart by the view
 * tag set in initItems.
 */
public class IconPopupWindow extends PopupWindow implements View.OnClickListener {
	private Context context;
	private AppInfo appInfo;
	/**
	 * Grid index of the tapped icon; layoutPopup uses only position % 3, treating the grid as
	 * three columns.
	 */
	private int position;
	/**
	 * Screen coordinates of the popup's top-left corner, rebuilt on each layoutPopup call and
	 * passed to showAtLocation.
	 */
	private Point popupOffset;
	private int screenWidth;
	private int screenHeight;
	private View anchorView;
	/**
	 * Created on the first show call and then reused; repair progress and delayed list reloads are
	 * posted to the thread that created it.
	 */
	private Handler handler = null;
	private Dialog renameDialog;
	private Dialog shortcutDialog;
	/**
	 * Adapter that receives the reloaded app list; it is set to null after one reload, so later
	 * reloads and the position-edit broadcast are skipped until show sets it again.
	 */
	private AppListAdapter callback;
	private String packageName;
	/**
	 * Set by applyCustomName when adding the shortcut throws; onShortcutConfirm reads it right
	 * afterwards to stop before the notice steps.
	 */
	private boolean shortcutFailed;

	/**
	 * Shows the normal, non-private menu.
	 */
	public void show(Context context, View anchorView, int position, AppInfo appInfo, AppListAdapter callback) {
		show(context, anchorView, position, appInfo, callback, false);
	}

	public void show(Context context, View anchorView, int position, AppInfo appInfo, AppListAdapter callback, boolean isPrivate) {
		IconPopupWindow iconPopupWindow = this;
		// Closes any popup this instance already shows, so one instance can be reused for a new
		// icon.
		iconPopupWindow.dismiss();

		this.context = context;
		this.packageName = context.getPackageName();
		this.appInfo = appInfo;
		this.callback = callback;
		if (handler == null) {
			handler = new Handler();
		}
		int fullLayoutId = AppResources.id.full_layout;
		// The cast needs context to be an Activity; a missing full_layout does not stop setup, but
		// the popup is then never shown.
		View fullLayout = ((Activity) context).getWindow().getDecorView().findViewById(fullLayoutId);

		this.anchorView = anchorView;
		if (anchorView == null) {
			return;
		}
		this.position = position;
		iconPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		View popWindow = ResourceUtil.inflateLayout(context, AppResources.layout.lyl_pop_window);
		if (popWindow == null) {
			return;
		}
		iconPopupWindow.setContentView(popWindow);
		// Row visibility must be set before measuring, because rows set to GONE add nothing to the
		// measured height that layoutPopup reads.
		iconPopupWindow.initItems(isPrivate);

		iconPopupWindow.setOutsideTouchable(false);
		iconPopupWindow.setFocusable(true);

		int widthSpec = View.MeasureSpec.makeMeasureSpec(
				DensityUtil.dp2px(context, 168.0F), View.MeasureSpec.EXACTLY);
		// Width is fixed at 168dp; the very large AT_MOST bound lets the content take its natural
		// height.
		int heightSpec = View.MeasureSpec.makeMeasureSpec((1 << 29) - 1, View.MeasureSpec.AT_MOST);
		iconPopupWindow.getContentView().setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		iconPopupWindow.getContentView().measure(widthSpec, heightSpec);

		DisplayMetrics displayMetrics = DeviceInfo.getDisplayMetrics2(context);
		screenHeight = displayMetrics.heightPixels;
		screenWidth = displayMetrics.widthPixels;
		// Relies on the measured content and the screen size set just above.
		iconPopupWindow.layoutPopup();

		if (fullLayout != null) {
			iconPopupWindow.showAtLocation(fullLayout, Gravity.TOP | Gravity.LEFT, popupOffset.x, popupOffset.y);
			// The display event is recorded only when the popup was actually shown.
			EventTracker.create().reset().description("弹出菜单展示").priKey1(93000).priKey2(1).intKey0().build(context);
		}
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}

	/**
	 * Picks the popup position and which arrow image shows from the anchor's column and the space
	 * below it. Example: position 7 gives column 7 % 3 = 1, the middle; in a right-to-left layout
	 * columns 0 and 2 swap, so position 6 maps to column 2.
	 */
	private void layoutPopup() {
		popupOffset = new Point();
		int location[] = new int[2];
		anchorView.getLocationOnScreen(location);

		ImageView titleUp = (ImageView) getContentView().findViewById(AppResources.id.pop_title_up);
		ImageView titleDown = (ImageView) getContentView().findViewById(AppResources.id.pop_title_down);
		LinearLayout rootLayout = (LinearLayout) getContentView().findViewById(AppResources.id.rootView);
		int localPos = position % 3;
		int popWidth = DensityUtil.dp2px(context, 168.0F);
		int popHeight = getContentView().getMeasuredHeight();

		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(popWidth, popHeight);
		rootLayout.setBackgroundResource(AppResources.drawable.pop_window_bg);
		// Places the menu body under the downward arrow image inside the RelativeLayout.
		rl.addRule(RelativeLayout.BELOW, AppResources.id.pop_title_down);
		rootLayout.setLayoutParams(rl);

		// 从右到左布局时镜像列位置
		if (DialogUtils.isRtl()) {
			localPos = 2 - localPos;
		}

		int leftMargin = 0;
		// Column 0 starts 12dp right of the anchor's left edge, column 1 aligns with the anchor,
		// and column 2 is held 12dp from the screen's right edge; leftMargin moves the arrow over
		// the icon within the 168dp popup.
		if (localPos == 0) {
			popupOffset.x = location[0] + DensityUtil.dp2px(context, 12.0F);
			leftMargin = DensityUtil.dp2px(context, 14.0F);
		} else if (localPos == 1) {
			popupOffset.x = location[0];

			leftMargin = popWidth / 2 - DensityUtil.dp2px(context, 8.0F);
		} else if (localPos == 2) {
			popupOffset.x = screenWidth - DensityUtil.dp2px(context, 12.0F) - popWidth;
			leftMargin = popWidth - DensityUtil.dp2px(context, 30.0F);
		}

		// True when the room below the anchor exceeds the popup height. Example: screen height
		// 1920, anchor bottom at 1500 and popHeight 400 give 420 > 400, so the popup opens below
		// the icon and overlaps it by 11dp.
		boolean positionTop = (screenHeight - (location[1] + anchorView.getHeight())) > popHeight;
		if (positionTop) {
			popupOffset.y = location[1] + anchorView.getHeight() - DensityUtil.dp2px(context, 11.0F);
		} else {
			// Otherwise the popup's top sits popHeight above the anchor's top, so the popup ends
			// where the icon begins.
			popupOffset.y = location[1] - popHeight;
		}

		// Opening above shows titleUp and hides titleDown, opening below does the reverse, and the
		// visible arrow gets the column's leftMargin.
		if (!positionTop) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)titleUp.getLayoutParams();
			titleUp.setVisibility(View.VISIBLE);
			titleDown.setVisibility(View.GONE);
			layoutParams.leftMargin = leftMargin;
			titleUp.setLayoutParams(layoutParams);
		} else {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)titleDown.getLayoutParams();
			titleDown.setVisibility(View.VISIBLE);
			titleUp.setVisibility(View.GONE);
			layoutParams.leftMargin = leftMargin;
			titleDown.setLayoutParams(layoutParams);
		}

		setWidth(popWidth);
		setHeight(popHeight + DensityUtil.dp2px(context, 11.0F)); // 高度增加一个向上尖角的高度。
		setAnimationStyle(AppResources.style.pop_window_animation);
	}

	// 对话框按钮监听
	private void initItems(boolean isPrivate) {
		// Tags "1" to "6" are read back in onClick as the switch key. The private menu keeps only
		// delete and update; the normal menu hides update.
		LogUtil.debug("CustomPopupWindow", "getView: isPrivate = " + isPrivate);
		RelativeLayout iv = (RelativeLayout) getContentView().findViewById(AppResources.id.item_pop_icon_relative);
		iv.setTag("1");
		iv.setOnClickListener(this);
		RelativeLayout move = (RelativeLayout) getContentView().findViewById(AppResources.id.item_pop_move_relative);
		move.setTag("2");
		move.setOnClickListener(this);
		RelativeLayout custom = (RelativeLayout) getContentView().findViewById(AppResources.id.item_pop_custom_relative);
		custom.setTag("3");
		custom.setOnClickListener(this);
		RelativeLayout delete = (RelativeLayout) getContentView().findViewById(AppResources.id.item_pop_delete_relative);
		delete.setTag("4");
		delete.setOnClickListener(this);
		RelativeLayout repair = (RelativeLayout) getContentView().findViewById(AppResources.id.item_pop_repair_relative);
		repair.setTag("5");
		repair.setOnClickListener(this);
		RelativeLayout update = (RelativeLayout) getContentView().findViewById(AppResources.id.rl_item_pop_update);
		update.setTag("6");
		update.setOnClickListener(this);

		if (isPrivate) {
			iv.setVisibility(View.GONE);
			move.setVisibility(View.GONE);
			custom.setVisibility(View.GONE);
			repair.setVisibility(View.GONE);
		} else {
			update.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
		// The tag string is parsed as an int; listeners are set only in initItems, and numbers
		// without a case fall to default.
		String tagStr = view.getTag().toString();
		int tagInt = Integer.valueOf(tagStr);
		Map<String, Object> eventParams = new HashMap<>();
		eventParams.put("appname", appInfo.getAppPackageName());
		switch (tagInt) {
			// 桌面图标
			case 1:
				showShortcutDialog(appInfo);
				Analytics.trackEvent(context, "click_pop_desktop_icons", eventParams);
				EventTracker.create().reset().description("桌面图标").priKey1(93000).priKey2(2).intKey0().build(context);
				break;
			// 位置编辑
			case 2:
				// Records which app is being moved in the shared LockConfig; the broadcast, named
				// with this package as prefix and carrying behavior 1 and the uid, is sent only
				// while callback is still set.
				LockConfig.editingUid = appInfo.getUid();
				ToastUtil.showToast(context, AppResources.string.long_click_icon_hint);
				if (callback != null) {
					Intent intent = new Intent(packageName + ".action.switch.button");
					intent.putExtra("behavior", 1);
					intent.putExtra("uid", appInfo.getUid());
					context.sendBroadcast(intent);
				}
				Analytics.trackEvent(context, "click_pop_location_editor", eventParams);
				EventTracker.create().reset().description("位置编辑").priKey1(93000).priKey2(3).intKey0().build(context);
				break;
			// 图标定制
			case 3:
				showRenameDialog(appInfo);
				Analytics.trackEvent(context, "click_pop_edit_the_name", eventParams);
				EventTracker.create().reset().description("图标定制").priKey1(93000).priKey2(4).intKey0().build(context);
				break;
			// 删除应用
			case 4:
				if (appInfo != null) {
					callback.uninstallApp(appInfo);
				}
				Analytics.trackEvent(context, "click_pop_delete_app", eventParams);
				EventTracker.create().reset().description("删除应用").priKey1(93000).priKey2(5).intKey0().build(context);
				break;
			// 一键修复
			case 5:
				IconPopupWindow iconPopupWindow = this;
				// Closes the menu first, because each repair path then opens its own prompt,
				// activity or progress view.
				iconPopupWindow.dismiss();
				boolean hasPermission = false;
				// For arm64 apps repair goes through the .b64 companion's permission activity when
				// its marker exists, otherwise a prompt dialog is shown; other apps are repaired
				// on an IO thread.
				if (appInfo.isArm64()) {
					hasPermission = AppPermissionChecker.hasB64Marker(context);
					if (hasPermission) {
						startPermissionRequest(context, appInfo);
					} else {
						AppPermissionChecker.getInstance().showCustomDialog(context);
					}
				} else {
					LoadingDialog loadingDialog = LoadingDialog.getInstance();
					ThreadPoolManager.executeIo(() -> runRepair(loadingDialog));
				}
				// hasPermission is true only on the arm64 path with the marker, so the status
				// change below happens only there. With download status 8 and an entry for the uid
				// in the list, status 1 is set in memory and written as dstatus "1" to the uid's
				// list file.
				if (hasPermission) {
					if (appInfo.getDownloadStatus() == 8) {
						AppListManager listManager = AppListManager.getInstance();
						listManager.init(context);
						if (listManager.existsInAppList(appInfo.getAppPackageName(), -1, 0, appInfo.getUid())) {
							appInfo.setAppStatus(1);
							String filePath = listManager.getAppListFile(appInfo.getUid());
							Map<String, String> map = new HashMap<>();
							map.put("dstatus", String.valueOf(1));
							listManager.editAppListDetail4("", appInfo.getAppPackageName(), map, filePath);
						}
					}
				}
				Analytics.trackEvent(context, "click_pop_ one_key_repair", eventParams);
				EventTracker.create().reset().description("一键修复").priKey1(93000).priKey2(6).intKey0().build(context);
				break;
			case 6:
				PriAppUpdater.getInstance().promptPopUpdate(context, appInfo);
				break;
			default:
				break;
		}
		// Every case, default included, ends here by closing the popup.
		dismiss();
	}

	/**
	 * Runs on the IO thread, where launchGame blocks, while the two posted calls show and hide the
	 * progress on the handler's thread; posting them in this order keeps the hint ahead of its
	 * dismissal.
	 */
	private void runRepair(LoadingDialog loadingDialog) {
		handler.post(() -> showRepairingHint(loadingDialog));

		AppLauncher.launchGame(context, appInfo);

		handler.post(() -> finishRepair(loadingDialog));
	}

	private void showRepairingHint(LoadingDialog loadingDialog) {
		String message = context.getString(AppResources.string.reparing);
		loadingDialog.showProgress(context, message);
	}

	/**
	 * Posted only after launchGame returns normally.
	 */
	private void finishRepair(LoadingDialog loadingDialog) {
		loadingDialog.dismiss();
		ToastUtil.showToast(context, AppResources.string.repair_success);
	}

	// 弹出"重命名"对话框
	private void showRenameDialog(AppInfo appInfo) {
		// Builds a new rename dialog on each call; the hint shows the current name, or nothing
		// when it is empty, and the watcher filters every typed character.
		IconPopupWindow iconPopupWindow = this;
		iconPopupWindow.renameDialog = null;
		ViewGroup viewGroup =
				(ViewGroup) ResourceUtil.inflateLayout(context, AppResources.layout.lyl_pop_self_icon_dialog);
		EditText editText = (EditText) viewGroup.findViewById(AppResources.id.pop_name_edit);
		String appName = "";
		if (!TextUtils.isEmpty(appInfo.getAppName())) {
			appName = appInfo.getAppName();
		}
		editText.setHint(appName);
		editText.addTextChangedListener(iconPopupWindow.new NameTextWatcher(editText));

		DialogOptionsLayout customRelation = (DialogOptionsLayout) viewGroup.findViewById(AppResources.id.custom_relaLayout);
		Button sureBut = (Button) viewGroup.findViewById(AppResources.id.pop_sure_but);
		Map<String, Object> eventParams = new HashMap<>();
		eventParams.put("appname", appInfo.getAppPackageName());
		// 图标定制”-“确定按钮
		sureBut.setOnClickListener(v -> onRenameConfirm(sureBut, customRelation, editText, appInfo, eventParams, v));
		// The confirm and reset listeners above and below both close this dialog before saving.
		Button resetBut = (Button) viewGroup.findViewById(AppResources.id.pop_reset_but);
		// 图标定制”-“恢复默认按钮
		resetBut.setOnClickListener(v -> onResetConfirm(resetBut, appInfo, eventParams, v));

		viewGroup.setBackgroundColor(Color.TRANSPARENT);
		iconPopupWindow.renameDialog = new Dialog(context, AppResources.style.pop_custom_dialog_theme);
		customRelation.setDialog(iconPopupWindow.renameDialog);
		iconPopupWindow.renameDialog.setContentView(viewGroup);

		Window window = iconPopupWindow.renameDialog.getWindow();
		if (window != null) {
			window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
					| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			window.setGravity(Gravity.CENTER);
			WindowManager.LayoutParams lp = window.getAttributes();
			WindowManager m = (WindowManager) viewGroup.getContext().getSystemService(Context.WINDOW_SERVICE);
			if (m != null) {
				// Stretches the dialog window to the full display width.
				lp.width = m.getDefaultDisplay().getWidth();
			}
			window.setAttributes(lp);
		}

		if (!iconPopupWindow.renameDialog.isShowing()) {
			iconPopupWindow.renameDialog.show();
		}
	}

	/**
	 * Closes the dialog, then saves only when an icon option is chosen or a name is typed; with
	 * neither it returns without saving or tracking. ppath is put even when null, and gname only
	 * for a non-empty field.
	 */
	private void onRenameConfirm(Button sureBut, DialogOptionsLayout customRelation, EditText editText, AppInfo appInfo, Map<String, Object> eventParams, View v) {
		IconPopupWindow iconPopupWindow = this;
		iconPopupWindow.hideKeyboard(sureBut);
		if (iconPopupWindow.renameDialog != null && iconPopupWindow.renameDialog.isShowing()) {
			iconPopupWindow.renameDialog.dismiss();
			iconPopupWindow.renameDialog = null;
		}
		String iconPath = customRelation.getSelectedOption();
		if (iconPath != null || !TextUtils.isEmpty(editText.getText())) {
			Map<String, String> mapText = new HashMap<>();
			mapText.put("ppath", iconPath);
			if (!TextUtils.isEmpty(editText.getText())) {
				mapText.put("gname", editText.getText().toString());
			}
			AppListManager manager = AppListManager.getInstance();
			manager.editAppListDetail2(appInfo.getGameId(), appInfo.getAppPackageName(),
					mapText, appInfo.getUid(), appInfo.isArm64());
			if (callback != null) {
				// The reload waits 50ms on the handler and is scheduled only while callback is
				// set, since addInitialList clears it.
				handler.postDelayed(() -> addInitialList(appInfo), 50);
			}
		} else {
			return;
		}
		eventParams.put("othername", editText.getText());
		Analytics.trackEvent(context, "click_pop_confirm", eventParams);
		EventTracker.create().reset().description("确定").priKey1(93000).priKey2(4).priKey3(2).intKey0().build(context);
		// getOptionId receives the chosen path, which may be null, and its result is sent as text.
		EventTracker.create().reset().description("自定义图标的位置").priKey1(93000).priKey2(4).priKey3(1).stringKey1(customRelation.getOptionId(iconPath) + "").build(context);
	}

	/**
	 * Reloads the merged list for the app's uid and hands it to the adapter once; clearing
	 * callback afterwards stops further reloads and broadcasts until show sets a new one.
	 */
	private void addInitialList(AppInfo appInfo) {
		InitialData initialData = InitialData.getInstance(context);
		ArrayList<AppInfo> appList = initialData.getMergedAppList(-1, appInfo.getUid());
		callback.addList(appList);
		callback = null;
	}

	/** 恢复默认按钮监听 */
	private void onResetConfirm(Button resetBut, AppInfo appInfo, Map<String, Object> eventParams, View v) {
		// Restores defaults. ppath "0" is written only when a custom icon path exists, and gname
		// only when the installed label differs from the current name ignoring case. Example: name
		// "Maps" with label "maps" adds no gname; an empty map is still passed to
		// editAppListDetail2.
		IconPopupWindow iconPopupWindow = this;
		iconPopupWindow.hideKeyboard(resetBut);
		if (iconPopupWindow.renameDialog != null && iconPopupWindow.renameDialog.isShowing()) {
			iconPopupWindow.renameDialog.dismiss();
			iconPopupWindow.renameDialog = null;
		}
		String appName = appInfo.getAppName();
		String iconPath = appInfo.getIconPath();
		String packageName = appInfo.getAppPackageName();
		Map<String, String> mapText = new HashMap<>();
		// 保存ppath和gname
		if (!TextUtils.isEmpty(iconPath)) {
			mapText.put("ppath", "0");
		}
		String label = AppUtil.getAppLabel(context, packageName);
		if (!label.equalsIgnoreCase(appName)) {
			mapText.put("gname", label);
		}
		AppListManager manager = AppListManager.getInstance();
		manager.editAppListDetail2(appInfo.getGameId(), packageName,
				mapText, appInfo.getUid(), appInfo.isArm64());
		if (callback != null) {
			// Same delayed, one-time reload as the rename path.
			handler.postDelayed(() -> addInitialListAfterReset(appInfo), 50L);
		}
		eventParams.put("othername", appInfo.getAppName());
		Analytics.trackEvent(context, "click_pop_restore", eventParams);
		EventTracker.create().reset().description("恢复默认").priKey1(93000).priKey2(4).priKey3(4).intKey0().build(context);
	}

	/**
	 * Same steps as addInitialList: one reload for the uid, then callback is cleared.
	 */
	private void addInitialListAfterReset(AppInfo appInfo) {
		InitialData initialData = InitialData.getInstance(context);
		ArrayList<AppInfo> appList = initialData.getMergedAppList(-1, appInfo.getUid());
		callback.addList(appList);
		callback = null;
	}

	private void showShortcutDialog(AppInfo appInfo) {
		// Builds the add-to-desktop dialog; when HomeDetector reports launcher type 1 it shows a
		// toast and closes the popup instead of opening a dialog.
		shortcutDialog = null;
		if (HomeDetector.getLauncherType() == 1) {
			ToastUtil.showToast(context, AppResources.string.can_not_add_shortcut);
			dismiss();
			return;
		}
		if (shortcutDialog == null) {
			ViewGroup content = (ViewGroup) ResourceUtil.inflateLayout(context, AppResources.layout.lyl_pop_custom_icon_dialog);
			ImageView iv = (ImageView) content.findViewById(AppResources.id.added_icon_img);
			// Previews the app's current icon in the dialog.
			AppIconUtil.showAppIcon(context, appInfo, iv);
			EditText et = (EditText) content.findViewById(AppResources.id.pop_name_edit);
			String appName = "";
			if (!TextUtils.isEmpty(appInfo.getAppName())) {
				appName = appInfo.getAppName();
			}
			et.setHint(appName);
			et.addTextChangedListener(new NameTextWatcher(et));
			DialogOptionsLayout drl = (DialogOptionsLayout) content.findViewById(AppResources.id.custom_relaLayout);
			Button addBut = (Button) content.findViewById(AppResources.id.pop_sure_but);
			// 点击确定按钮监听
			addBut.setOnClickListener(v -> onShortcutConfirm(addBut, drl, et, appInfo, v));
			content.setBackgroundColor(Color.TRANSPARENT);
			shortcutDialog = new Dialog(context, AppResources.style.pop_custom_dialog_theme);
			drl.setDialog(shortcutDialog);
			shortcutDialog.setContentView(content);

			Window dialogWindow = shortcutDialog.getWindow();
			if (dialogWindow != null) {
				dialogWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				dialogWindow.setGravity(Gravity.CENTER);
				WindowManager.LayoutParams lp = dialogWindow.getAttributes();
				WindowManager m = (WindowManager) content.getContext().getSystemService(Context.WINDOW_SERVICE);
				if (m != null) {
					lp.width = m.getDefaultDisplay().getWidth(); // 设置宽度
				}
				dialogWindow.setAttributes(lp);
			}
		}
		if (!shortcutDialog.isShowing()) {
			shortcutDialog.show();
		}
	}

	/** 添加到桌面确定按钮监听 */
	private void onShortcutConfirm(Button addBut, DialogOptionsLayout drl, EditText et, AppInfo appInfo, View v) {
		// Adds the shortcut, then decides on the shortcut notice: it is skipped when adding failed
		// or not_remind is set. Otherwise the source and a JSON of package and uid are saved in
		// permissionSp; launcher type 0 sets not_remind and shows nothing, while any other type
		// shows the notice with that JSON.
		IconPopupWindow iconPopupWindow = this;
		iconPopupWindow.hideKeyboard(addBut);
		if (iconPopupWindow.shortcutDialog != null && iconPopupWindow.shortcutDialog.isShowing()) {
			iconPopupWindow.shortcutDialog.dismiss();
			iconPopupWindow.shortcutDialog = null;
		}
		String iconPath = drl.getSelectedOption();
		iconPopupWindow.applyCustomName(et.getText().toString(), iconPath);
		EventTracker.create().reset().description("确定").priKey1(93000).priKey2(2).priKey3(2).intKey0().build(context);
		EventTracker.create().reset().description("自定义图标的位置").priKey1(93000).priKey2(2).priKey3(1).stringKey1(drl.getOptionId(iconPath) + "").build(context);
		if (iconPopupWindow.shortcutFailed) return;
		SharedPreferences preferences = context.getSharedPreferences("permissionSp", Context.MODE_PRIVATE);
		boolean isNotRemind = preferences.getBoolean("not_remind", false);
		if (isNotRemind) return;
		preferences.edit().putString("from", "addIcon").apply();
		String json = ParamsBuilder.getInstance().newParams().put("pkg", appInfo.getAppPackageName()).put("uid", appInfo.getUid()).toJson();
		preferences.edit().putString("infoJson", json).apply();
		if (HomeDetector.getLauncherType() == 0) {
			preferences.edit().putBoolean("not_remind", true).apply();
			return;
		}
		ShortcutNotice.showShortcutNotice(context, 1, json);
	}

	/**
	 * Puts the typed name and chosen icon on appInfo because addShortcut reads them from it. An
	 * empty name keeps the stored name and leaves rename false; a null icon keeps the stored icon
	 * path.
	 */
	private void applyCustomName(String name, String icon) {
		String oldName = appInfo.getAppName();
		String oldIon = appInfo.getIconPath();
		shortcutFailed = false;
		try {
			AppLauncher launcher = AppLauncher.getInstance();
			// The launcher is attached to the current context before addShortcut uses it.
			launcher.attach(context);
			if (appInfo.rename) {
				appInfo.rename = false;
			}
			if (!TextUtils.isEmpty(name)) {
				appInfo.rename = true;
				appInfo.setAppName(name);
			}
			if (icon != null) {
				appInfo.setIconPath(icon);
			}
			launcher.addShortcut(appInfo);
		} catch (Exception e) {
			// The flag and the toast let onShortcutConfirm end without saving the notice
			// preferences.
			shortcutFailed = true;
			LogUtil.debug("CustomPopupWindow", "addShortcut failed: " + e);
			ToastUtil.showToast(context, AppResources.string.can_not_add_shortcut);
		}
		// Restores the saved name and icon even when addShortcut throws, because the catch above
		// handles the error. The shared appInfo shown in the list keeps its stored values. The
		// rename flag is not restored: it stays true after a non-empty name.
		appInfo.setAppName(oldName);
		appInfo.setIconPath(oldIon);
	}

	/**
	 * Deletes each character other than ASCII letters, digits, @, underscore, dot and the escaped
	 * Unicode ideograph range, then trims. Example: "my app!" becomes "myapp".
	 */
	private static String stripInvalidChars(String input) throws PatternSyntaxException {
		Pattern pattern = Pattern.compile("[^a-zA-Z0-9@_.\u4e00-\u9fa5]");
		Matcher matcher = pattern.matcher(input);
		String result = matcher.replaceAll("");
		return result.trim();
	}

	/**
	 * Filters a name field on every change; used by both the rename and the shortcut dialogs.
	 */
	private class NameTextWatcher implements TextWatcher {
		private EditText mInput;

		private NameTextWatcher(EditText input) {
			mInput = input;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// setText calls this method again; on that pass the text already equals its stripped
			// form, so the filtering stops. Moving the selection puts the caret after the kept
			// text.
			String origin = mInput.getText().toString();
			String name = stripInvalidChars(origin);
			if (!origin.equals(name)) {
				mInput.setText(name);
				mInput.setSelection(name.length());
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}

	/**
	 * Opens PermissionRequestActivity in the companion package named by this package plus ".b64",
	 * with type 6, from 3, and the app's path, package and uid.
	 */
	private void startPermissionRequest(Context context, AppInfo app) {
		Intent intent = new Intent();
		String pkg = context.getPackageName();
		ComponentName componentName = new ComponentName(pkg + ".b64",
				"com.galtenor.kxqp.sdk" + ".PermissionRequestActivity");
		intent.setComponent(componentName);
		intent.setPackage(pkg + ".b64");
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("type", 6);
		intent.putExtra("path", app.getPath());
		intent.putExtra("pkg", app.getAppPackageName());
		intent.putExtra("uid", app.getUid());
		intent.putExtra("from", 3);
		// Exceptions from startActivity are caught and dropped, so a missing companion gives no
		// visible result.
		try {
			context.startActivity(intent);
		} catch (Exception e) {
		}
	}

	/**
	 * Hides the keyboard by the window token of the given button; does nothing when the view or
	 * context is null.
	 */
	private void hideKeyboard(View view) {
		if (view != null && context != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (inputMethodManager != null) {
				inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
			}
		}
	}
}
