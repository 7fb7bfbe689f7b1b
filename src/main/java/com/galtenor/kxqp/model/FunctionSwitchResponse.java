/*
 * Wraps a single UmengSwitch. equals and hashCode delegate to it through Objects.equals and
 * Objects.hash, so two responses with null switches are equal. The getClass check means a subclass
 * instance never equals a base instance.
 */
package com.galtenor.kxqp.model;

import androidx.annotation.NonNull;

import java.util.Objects;

public class FunctionSwitchResponse {
    public UmengSwitch umengSwitch;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FunctionSwitchResponse that = (FunctionSwitchResponse) o;
        return Objects.equals(umengSwitch, that.umengSwitch);
    }

    @Override
    public int hashCode() {
        return Objects.hash(umengSwitch);
    }

    @NonNull
    @Override
    public String toString() {
        return "FunctionSwitchResponse{" +
                "umengSwitch=" + umengSwitch +
                '}';
    }
}
