// Stand-in for Google sign-in (not served by a reachable registry): a signed-in account. The
// stand-in never signs anyone in, so only tests make one.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

import java.util.Collections;
import java.util.Set;

public class GoogleSignInAccount {
    private final String id;
    private final String email;
    private final String displayName;

    public GoogleSignInAccount(String id, String email, String displayName) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
    }

    public String getId() { return id; }

    public String getEmail() { return email; }

    public String getDisplayName() { return displayName; }

    public String getGivenName() { return displayName; }

    public String getFamilyName() { return null; }

    public String getIdToken() { return null; }

    public String getServerAuthCode() { return null; }

    public Uri getPhotoUrl() { return null; }

    public Set<Object> getGrantedScopes() { return Collections.emptySet(); }

    public Set<Object> getRequestedScopes() { return Collections.emptySet(); }
}
