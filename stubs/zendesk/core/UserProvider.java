// Stand-in for the Zendesk core SDK's UserProvider (not served): keeps the user fields it is
// given and hands the merged set back to the callback.
package zendesk.core;

import com.zendesk.service.ZendeskCallback;

import java.util.HashMap;
import java.util.Map;

public class UserProvider {
    private final Map<String, String> fields = new HashMap<>();

    public synchronized void setUserFields(Map<String, String> userFields, ZendeskCallback<Map<String, String>> callback) {
        fields.putAll(userFields);
        if (callback != null) callback.onSuccess(new HashMap<>(fields));
    }
}
