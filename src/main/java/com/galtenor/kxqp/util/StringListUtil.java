/*
 * Converts string lists to and from JSON arrays and String arrays. For empty input it returns an
 * empty string, an empty list or a zero-length array instead of null. It also extends ListUtil so
 * that its self() step sorts, and chainNormalize runs that step inside a chain.
 */
package com.galtenor.kxqp.util;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

public class StringListUtil extends ListUtil<String> {

    protected StringListUtil(List<String> items) {
        super(items);
    }

    /**
     * An empty or null list gives the empty string, not "[]".
     */
    public static String toJsonArray(List<String> items) {
        if (isEmptyList(items)) {
            return "";
        }
        return new JSONArray(items).toString();
    }

    public static List<String> fromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return Collections.emptyList();
        }
        // The TypeToken keeps the List<String> element type for the parser. An empty or null parse
        // result becomes an immutable empty list.
        Type type = new TypeToken<List<String>>() {}.getType();
        List<String> list = JsonUtils.fromJson(json, type);
        if (isEmptyList(list)) {
            return Collections.emptyList();
        }
        return list;
    }

    public static String[] toStringArray(List<String> items) {
        if (isEmptyList(items)) {
            return new String[0];
        }
        return items.toArray(new String[0]);
    }

    @Override
    public ListUtil<String> self() {
        items = sortedCopy(items);
        return this;
    }

    /**
     * Returns the input itself when empty. Otherwise it returns a fixed-size list over a copy
     * sorted in natural order, so [b, a, c] becomes [a, b, c]. A null element makes Arrays.sort
     * throw NullPointerException.
     */
    public static List<String> sortedCopy(List<String> items) {
        if (isEmptyList(items)) {
            return items;
        }
        String[] arr = items.toArray(new String[0]);
        Arrays.sort(arr);
        return Arrays.asList(arr);
    }

    public static List<String> chainNormalize(List<String> items) {
        // The sorting self() step runs third, after removeNulls and distinct and before nonEmpty.
        return new StringListUtil(items)
                .removeNulls()
                .distinct()
                .self()
                .nonEmpty()
                .getItems();
    }
}
