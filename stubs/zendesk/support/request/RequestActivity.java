// Stand-in for the Zendesk Support SDK's RequestActivity (not served): a plain "New request" page.
package zendesk.support.request;

import zendesk.support.SupportScreen;

public class RequestActivity extends SupportScreen {
    @Override
    protected String title() {
        return "New request";
    }

    public static SupportScreen.Builder builder() {
        return new SupportScreen.Builder(RequestActivity.class);
    }
}
