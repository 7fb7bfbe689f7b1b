// Stand-in for the Singular SDK's SDIDAccessorHandler (not served).
package com.singular.sdk;

public interface SDIDAccessorHandler {
    void didSetSdid(String sdid);

    void sdidReceived(String sdid);
}
