package com.galtenor.kxqp.background_resident.phone;

import android.util.SparseArray;

import java.util.HashMap;
import java.util.Map;

/**
 * The settings screens known for one phone model, by type (4 is the auto-start screen). Models are
 * registered with register; no table of models is shipped, so an unknown model gives
 * null and callers fall back to their generic hint.
 */
public class Phone {
    private static final Map<String, Phone> phones = new HashMap<>();
    private final SparseArray<AppInfo> apps = new SparseArray<>();

    public static synchronized Phone getPhoneByModel(String model) {
        return model == null ? null : phones.get(model);
    }

    public static synchronized Phone register(String model) {
        Phone phone = phones.get(model);
        if (phone == null) {
            phone = new Phone();
            phones.put(model, phone);
        }
        return phone;
    }

    public Phone putApp(int type, AppInfo app) {
        apps.put(type, app);
        return this;
    }

    public AppInfo getAppByType(int type) {
        return apps.get(type);
    }
}
