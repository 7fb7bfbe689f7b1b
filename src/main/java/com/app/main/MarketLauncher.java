package com.app.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.ads.device.AppInfoUtil;

public class MarketLauncher
{
    public static void rateApp(Context context)
    {
        rateAppPackage(context, context.getPackageName());
    }

    /**
     * Only logs and then opens this app's own store listing through rateApp.
     */
    public static void requestInAppReview(Activity activity){
        Log.d("Grade","inAppReview: ");
        rateApp(activity);
    }

    public static void rateAppPackage(Context context, String packageName)
    {
        openStoreListingById(context, packageName);
    }

    public static boolean openStoreListing(Context context)
    {
        String packageName = context.getPackageName();
        return openStoreListingById(context, packageName);
    }

    /**
     * Returns true only after startActivity was called. When AppInfoUtil reports a target SDK of 1
     * or 2, the intent is first pinned to the Play Store package with a web-URL fallback. Any
     * other value sends the unpinned market URI to whatever app resolves it.
     */
    public static boolean openStoreListingById(Context context, String packageName)
    {
        int targetSdk = AppInfoUtil.getTargetSdkVersion(context);
        Uri uri = Uri.parse("market://details?id=" + packageName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // FLAG_ACTIVITY_NEW_TASK is needed because context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PackageManager packageManager = context.getPackageManager();
        if(targetSdk==1 || targetSdk==2){
            // Prefer the Play Store app, then fall back to the web listing
            intent.setPackage("com.android.vending");
            int handlerCount = packageManager.queryIntentActivities(intent, 0).size();
            if (handlerCount > 0) {
                context.startActivity(intent);
                return true;
            } else {
                // The intent is unpinned from the store package, so any handler of web listing
                // URLs can resolve this https fallback.
                intent.setPackage(null);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                handlerCount = packageManager.queryIntentActivities(intent, 0).size();
                if(handlerCount>0){
                    context.startActivity(intent);
                    return true;
                }else {
                    return false;
                }
            }
        }else{
            int handlerCount = packageManager.queryIntentActivities(intent, 0).size();
            if (handlerCount > 0) {
                context.startActivity(intent);
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * id 1 pins the intent to the Play Store package, and id 2 leaves it unpinned with exceptions
     * printed and swallowed; any other id does nothing.
     */
    public static void rateWithStore(Context context, String store, int id)
    {
        if (id == 1)
        {
            launchMarket(context, "com.android.vending", store);
        }
        else if (id == 2)
        {
            try
            {
                launchMarket(context, null, store);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    private static void launchMarket(Context context, String pkg, String value)
    {
        String url = "market://details?id=" + value;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (!TextUtils.isEmpty(pkg))
        {
            intent.setPackage(pkg);
        }
        context.startActivity(intent);
    }
}
