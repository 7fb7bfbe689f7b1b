// Stand-in for the Zendesk Support SDK's CustomField (not served): a ticket field id and value.
package zendesk.support;

public class CustomField {
    private final Long id;
    private final String value;

    public CustomField(Long id, String value) {
        this.id = id;
        this.value = value;
    }

    public Long getId() { return id; }

    public String getValue() { return value; }
}
