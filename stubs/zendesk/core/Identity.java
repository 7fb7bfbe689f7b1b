// Stand-in for the Zendesk core SDK's Identity (not served).
package zendesk.core;

public interface Identity {
}
