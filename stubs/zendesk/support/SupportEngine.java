// Stand-in for the Zendesk Support SDK's SupportEngine (not served): the engine that the help
// center screen is opened with.
package zendesk.support;

public class SupportEngine {
    public static SupportEngine engine() {
        return new SupportEngine();
    }
}
