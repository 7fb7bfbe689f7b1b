/*
 * Shows how memory splits between the system, the apps running inside the host across every user
 * id, and what is left, and lets the user stop one listed app. onResume waits until PluginHelper
 * reports loaded (polling through message 3), then loadRunningApps gathers per-user entries on a
 * worker thread, merges duplicates and computes the totals. It then posts message 2 so the
 * main-thread handler can fill TaskAdapter and animate the bar through messages 1 and 0. The
 * worker writes runningItems and the memory fields, and the main thread reads them only after
 * message 2 arrives. Tapping a row collapses it, stops the process, and reloads the list.
 */
package com.app.main;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.galtenor.kxqp.core.PlatformSdk;
import com.app.PluginHelper;
import com.app.res.R;
import com.galtenor.kxqp.ui.InitialData;
import com.galtenor.kxqp.ui.base.BaseActivity;
import com.galtenor.kxqp.util.AppIconUtil;
import com.galtenor.kxqp.util.AppUtil;
import com.galtenor.kxqp.util.ResourceUtil;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class TaskManagerActivity extends BaseActivity {
    private String packageName;
    /**
     * Sum of the listed apps' values divided by 1024, plus this process's Dalvik memory from
     * getDalvikMemory, so it counts everything attributed to the host.
     */
    private float myMemory;
    private float osMemory;
    private float totalMemory;
    private float myMemoryPercent;
    private float osMemoryPercent;
    private AppInfoView osMemoryLayout;
    private AppInfoView myMemoryLayout;
    private AppInfoView lastMemoryLayout;
    private final ListView[] listViews = new ListView[3];
    /**
     * Filled in place by the worker thread; the adapter takes its own copy only when message 2 is
     * handled.
     */
    private ArrayList<TaskItem> runningItems = new ArrayList<>();
    /**
     * Set by getView for the row being bound and read by that row's icon request.
     */
    ViewHolder viewHolder = null;

    private TaskAdapter adapter;
    private DownloadProgressBar progressBar;
    private RemoteServiceManager taskCleaner;
    private BroadcastHelper processManager;
    private PackageManager packageManager;
    private RelativeLayout progressLayout;

    private RelativeLayout contentLayout;
    private String selfMemoryText;

    private Context context;

    /**
     * Runs on the main looper, so the worker thread reaches the views only by posting codes 0 to 4
     * here.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message paramAnonymousMessage) {
            int i = progressBar.getProgress();
            switch (paramAnonymousMessage.what) {
                // messages 1 and 0 step the progress bar up to the own and then the total used share
                case 0:
                    // Stepping 1 every 10 ms with my 20% and os 30%: message 1 raises the bar to
                    // 21, then message 0 carries it on to 51 and stops.
                    progressBar.setProgress(i + 1);
                    if (i + 1 <= osMemoryPercent + myMemoryPercent) {
                        // Removing queued copies first keeps one chain per code, even when
                        // refreshViews starts a new animation while an old one is pending.
                        handler.removeMessages(0);
                        handler.sendEmptyMessageDelayed(0, 10);
                    }
                    break;
                case 1:
                    progressBar.setProgress(i + 1);
                    if (i + 1 <= myMemoryPercent) {
                        handler.removeMessages(1);
                        handler.sendEmptyMessageDelayed(1, 10);
                    } else
                        handler.sendEmptyMessageDelayed(0, 0);
                    break;
                case 2:
                    // Creates the adapter on the first load and reuses it later. Clearing
                    // isLoading re-enables the row buttons after a dismissal's reload.
                    handler.removeMessages(2);
                    refreshViews();
                    if (adapter != null) {
                        adapter.setItems(runningItems);
                        adapter.notifyDataSetChanged();
                    } else {
                        adapter = new TaskAdapter();
                        adapter.setItems(runningItems);
                        listViews[0].setAdapter(adapter);
                    }
                    progressLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                    isLoading = false;
                    break;
                case 3:
                    handler.removeMessages(3);
                    // Polls every 500 ms until the plugin is ready; onResume posts the first
                    // check.
                    if (PluginHelper.isPtLoaded())
                        loadRunningApps();
                    else
                        handler.sendEmptyMessageDelayed(3, 500L);
                    break;
                case 4:
                    // Posted from onCreate after taskCleaner is assigned, since this case
                    // dereferences it.
                    taskCleaner.bindService();
                    break;
            }
        }
    };

    private DecimalFormat memoryFormat;

    private boolean isLoading = false;
    /**
     * US symbols keep '.' as the decimal separator, which matters because getDalvikMemory's output
     * is parsed back with Float.parseFloat; 12.3456 formats as "12.35".
     */
    private DecimalFormat defaultFormat = new DecimalFormat("#0.##",new DecimalFormatSymbols(Locale.US));

    protected void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        context =this;
        packageName = getPackageName();
        setContentView(R.layout.activity_task_manager);
        memoryFormat = defaultFormat;
        packageManager = getPackageManager();
        initViews();
        taskCleaner = RemoteServiceManager.getInstance(context);
        handler.sendEmptyMessage(4);
    }

    protected void onDestroy() {
        super.onDestroy();
        if (runningItems != null)
            runningItems.clear();
        if (adapter != null)
            adapter = null;
    }

    public void onBackPressed() {
        super.onBackPressed();
        exitActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The progress layout is shown on every resume and hidden again only by message 2.
        progressLayout.setVisibility(View.VISIBLE);
        if (PluginHelper.isPtLoaded()) {
            loadRunningApps();
        } else {
            handler.removeMessages(3);
            handler.sendEmptyMessageDelayed(3, 1000L);
        }
    }

    private void loadRunningApps() {
        processManager = BroadcastHelper.getInstance();
        // Emptied on the calling thread before the worker starts, so the reconcile loop below
        // normally just appends each merged item.
        runningItems.clear();
        new Thread() {
            public void run() {
                try {
                    // Highest user id; every id from 0 up to and including it is queried.
                    int i = PlatformSdk.getMaxUserId(context);
                    List temp = new ArrayList();
                    Long localLong = 0L;
                    // Pauses once for 100 ms in this case; the condition is not checked again
                    // afterwards.
                    if (!taskCleaner.hasService()
                            && AppPermissionChecker.hasB64Marker(context) && taskCleaner.isBindThrottled()) {
                        try {
                            sleep(100L);
                        } catch (InterruptedException localInterruptedException) {
                            localInterruptedException.printStackTrace();
                        }
                    }
                    for (int i3 = 0; i3 <= i; i3++) {
                        List runningAppItems = new ArrayList();
                        // BroadcastHelper returns the per-user map, which is handed to
                        // taskCleaner.fillMaps with the same user id before its entries are read.
                        SparseArray runningAppMemoryInfos2 = processManager.getRunningApps(i3);
                        taskCleaner.fillMaps(runningAppMemoryInfos2,i3);
                        Log.d("TaskManagerActivity", "runningAppMemoryInfos2.size():"+runningAppMemoryInfos2.size()+""+i3);
                        for (int i1 = 0; i1 < runningAppMemoryInfos2.size(); i1++) {
                            HashMap runningAppsInfo = (HashMap) runningAppMemoryInfos2.get(runningAppMemoryInfos2.keyAt(i1));
                            if (runningAppsInfo != null) {
                                // A map lacking either key makes toString throw. The catch below
                                // then ends the whole load without posting message 2, so the
                                // progress layout stays visible.
                                String str2 = runningAppsInfo.get("pkg").toString();
                                String str3 = runningAppsInfo.get("").toString();
                                // Tries findAppByPackage with false, then with true, as the last
                                // argument. Entries matched by neither, or without an app name,
                                // are skipped and not added to localLong.
                                AppInfo localAppInfo = InitialData.getInstance(context)
                                        .findAppByPackage(-1, i3, str2, false);
                                if (localAppInfo == null) {
                                    localAppInfo = InitialData.getInstance(context)
                                            .findAppByPackage(-1, i3, str2, true);
                                }
                                String appName = null;
                                Drawable appIcon = null;
                                if (localAppInfo != null) {
                                    appName = localAppInfo.getAppName();
                                    appIcon = localAppInfo.getAppIcon();
                                }
                                if (appName != null) {
                                    // The raw value is summed unscaled for the totals, while the
                                    // row shows it divided by 1024; 51200 shows as 50.
                                    localLong += Long.parseLong(str3);
                                    TaskItem taskItem = new TaskItem();
                                    taskItem.setUserId(i3);
                                    taskItem.setAppIcon(appIcon);
                                    taskItem.setPackageName(str2);
                                    taskItem.setMemory(Float.parseFloat(str3) / 1024.0F);
                                    taskItem.setAppName(appName);
                                    taskItem.setIconPath(localAppInfo.getIconPath());
                                    runningAppItems.add(taskItem);
                                }
                            }
                        }
                        // Merging happens per user, so one package running under two user ids
                        // stays as two rows.
                        mergeDuplicates(runningAppItems);
                        temp.addAll(runningAppItems);
                        runningAppItems.clear();
                    }
                    int taskAdapterItemCount = runningItems.size();
                    int newLoadedItemCount = temp.size();
                    int max = Math.max(taskAdapterItemCount, newLoadedItemCount);

                    // Overwrites slots that already exist and appends the rest, so runningItems
                    // ends up holding the merged lists of all users in user-id order.
                    for (int i1 = 0; i1 < max; i1++) {
                        if (i1 < newLoadedItemCount) {
                            TaskItem tempItem = (TaskItem) temp.get(i1);
                            if (tempItem != null) {
                                if (i1 < taskAdapterItemCount) {
                                    runningItems.set(i1, tempItem);
                                } else {
                                    runningItems.add(tempItem);
                                }
                            }
                        } else
                            runningItems.remove(i1);
                    }
                    // All three figures share getTotalMemory's scale divided by 1024. The free
                    // share shown later is total minus osMemory minus myMemory.
                    totalMemory = getTotalMemory() / 1024.0F;
                    selfMemoryText = getDalvikMemory();
                    Float selfMemoryNum = Float.parseFloat(selfMemoryText);
                    myMemory = localLong / 1024.0F + selfMemoryNum;
                    // The system share is used memory minus what the listed apps account for.
                    osMemory = (getUsedMemory() - localLong) / 1024.0F;
                    handler.sendEmptyMessage(2);
                } catch (Exception localException) {
                    localException.printStackTrace();
                }
            }
        }.start();
    }


    // sums up the memory of entries with the same package and user into the first one
    private void mergeDuplicates(List<TaskItem> paramList) {
        // Worked trace for A(10), A(5), A(3). At i=0 the first A becomes 18 and the other two are
        // queued. At i=1 the second adds 3 to itself and queues the third again. removeAll then
        // drops the second and third, leaving A(18).
        List deleteList = new ArrayList();
        try {
            int i = 0;
            while (i < paramList.size()) {
                String str = paramList.get(i).getPackageName();
                int j = paramList.get(i).getUserId();
                int k = i;
                for (int m = i + 1; m < paramList.size(); m++)
                    if (str.equals(paramList.get(m).getPackageName())
                            && j == paramList.get(m).getUserId()) {
                        paramList.get(i).setMemory(paramList.get(i).getMemory() + paramList.get(m).getMemory());
                        deleteList.add(paramList.get(m));
                    }
                i = k + 1;
            }
        } catch (Exception localException) {

        }
        paramList.removeAll(deleteList);
    }

    /**
     * Called on the main thread from message 2. With total 4000, os 1200 and my 800, the
     * percentages are 30 and 20 and the free label shows 2000. A zero total gives non-finite
     * percentages, so the bar animation stops after its first step.
     */
    protected void refreshViews() {
        progressBar.setProgress(0);
        osMemoryLayout.setMemoryText(""+ memoryFormat.format(osMemory));
        myMemoryLayout.setMemoryText( "" + memoryFormat.format(myMemory));
        lastMemoryLayout.setMemoryText( "" + memoryFormat.format(totalMemory - osMemory - myMemory));
        osMemoryPercent = osMemory / totalMemory * 100.0f;
        myMemoryPercent = myMemory / totalMemory * 100.0f;
        progressBar.setMyMemory(myMemoryPercent);
        // Message 1 animates the host's own share first, then hands off to message 0 for the
        // combined share.
        handler.sendEmptyMessage(1);
    }

    private void killTask(TaskItem paramTaskItem) {
        killProcess(paramTaskItem.getPackageName(), paramTaskItem.getUserId());
    }

    private void killProcess(String paramString, final int userId) {

        AppInfo localAppInfo;
        // Scans that user's merged app list; the loop ends either on the first matching package or
        // with null when the list runs out.
        Iterator<AppInfo> localIterator = InitialData.getInstance(context).getMergedAppList(-1,userId)
                .iterator();
        // take the first app with this package name
        do {
            if (!localIterator.hasNext()) {
                localAppInfo = null;
                break;
            }
            localAppInfo = localIterator.next();
        } while (!localAppInfo.getAppPackageName().equals(paramString));
        // Arm64 apps are stopped through the remote service, and only while it is bound; otherwise
        // nothing is sent for them. Every other app goes through processManager.
        if (localAppInfo.isArm64()) {
            if (taskCleaner.hasService())
                try {
                    taskCleaner.getService().killProcess(paramString,userId);
                } catch (RemoteException localRemoteException) {
                    localRemoteException.printStackTrace();
                }
        } else {
            processManager.killProcess(userId, paramString);
        }
    }

    /**
     * Stops the app only after the row has fully collapsed. It removes the item from the adapter's
     * own list, not from runningItems. Marking the holder dismissed makes getView inflate a fresh
     * row instead of reusing the collapsed one. The reload then ends in message 2, which clears
     * isLoading.
     */
    private void dismissItem(final View view, final TaskItem paramTaskItem) {
        collapseView(view, new Animation.AnimationListener() {
            public void onAnimationEnd(Animation paramAnonymousAnimation) {
                killTask(paramTaskItem);
                adapter.getItems().remove(paramTaskItem);
                ((ViewHolder) view.getTag()).dismissed = true;
                loadRunningApps();
            }

            public void onAnimationRepeat(Animation paramAnonymousAnimation) {
            }

            public void onAnimationStart(Animation paramAnonymousAnimation) {
            }
        });
    }

    private void collapseView(final View targetView, Animation.AnimationListener listener) {
        // Uses the height already measured at the start; the row shrinks linearly over 300 ms, so
        // at 120 px and time 0.25 it is 90 px tall.
        final int original_height = targetView.getMeasuredHeight();
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // On the final frame the view is hidden rather than left at height 0.
                if (interpolatedTime == 1) {
                    targetView.setVisibility(View.GONE);
                } else {
                    targetView.getLayoutParams().height = original_height - (int) (original_height * interpolatedTime);
                    targetView.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                // Returning true tells the framework the animation changes the view's bounds, so
                // layout is redone each frame.
                return true;
            }
        };

        // Set listener if needed
        if (listener != null) {
            animation.setAnimationListener(listener);
        }
        animation.setDuration(300);
        targetView.startAnimation(animation);
    }

    private void initViews() {
        // Only the first list view slot is assigned, and message 2 attaches the adapter to it.
        listViews[0] = (ListView) findViewById(R.id.task_content_list);
        progressBar = (DownloadProgressBar) findViewById(R.id.task_progressbar);

        osMemoryLayout = (AppInfoView) findViewById(R.id.os_task_layout);
        myMemoryLayout = (AppInfoView) findViewById(R.id.my_task_layout);
        lastMemoryLayout = (AppInfoView) findViewById(R.id.last_task_layout);
        ImageButton backButton = (ImageButton) findViewById(R.id.ib_back);

        progressLayout = (RelativeLayout) findViewById(R.id.progress_layout);

        contentLayout = (RelativeLayout) findViewById(R.id.content_layout);

        osMemoryLayout.setDrawableName(R.drawable.task_dot_my);
        myMemoryLayout.setDrawableName(R.drawable.task_dot_os);
        lastMemoryLayout.setDrawableName(R.drawable.task_dot_last);

        osMemoryLayout
                .setNameText(R.string.task_os_memory);
        myMemoryLayout
                .setNameText(R.string.app_name);
        lastMemoryLayout
                .setNameText(R.string.task_last_memory);

        TextView title = (TextView)findViewById(R.id.tv_title);
        title.setText(R.string.task_manager_name);

        // The top-left back icon simply finishes, without the slide-out transition that the back
        // key uses through exitActivity.
        findViewById(R.id.iv_back).setOnClickListener(view -> onBackClick(view));
    }

    private void onBackClick(View view) {
        finish();
    }

    private void exitActivity() {
        finish();
        overridePendingTransition(0, R.anim.slide_right_out);
    }

    /**
     * Row 0 is always the host itself, and rows from 1 on show items shifted by one.
     */
    class TaskAdapter extends BaseAdapter {
        private final List<TaskItem> items = new ArrayList<TaskItem>();

        TaskAdapter() {
        }

        public void setItems(ArrayList<TaskItem> arrayList) {
            // Copies the entries, so later changes the worker makes to runningItems do not reach
            // the list until the next setItems.
            items.clear();
            items.addAll(arrayList);
        }

        public List<TaskItem> getItems() {
            return this.items;
        }

        public View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
            // Row 0 is inflated fresh each time. A recycled view is reused only if its holder was
            // not dismissed by a collapse.
            if ((paramView == null) || (paramInt == 0)
                    || (((TaskManagerActivity.ViewHolder) paramView.getTag()).dismissed)) {
                paramView = ResourceUtil.inflateLayout(context, R.layout.task_list_item);
                viewHolder = new ViewHolder();

                viewHolder.icon = (ImageView) paramView.findViewById(R.id.task_game_iv);
                viewHolder.actionButton = (Button) paramView.findViewById(R.id.task_game_btn);
                viewHolder.nameText = (TextView) paramView.findViewById(R.id.task_game_tv);
                viewHolder.memoryText = (TextView) paramView.findViewById(R.id.task_memory_tv);
                paramView.setTag(viewHolder);
            } else
                viewHolder = (TaskManagerActivity.ViewHolder) paramView.getTag();

            // the first row shows this app itself
            if (paramInt == 0) {
                viewHolder.icon.setImageDrawable(loadAppIcon());
                viewHolder.nameText.setText(AppUtil.getSelfAppName(context));
                viewHolder.memoryText.setText(selfMemoryText+"");
                viewHolder.actionButton.setVisibility(View.GONE);
            } else if (--paramInt < items.size()) {
                final TaskItem item = items.get(paramInt);
                AppIconUtil.loadIntoView(context, new AppIconUtil.IconRequest() {
                    @NonNull
                    @Override
                    public String getIconPath() {
                        return item.getIconPath();
                    }

                    @NonNull
                    @Override
                    public ImageView getTargetView() {
                        return viewHolder.icon;
                    }

                    @Override
                    public String getPackageName() {
                        return item.getPackageName();
                    }
                });
                viewHolder.actionButton.setVisibility(View.VISIBLE);
                viewHolder.memoryText.setText(memoryFormat.format(item.getMemory()) +"");
                int userId=item.getUserId();
                // Entries from user ids above 0 get userId + 1 appended to the name, so user 1
                // shows as "Name2"; user 0 gets no suffix.
                viewHolder.nameText.setText(item.getAppName()+(userId>0 ? ""+(userId+1) :""));

                final View view=paramView;
                // The listener keeps the row view so dismissItem can collapse exactly this row.
                viewHolder.actionButton.setOnClickListener(clicked -> onActionClick(view, item, clicked));
            }
            return paramView;
        }

        private void onActionClick(View view, TaskItem item, View clicked) {
            // isLoading lets only one dismissal run at a time until its reload completes; taps in
            // between only show the loading toast.
            if (!isLoading) {
                isLoading = true;
                dismissItem(view, item);
                EventTracker.create().reset().description("").priKey1(102000).intKey0().build(context);
            } else
                ToastUtil.showToast(context, R.string.loading);
        }

        public int getCount() {
            // One extra row for the host's own entry at position 0.
            return items.size() + 1;
        }

        public Object getItem(int paramInt) {
            return null;
        }

        public long getItemId(int paramInt) {
            return 0L;
        }
    }

    class ViewHolder {
        ImageView icon;
        Button actionButton;
        TextView nameText;
        TextView memoryText;
        boolean dismissed = false;

        ViewHolder() {
        }
    }

    /**
     * Icon of the host package for row 0; null if lookup fails.
     */
    public Drawable loadAppIcon() {
        try {
            ApplicationInfo localApplicationInfo = packageManager.getApplicationInfo(packageName, 128);
            return localApplicationInfo.loadIcon(packageManager);
        } catch (Exception localException) {
            localException.printStackTrace();
        }
        return null;
    }

    /**
     * Reads dalvikPrivateDirty for this process only, in kB, and divides by 1024. 25600 becomes
     * "25", formatted with memoryFormat so it parses back in loadRunningApps.
     */
    public String getDalvikMemory() {
        Context localContext = this;
        ActivityManager localActivityManager = (ActivityManager) localContext.getSystemService("activity");
        int[] pids = new int[1];
        pids[0] = android.os.Process.myPid();
        Debug.MemoryInfo[] localMemoryInfoArray
                = localActivityManager.getProcessMemoryInfo(pids);
        int j =localMemoryInfoArray[0].dalvikPrivateDirty;
        float f=(float)j/1024.0f;
        return String.valueOf(memoryFormat.format(f));
    }

    /**
     * Reads only the first line of the meminfo file. Read failures return 0, while parse errors
     * propagate to the caller, where loadRunningApps' catch ends the load.
     */
    public long getTotalMemory() {
        try {
            Long localLong = 0L;
            FileReader localFileReader = new FileReader(
                    "proc/meminfo");
            BufferedReader localBufferedReader = new BufferedReader(
                    localFileReader, 2048);
            String str = localBufferedReader.readLine();
            localBufferedReader.close();
            int i = str.indexOf("MemTotal:");
            localLong = Long.parseLong(str.substring(i)
                    .replaceAll("", ""));
            return localLong.longValue();
        } catch (FileNotFoundException localFileNotFoundException) {
            localFileNotFoundException.printStackTrace();
        } catch (IOException localIOException) {
            localIOException.printStackTrace();
        }
        return 0L;
    }

    /**
     * availMem is in bytes, so it is divided by 1024 to match getTotalMemory. With total 4000000
     * and 1024000000 bytes available, the result is 3000000. Without an ActivityManager, availMem
     * stays 0 and used equals total.
     */
    public long getUsedMemory() {

        Context localContext = this;
        ActivityManager localActivityManager = (ActivityManager) localContext
                .getSystemService(ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo localMemoryInfo = new ActivityManager.MemoryInfo();
        if (localActivityManager != null)
            localActivityManager.getMemoryInfo(localMemoryInfo);
        float f = (float) getTotalMemory() - (float) localMemoryInfo.availMem / 1024.0F;
        return (long) f;
    }
}
