// Stand-in for the Zendesk Support SDK's RequestListActivity (not served): a plain "My requests" page.
package zendesk.support.requestlist;

import zendesk.support.SupportScreen;

public class RequestListActivity extends SupportScreen {
    @Override
    protected String title() {
        return "My requests";
    }

    public static SupportScreen.Builder builder() {
        return new SupportScreen.Builder(RequestListActivity.class);
    }
}
