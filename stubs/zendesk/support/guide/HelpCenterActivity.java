// Stand-in for the Zendesk Support SDK's HelpCenterActivity (not served): a plain "Help Center" page.
package zendesk.support.guide;

import android.content.Context;

import zendesk.configurations.Configuration;
import zendesk.support.SupportScreen;

public class HelpCenterActivity extends SupportScreen {
    @Override
    protected String title() {
        return "Help Center";
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public Builder withEngines(Object... engines) {
            return this;
        }

        public void show(Context context, Configuration... configs) {
            SupportScreen.open(context, HelpCenterActivity.class, configs);
        }
    }
}
