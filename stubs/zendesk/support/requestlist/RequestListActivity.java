// Stand-in for the Zendesk Support SDK's RequestListActivity (not served): a plain "My requests" page.
package zendesk.support.requestlist;

import android.content.Context;

import zendesk.configurations.Configuration;
import zendesk.support.SupportScreen;

public class RequestListActivity extends SupportScreen {
    @Override
    protected String title() {
        return "My requests";
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public Builder withEngines(Object... engines) {
            return this;
        }

        public void show(Context context, Configuration... configs) {
            SupportScreen.open(context, RequestListActivity.class, configs);
        }
    }
}
