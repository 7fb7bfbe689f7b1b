/*
 * Checks whether the assistant's file content provider can be reached. It opens a client for the
 * assistant package authority plus a fixed provider suffix and issues a "test.connect" call. A
 * RemoteException on the first call triggers one retry with a freshly opened client. The result is
 * false below API 21, when no client can be opened, or when the retry fails. The static version
 * maps are filled once in the static initializer.
 */
package com.galtenor.kxqp.util;

import android.content.ContentProviderClient;
import android.content.Context;
import android.os.Build;
import android.os.RemoteException;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * 助手连接相关Helper
 */
public class PlatSdkHelper {
	public static final Map<String, Integer> assistantPackageVersions = new HashMap<>(3);
	public static final Map<String,Integer> downloadProviderVersions = new HashMap<>(1);
	static boolean assistanceChecked = false;
	public static long lastCheckTime = 0;

	private static boolean connectFailed = false;

	static {
		assistantPackageVersions.put("com.google.android.gms",3);
		assistantPackageVersions.put("com.google.android.gsf",6);
		assistantPackageVersions.put("com.google.android.gsf.login",4);

		downloadProviderVersions.put("com.android.providers.downloads",8);
	}

	/**
	 * 调用助手的 FileContentProvider 测试能否连接，失败时重试一次
	 * @param context Context
	 * @return true连接成功，反之则失败
	 */
	public static boolean canConnectAssistance(Context context){
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
			//当前版本低于5.0，认为不能连接
			return false;
		}

		long start = System.currentTimeMillis();
		String authority = getAssistancePackage(context);
		ContentProviderClient client = openProviderClient(context,authority);
		if(client == null){
			Log.e("PlatSdkHelper","canConnectAssistance Assistant file provider isn't defined or published !");
			return false;
		}
		boolean result = true;
		try{
			// Only a RemoteException leads to the retry; any other exception propagates after the
			// finally block releases the client.
			client.call("test.connect", null, null);
		}catch (RemoteException error) {
			ContentProviderClient retryClient = openProviderClient(context,authority);
			try{
				// If the retry client is null, this call throws, and the catch below turns that
				// into false.
				retryClient.call("test.connect", null, null);
			}catch (Exception e){
				Log.d("PlatSdkHelper","run: canConnectAssistance error");
				result = false;
			}finally{
				if(retryClient != null){
					retryClient.release();
				}
			}
		}finally{
			client.release();
		}
		long dif = System.currentTimeMillis() - start;
		Log.d("PlatSdkHelper","canConnectAssistance: " + dif);
		return result;
	}

	private static ContentProviderClient openProviderClient(Context context, String authority) {
		ContentProviderClient client;
		// The assistant package gets a fixed suffix. For example, "a.b" becomes
		// "a.b:com.galtenor.kxqp.demo.FileContentProvider".
		authority += ":com.galtenor.kxqp.demo.FileContentProvider";

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			// On API 16 and above, an unstable client is used, so a provider process that dies
			// shows up as a RemoteException rather than ending the caller's process.
			client = context.getContentResolver().acquireUnstableContentProviderClient(authority);
		}else{
			client = context.getContentResolver().acquireContentProviderClient(authority);
		}
		return client;
	}

	public static String getAssistancePackage(Context context) {
		return AssistantHelper.getAssistant32PackageName(context);
	}
}
