/*
 * Binds the main package to a companion package, named by adding ".b64" to the package name, that
 * exposes RemoteMonitorService. It uses that binder to fetch process lists and to check whether a
 * package is running for a user. bindService does nothing in the companion itself, while a binder
 * is held, or while a bind is pending. The connection callbacks set the binder and clear it with
 * bound. If isRunning finds no binder, it starts a rebind 500 ms later on a background thread and
 * returns false.
 */
package com.app.main;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;
import android.util.SparseArray;

import com.galtenor.kxqp.core.RemoteMonitorService;

import java.util.HashMap;
import java.util.List;

public class Connect64Helper {

    private static Connect64Helper sInstance = null;

    private RemoteMonitorService service;
    private Context context;
    private ServiceConnection connection;
    /**
     * Holds the result of bindService. It is cleared on disconnect, on a dead binding and on
     * unbind.
     */
    private boolean bound = false;
    /**
     * 0 means no bind has been tried yet.
     */
    private long lastBindTime = 0;

    public Connect64Helper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static Connect64Helper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Connect64Helper(context);
        }

        return sInstance;
    }

    public boolean isMainApp() {
        String pkg = context.getPackageName();
        // "x.y" counts as the main app; "x.y.b64" does not.
        return !pkg.endsWith(".b64");
    }

    public boolean isBindThrottled() {
        // True within 500 ms of the last bind try, and also before any try. A try at t=1000 gives
        // true at 1300 and false at 1600.
        return System.currentTimeMillis() - lastBindTime < 500 || lastBindTime == 0;
    }

    public void bindService() {
        // 只有主包才可以bind
        if (!isMainApp()) {
            return;
        }
        // 已经绑定了就不必重复绑定了
        if (service != null) {
            return;
        }

        // 知道绑定了，就不要再重复调用bind方法了。
        if (bound) {
            return;
        }

        // The connection is created once and reused, so unbindService passes the same object that
        // bindService registered.
        if(connection == null) {
            connection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Connect64Helper.this.service = RemoteMonitorService.Stub.asInterface(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                 Connect64Helper.this.service = null;
                 bound = false;
            }

                @Override
                public void onBindingDied(ComponentName name) {
                 Connect64Helper.this.service = null;
                 bound = false;
                }
            };
        }

        // The intent is made explicit with setPackage. For package "x.y" the action is
        // "x.y.b64.action.process.64".
        String pkg = context.getPackageName() + ".b64";
        Intent i = new Intent(pkg + ".action.process.64");
        i.setPackage(pkg);
        try{
            // The time is stamped before the call, so it is recorded even if bindService throws.
            lastBindTime = System.currentTimeMillis();
            // A false result leaves bound false, so a later call tries again.
            bound = context.bindService(i, connection, Context.BIND_AUTO_CREATE);
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    public RemoteMonitorService getService() {
        return this.service;
    }

    public boolean hasService() {
        return getService() != null;
    }

    public void unbindService() {
        // Unbinds while bound or connected, then clears the binder and bound.
        if (bound || hasService()) {
            try{
                context.unbindService(connection);
            }catch(Exception e) {
                e.printStackTrace();
            }
            service = null;
            bound = false;
        }
    }

    /**
     * Each map is stored under the key maps.size(). With two entries present, new maps go under 2,
     * 3 and so on. A RemoteException or a null list leaves maps unchanged.
     */
    public void fillMaps(SparseArray<HashMap> maps, int userId) {
        if (hasService()) {
            List<HashMap> processList = null;
            try {
                processList = getService().getProcessList(userId);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            if (processList != null) {
                for (int i = 0; i < processList.size(); i++) {
                    maps.append(maps.size(), processList.get(i));
                }
            }
        }
    }

    public boolean isRunning(String pkg, int userId) {
        Log.d("Connect64Helper", "isRunning_64 hasBinder = " + hasService());
        boolean isRunning = false;

        // A false result can mean not running, no binder or a failed remote call; callers cannot
        // tell these apart.
        if (hasService()) {
            try {
                isRunning = getService().isRunningOn(pkg, userId);
                Log.d("Connect64Helper", "isRunning = " + isRunning);
            } catch (RemoteException e) {
                Log.e("Connect64Helper", "ex =", e);
            }
        } else {
            //if not bound to the 64-bit process, wait 500ms, then bind again
            new Thread() {
                @Override
                public void run() {
                    try {
                        sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The result of this bind comes later, through onServiceConnected. The current
                    // call has already returned false.
                    bindService();
                }
            }.start();
        }

        return isRunning;
    }
}
