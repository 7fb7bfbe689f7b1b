/*
 * Pairs an open value with a proportion, both plain ints with no range checks.
 */
package com.galtenor.kxqp.model;

import androidx.annotation.NonNull;

import java.util.Objects;

public class Switch {
    public int open;
    public int proportion;

    @NonNull
    @Override
    public String toString() {
        return "Switch{" +
                "open=" + open +
                ", proportion=" + proportion +
                '}';
    }

    /**
     * Value equality over both ints, with hashCode built from the same two fields, so equal
     * switches hash alike and work as map keys.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Switch aSwitch = (Switch) o;
        return open == aSwitch.open &&
                proportion == aSwitch.proportion;
    }

    @Override
    public int hashCode() {
        return Objects.hash(open, proportion);
    }
}
