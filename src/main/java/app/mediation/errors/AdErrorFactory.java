/*
 * Builds Google Mobile Ads AdError objects from a caller's code and message, stamping each with
 * one of two fixed domain strings.
 */
package app.mediation.errors;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;

public class AdErrorFactory {

    @NonNull
    public static AdError createMintegralError(int code, @NonNull String message) {
        return new AdError(code, message, "com.google.ads.mediation.mintegral");
    }

    @NonNull
    public static AdError createMbridgeError(int code, @NonNull String message) {
        return new AdError(code, message, "com.mbridge.msdk");
    }
}
