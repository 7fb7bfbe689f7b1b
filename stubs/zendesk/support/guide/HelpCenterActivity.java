// Stand-in for the Zendesk Support SDK's HelpCenterActivity (not served): a plain "Help Center" page.
package zendesk.support.guide;

import zendesk.support.SupportScreen;

public class HelpCenterActivity extends SupportScreen {
    @Override
    protected String title() {
        return "Help Center";
    }

    public static SupportScreen.Builder builder() {
        return new SupportScreen.Builder(HelpCenterActivity.class);
    }
}
