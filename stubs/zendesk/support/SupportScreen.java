// Stand-in for the Zendesk Support SDK's screens (help center, new request, request list; not
// served): a plain page that names the screen and lists the ticket fields it was opened with.
package zendesk.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import java.util.ArrayList;

import zendesk.configurations.Configuration;
import zendesk.support.request.RequestConfiguration;

public abstract class SupportScreen extends Activity {
    static final String EXTRA_FIELDS = "zendesk_fields";

    protected abstract String title();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StringBuilder text = new StringBuilder(title());
        ArrayList<String> fields = getIntent().getStringArrayListExtra(EXTRA_FIELDS);
        if (fields != null) {
            for (String field : fields) text.append('\n').append(field);
        }
        TextView view = new TextView(this);
        view.setText(text);
        setContentView(view);
    }

    /** Opens the screen with the fields of the given request configurations. */
    public static void open(Context context, Class<? extends SupportScreen> screen, Configuration... configs) {
        ArrayList<String> fields = new ArrayList<>();
        for (Configuration config : configs) {
            if (config instanceof RequestConfiguration) {
                for (CustomField field : ((RequestConfiguration) config).getCustomFields()) {
                    fields.add(field.getId() + "=" + field.getValue());
                }
            }
        }
        Intent intent = new Intent(context, screen).putStringArrayListExtra(EXTRA_FIELDS, fields);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** What the screens' builder() gives: opens that screen. */
    public static class Builder {
        private final Class<? extends SupportScreen> screen;

        public Builder(Class<? extends SupportScreen> screen) {
            this.screen = screen;
        }

        public Builder withEngines(Object... engines) {
            return this;
        }

        public void show(Context context, Configuration... configs) {
            open(context, screen, configs);
        }
    }
}
