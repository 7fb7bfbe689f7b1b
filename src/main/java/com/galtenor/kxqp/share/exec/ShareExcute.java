/*
 * Turns a platform name into a share action. It checks connectivity through a helper class found
 * by reflection, then starts a share activity for the two recognised platforms, passing the name
 * as an extra. The constructor sets Reflecting's shared class loader when it is unset, and
 * execushare's reflective lookups depend on it.
 */
package com.galtenor.kxqp.share.exec;

import android.content.Context;
import android.content.Intent;

import com.share.res.R;
import com.app.main.ToastUtil;
public class ShareExcute {

	private Context context;
	private Class gameUtilClass;
	
	public ShareExcute(Context context){
		// Only the first instance sets the loader. Later instances reuse it, even if they are
		// built from a different context.
		if(Reflecting.mClassLoader==null){
			Reflecting.mClassLoader = context.getApplicationContext().getClassLoader();
		}
		this.context = context;
		gameUtilClass = Reflecting.getClass("com.galtenor.kxqp.gameUtil");
	}
	
	/**
	 * Returns a message, not a status. "ad_about" comes straight back with no network check. When
	 * offline, the no-internet text is returned after a toast. A recognised platform returns its
	 * label after opening the activity. Any other name gets the default text.
	 */
	public String execushare(String platform){
		String backMsg = "您没有该平台";
		if("ad_about".equalsIgnoreCase(platform)){
			return "ad_about";
		}
		// Calls the static getIntance on the helper class, then that instance's
		// isNetworkConnected. Context.class must match the declared parameter type for getMethod
		// to find it.
		boolean isNetworkConnected = (boolean)Reflecting.invokeMethod(Context.class,context, "isNetworkConnected",
				Reflecting.invokeMethod("getIntance", gameUtilClass));
		if(!isNetworkConnected){
			String msg = context.getString(R.string.no_internet);
			ToastUtil.showToast(context, R.string.no_internet);
			return msg;
		}
		
		if("googleplus".equalsIgnoreCase(platform)){
			backMsg = "googleplus分享";
			openShareActivity(platform);
		}else if("facebook".equalsIgnoreCase(platform)){
			backMsg = "facebook分享";
			openShareActivity(platform);
		}
		
		return backMsg;
	}
	
	private void openShareActivity(String platform){
		Intent intent = new Intent(context,Reflecting.getClass("com.tellatia.l6v.osk51on97ovrr"));
		intent.putExtra("gpath",platform);
		// NEW_TASK lets the start work from a non-Activity context. CLEAR_TOP removes any
		// activities above an existing instance of the target.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Restricts the intent to this app's own package.
		intent.setPackage(context.getPackageName());
	    context.startActivity(intent);
	}
}
