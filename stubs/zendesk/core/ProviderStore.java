// Stand-in for the Zendesk core SDK's ProviderStore (not served): gives the user provider.
package zendesk.core;

public class ProviderStore {
    private final UserProvider userProvider = new UserProvider();

    public UserProvider userProvider() {
        return userProvider;
    }
}
