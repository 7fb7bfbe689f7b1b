// Stand-in for the Zendesk core SDK's AnonymousIdentity (not served): a user without name or email.
package zendesk.core;

public class AnonymousIdentity implements Identity {
}
