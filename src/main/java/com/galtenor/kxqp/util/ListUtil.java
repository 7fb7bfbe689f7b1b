package com.galtenor.kxqp.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.arch.core.util.Function;
import androidx.core.util.ObjectsCompat;
import androidx.core.util.Predicate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Wraps a list so that cleanup steps can be chained. Each instance method replaces items with the
 * result of the matching static helper and returns the same wrapper. The static helpers also work
 * alone on plain lists. Most of them build new lists, but removeNullItems edits the given list in
 * place.
 */
public class ListUtil<T> {
    protected List<T> items;

    protected ListUtil(List<T> items) {
        this.items = items;
    }


    @NonNull
    public ListUtil<T> distinct() {
        items = distinctList(items);
        return this;
    }

    public static <T> List<T> distinctList(@Nullable List<T> list) {
        if (isEmptyList(list)) {
            return list;
        }
        // Keeps the first of each group of equal items, in the original order, using equals and
        // hashCode, so [a, b, a] gives [a, b]. A null or empty input comes back as the same
        // object; any other input gives a new list.
        Set<T> set = new HashSet<>();
        List<T> filterList = new ArrayList<>();
        for (T item : list) {
            if (set.add(item)) {
                filterList.add(item);
            }
        }
        return filterList;
    }

    @NonNull
    public ListUtil<T> removeNulls() {
        items = removeNullItems(items);
        return this;
    }

    public static <T> List<T> removeNullItems(@Nullable List<T> list) {
        if (isEmptyList(list)) {
            return list;
        }
        // Nulls are removed in place through the iterator, so the list must support removal. An
        // unmodifiable list throws UnsupportedOperationException once a null is found.
        Iterator<T> iterator = list.iterator();
        while (iterator.hasNext()) {
            if (iterator.next() == null) {
                iterator.remove();
            }
        }
        return list;
    }

    @NonNull
    public ListUtil<T> nonEmpty() {
        items = nonEmptyOrEmptyList(items);
        return this;
    }

    @NonNull
    public static <T> List<T> nonEmptyOrEmptyList(@Nullable List<T> list) {
        if (isNotEmptyList(list)) {
            return list;
        }
        // Null or empty input gives the shared immutable empty list, so callers never receive null
        // but cannot add to the result.
        return Collections.emptyList();
    }

    public static <T> boolean listsDiffer(@Nullable List<T> list1, @Nullable List<T> list2) {
        // The comparison is order-sensitive, so [1, 2] against [2, 1] differs. The same reference,
        // including two nulls, does not differ. Exactly one null, or unequal sizes, does differ.
        if (list1 == list2) {
            return false;
        }
        if (list1 == null || list2 == null) {
            return true;
        }
        if (list1.size() != list2.size()) {
            return true;
        }
        int index = 0;
        for (T item : list1) {
            // Items are compared with null-safe equality, so two null elements at the same index
            // count as equal.
            if (!ObjectsCompat.equals(item, list2.get(index))) {
                return true;
            }
            index++;
        }
        return false;
    }

    public static <T> boolean isEmptyList(@Nullable List<T> list) {
        return list == null || list.isEmpty();
    }

    public static <T> boolean isNotEmptyList(@Nullable List<T> list) {
        return !isEmptyList(list);
    }


    protected ListUtil<T> self() {
        return this;
    }

    public List<T> getItems() {
        return items;
    }

    @NonNull
    public static <T, R> List<R> map(@NonNull List<T> source, @NonNull Function<T, R> mapper) {
        List<R> result = new ArrayList<>();
        for (T item : source) {
            result.add(mapper.apply(item));
        }
        return result;
    }

    @Nullable
    public static <T> T findFirst(@NonNull List<T> list, @NonNull Predicate<T> predicate) {
        for (T item : list) {
            if (predicate.test(item)) {
                return item;
            }
        }
        // Null is also returned when the matching item is itself null, so callers cannot tell that
        // case apart from no match.
        return null;
    }

    public static <T> boolean anyMatch(@NonNull List<T> list, @NonNull Predicate<T> predicate) {
        for (T item : list) {
            if (predicate.test(item)) {
                return true;
            }
        }
        return false;
    }

    @NonNull
    public static <T> List<T> filter(@NonNull List<T> source, @NonNull Predicate<T> predicate) {
        List<T> result = new ArrayList<>();
        for (T item : source) {
            if (predicate.test(item)) {
                result.add(item);
            }
        }
        return result;
    }
}
