/*
 * Collects validation message strings; getMessages hands out the internal list itself, so callers
 * add messages through it.
 */
package validation;

import java.util.ArrayList;
import java.util.List;

public class ValidationMessages {

    private final List<String> messages = new ArrayList<>();

    public boolean hasMessages() {
        return !messages.isEmpty();
    }

    public List<String> getMessages() {
        return messages;
    }
}
