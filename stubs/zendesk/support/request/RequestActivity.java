// Stand-in for the Zendesk Support SDK's RequestActivity (not served): a plain "New request" page.
package zendesk.support.request;

import android.content.Context;

import zendesk.configurations.Configuration;
import zendesk.support.SupportScreen;

public class RequestActivity extends SupportScreen {
    @Override
    protected String title() {
        return "New request";
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public Builder withEngines(Object... engines) {
            return this;
        }

        public void show(Context context, Configuration... configs) {
            SupportScreen.open(context, RequestActivity.class, configs);
        }
    }
}
