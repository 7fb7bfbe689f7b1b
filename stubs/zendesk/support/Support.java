// Stand-in for the Zendesk Support SDK (not served): remembers that it was set up on the core SDK.
package zendesk.support;

import zendesk.core.Zendesk;

public enum Support {
    INSTANCE;

    private Zendesk zendesk;

    public synchronized void init(Zendesk zendesk) {
        this.zendesk = zendesk;
    }

    public synchronized boolean isInitialized() {
        return zendesk != null && zendesk.isInitialized();
    }
}
