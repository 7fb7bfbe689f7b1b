// Stand-in for the Zendesk Support SDK's RequestConfiguration (not served): the ticket fields a
// new request is filed with.
package zendesk.support.request;

import java.util.ArrayList;
import java.util.List;

import zendesk.configurations.Configuration;
import zendesk.support.CustomField;

public class RequestConfiguration implements Configuration {
    private final List<CustomField> customFields;

    RequestConfiguration(List<CustomField> customFields) {
        this.customFields = customFields;
    }

    public List<CustomField> getCustomFields() {
        return customFields;
    }

    public static class Builder {
        private final List<CustomField> customFields = new ArrayList<>();

        public Builder withCustomFields(List<CustomField> fields) {
            customFields.addAll(fields);
            return this;
        }

        public Configuration config() {
            return new RequestConfiguration(new ArrayList<>(customFields));
        }
    }
}
