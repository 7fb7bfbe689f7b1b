// Stand-in for the Galdelia attribution SDK's GaldeliaParams (not served): reads the install id
// from the SDK's store, creating it on first use.
package com.galdelia.android.params;

import com.galdelia.android.store.SharedPrefsStore;

import java.util.UUID;

public class GaldeliaParams {
    private final SharedPrefsStore store;

    public GaldeliaParams(SharedPrefsStore store) {
        this.store = store;
    }

    public synchronized String getAnalyticsInstallationID() {
        String id = store.getString("analytics_installation_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            store.putString("analytics_installation_id", id);
        }
        return id;
    }
}
