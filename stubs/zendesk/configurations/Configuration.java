// Stand-in for the Zendesk SDK's screen Configuration (not served).
package zendesk.configurations;

public interface Configuration {
}
