package com.app.main;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.galtenor.kxqp.core.SyncService;
import com.app.main.VmLoader;
import com.galtenor.kxqp.util.LaunchWindowAnimation;

import java.util.ArrayList;

/**
 * Handles connectivity, media-mounted, boot, clock/date change and stop-animation broadcasts.
 * Every work branch except time and date starts one of two services.
 */
public class NetworkReceiver extends BroadcastReceiver {
	public static boolean enabled;
	public static boolean syncing;
	private static Context appContext;

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("Notification2Receiver", "Notification2Receiver onReceive enter");
		// Kept in a static field so checkHandler and the worker thread can still reach a context
		// after onReceive has returned.
		appContext = context;
		String action = intent != null ? intent.getAction() : null;
		if (action == null) {
			return;
		}
		if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION) || action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = manager.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isAvailable()) {
				// Removing the pending message before posting a new one collapses a burst of
				// connectivity broadcasts into one check, 10 s after the last one.
				checkHandler.removeMessages(0);
				checkHandler.sendEmptyMessageDelayed(0, 10 * 1000);
				try {
					Intent service = new Intent("com.galtenor.kxqp.action.SmtServService");
					service.setComponent(new ComponentName(context.getPackageName(), "com.galtenor.kxqp.SmtServService"));
					context.startService(service);
				} catch (Exception e) {
				}
			}

			// Media-mounted broadcasts never start the sync. While a previous run has syncing set,
			// no new thread is started.
			if (!syncing && action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
				new Thread() {
					@Override
					public void run() {
						syncing = true;
						if (!VmLoader.isPtLoaded()) {
							VmLoader.vmInit(appContext);
						}
						ArrayList<String> pkgList = new ArrayList<>();
						pkgList.add("com.tencent.mm");
						RunningAppManager.getInstance().process(intent, pkgList);
						syncing = false;
					}
				}.start();

			}
		} else if (action.equals("android.intent.action.BOOT_COMPLETED")) {
			try {
				Intent service = new Intent("com.galtenor.kxqp.action.SmtServService");
				service.setComponent(new ComponentName(context.getPackageName(), "com.galtenor.kxqp.SmtServService"));
				context.startService(service);
			} catch (Exception e) {
			}
		} else if (action.equals("android.intent.action.TIME_SET")
				|| action.equals("android.intent.action.DATE_CHANGED")) {
			SharedPreferences prefer = context.getSharedPreferences("timeToQuery",
					Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
			// A clock or date change zeroes last_time. commit() writes synchronously, so the value
			// is stored before the receiver returns.
			prefer.edit().putLong("last_time", 0).commit();
		} else if (action.equals(context.getPackageName() + ".b64.action.stop.animation")) {
			if (LaunchWindowAnimation.getInstance().getRunning()) {
				LaunchWindowAnimation.getInstance().dismissDialog();
			}
		}
	}

	/**
	 * Handler() binds to the looper of the thread that initialises this class. The class is first
	 * touched from onReceive, which runs on the main thread.
	 */
	private static final Handler checkHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.d("Notification2Receiver", "Notification2Receiver handleMessage enter");
			ConnectivityManager manager = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = manager.getActiveNetworkInfo();
			if (networkInfo != null) {
				Log.d("Notification2Receiver", "Notification2Receiver handleMessage networkInfo != null");
				// A network that is only available but not yet connected does not trigger the
				// check.
				boolean status = networkInfo.isAvailable() && networkInfo.isConnected();
				// On Wi-Fi, or when the last check is missing, in the future or a day old, start the periodic check
				if (status) {
					SharedPreferences prefer = appContext.getSharedPreferences("platform",
							Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? Context.MODE_MULTI_PROCESS : Context.MODE_PRIVATE);
					long last = prefer.getLong("check_time", 0);
					long current = System.currentTimeMillis();
					// Example: with last = 1,000,000 on mobile data, the service starts again once
					// current reaches 1,000,000 + 86,400,000 = 87,400,000 ms.
					if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI || last == 0 || current < last || current >= last + 24 * 60 * 60 * 1000) {
						Intent intent = new Intent(appContext.getPackageName() + ".action.smtmasrv");
						intent.setComponent(new ComponentName(appContext.getPackageName(), SyncService.class.getName()));
						intent.setPackage(appContext.getPackageName());
						intent.putExtra("checkPeriod", true);
						try {
							appContext.startService(intent);
						} catch (Exception e) {
						}
					}
				}
			}
		}
	};
}
