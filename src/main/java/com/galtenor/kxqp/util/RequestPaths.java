/*
 * Returns an IconRequest's path, or an empty string when it is null.
 */
package com.galtenor.kxqp.util;

import androidx.annotation.NonNull;

public final class RequestPaths {
    @NonNull
    public static String getPathOrEmpty(IconLoader.IconRequest request) {
        String path = request.getPath();
        return path == null ? "" : path;
    }
}
