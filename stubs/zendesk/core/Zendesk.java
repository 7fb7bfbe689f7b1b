// Stand-in for the Zendesk core SDK (not served): keeps the account settings and the identity it
// is given, and the user fields set through its provider store; it talks to no Zendesk server.
package zendesk.core;

import android.content.Context;

public enum Zendesk {
    INSTANCE;

    private String url;
    private String appId;
    private String clientId;
    private Identity identity;
    private ProviderStore providerStore;

    public synchronized void init(Context context, String zendeskUrl, String applicationId, String oauthClientId) {
        this.url = zendeskUrl;
        this.appId = applicationId;
        this.clientId = oauthClientId;
        this.providerStore = new ProviderStore();
    }

    public synchronized boolean isInitialized() {
        return providerStore != null;
    }

    public synchronized void setIdentity(Identity identity) {
        this.identity = identity;
    }

    /** Null until init, as in the SDK. */
    public synchronized ProviderStore provider() {
        return providerStore;
    }
}
