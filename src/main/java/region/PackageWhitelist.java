package region;

import java.util.Arrays;
import java.util.List;

/**
 * The Google service packages that each space carries beside the user's clones: they are kept up
 * to date in every space, need the Play Store before a pre-start, and do not count as a game the
 * user added.
 */
public final class PackageWhitelist {
    public static final String[] PRESET_PACKAGES = {
            "com.google.android.gms",
            "com.google.android.gsf",
            "com.google.android.gsf.login"
    };

    public static final List<String> packages = Arrays.asList(PRESET_PACKAGES);

    private PackageWhitelist() {
    }
}
