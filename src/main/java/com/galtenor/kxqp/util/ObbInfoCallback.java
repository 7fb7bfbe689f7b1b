/*
 * Result callback that captures an OBB task, a map entry, an OBB info and a size. When invoked, it
 * casts the incoming value to Long and forwards everything to ObbUtil.ObbLoader.handleObbResult,
 * returning that result.
 */
package com.galtenor.kxqp.util;

import callback.ResultCallback;

public final class ObbInfoCallback implements ResultCallback {
    public final com.galtenor.kxqp.util.ObbUtil.ObbTask callbackHolder;
    public final java.util.Map.Entry mapEntry;
    public final com.galtenor.kxqp.model.ObbInfo obbInfo;
    public final long size;

    public ObbInfoCallback(com.galtenor.kxqp.util.ObbUtil.ObbTask callbackHolder, java.util.Map.Entry mapEntry, com.galtenor.kxqp.model.ObbInfo obbInfo, long size) {
        this.callbackHolder = callbackHolder;
        this.mapEntry = mapEntry;
        this.obbInfo = obbInfo;
        this.size = size;
    }

    @Override
    public final Object invoke(Object listener) {
        // A non-Long argument fails the cast with a ClassCastException.
        return ObbUtil.ObbLoader.handleObbResult(callbackHolder, mapEntry, obbInfo, size, (Long) listener);
    }
}
