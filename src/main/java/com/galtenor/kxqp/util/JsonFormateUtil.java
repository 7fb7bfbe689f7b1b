/*
 * Builds a JSON object string through chained puts. getInstance returns a new object each call,
 * and builder() or sBuilder() must run first to create the object. Put failures are printed and
 * skipped, and build returns the object's compact string.
 */
package com.galtenor.kxqp.util;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonFormateUtil {
    private JSONObject mJsonObject;

    private JsonFormateUtil() {
    }

    public static JsonFormateUtil getInstance() {
        return new JsonFormateUtil();
    }

    /**
     * Calling it again replaces the object and drops earlier entries.
     */
    public JsonFormateUtil builder() {
        mJsonObject = new JSONObject();
        return this;
    }

    public static JsonFormateUtil sBuilder() {
        return new JsonFormateUtil().builder();
    }

    /**
     * Exceptions, including a NullPointerException when builder() was never called, are printed
     * and the chain continues.
     */
    public JsonFormateUtil addElements(String key, String value) {
        try {
            mJsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }
    public JsonFormateUtil addElements(String key, Object value) {
        try {
            mJsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public String build() {
        return mJsonObject.toString();
    }
}
