// Stand-in for the ByteDance AppLog (DataRangers) analytics SDK, which is not served. It keeps
// what the app hands it (config, header fields, user profile, events) in memory in this process
// and sends nothing; the app's own BI code runs unchanged on top of it.
package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class AppLog {

    /** One event as it would be queued for upload: its name, its params and the header at that time. */
    public static final class Event {
        public final String name;
        public final JSONObject params;
        public final Map<String, Object> header;

        Event(String name, JSONObject params, Map<String, Object> header) {
            this.name = name;
            this.params = params;
            this.header = header;
        }
    }

    private static final Map<String, Object> header = new HashMap<>();
    private static final JSONObject profile = new JSONObject();
    private static final List<Event> events = new ArrayList<>();
    private static final List<IDataObserver> observers = new ArrayList<>();
    private static InitConfig config;
    private static boolean started;
    private static boolean registered;
    private static boolean encryptAndCompress;
    private static String userUniqueId;

    private AppLog() {
    }

    /** Init loads the device ids and hands them to the observers, as the SDK does before any start. */
    public static void init(Context context, InitConfig initConfig) {
        List<IDataObserver> copy;
        String did;
        synchronized (AppLog.class) {
            config = initConfig;
            if (initConfig.isAutoStart()) {
                started = true;
            }
            copy = new ArrayList<>(observers);
            did = deviceId();
        }
        for (IDataObserver observer : copy) {
            observer.onIdLoaded(did, "", did);
        }
    }

    public static void init(Context context, InitConfig initConfig, Activity activity) {
        init(context, initConfig);
    }

    public static synchronized void register() {
        registered = true;
    }

    public static synchronized boolean hasStarted() {
        return started;
    }

    public static synchronized void start() {
        started = true;
    }

    public static synchronized void setEncryptAndCompress(boolean enable) {
        encryptAndCompress = enable;
    }

    public static synchronized void setUserUniqueID(String id) {
        userUniqueId = id;
    }

    public static synchronized void addDataObserver(IDataObserver observer) {
        observers.add(observer);
    }

    public static synchronized void setHeaderInfo(HashMap<String, Object> map) {
        if (map != null) header.putAll(map);
    }

    public static synchronized void setHeaderInfo(String key, Object value) {
        header.put(key, value);
    }

    public static synchronized void removeHeaderInfo(String key) {
        header.remove(key);
    }

    public static synchronized Map<String, Object> getHeader() {
        return new HashMap<>(header);
    }

    public static synchronized void profileSet(JSONObject values) {
        Iterator<String> keys = values.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                profile.put(key, values.opt(key));
            } catch (JSONException ignored) {
            }
        }
    }

    public static void onEventV3(String name) {
        onEventV3(name, new JSONObject());
    }

    public static synchronized void onEventV3(String name, JSONObject params) {
        events.add(new Event(name, params, new HashMap<>(header)));
    }

    /** The events recorded so far, oldest first. */
    public static synchronized List<Event> getEvents() {
        return new ArrayList<>(events);
    }

    private static String deviceId() {
        String appId = config == null ? "" : config.getAid();
        return Integer.toHexString((appId + userUniqueId).hashCode());
    }
}
