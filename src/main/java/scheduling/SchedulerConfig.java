/*
 * Immutable value holder pairing a Clock with a map of per-priority ConfigValue entries. The
 * constructor rejects null for either field. Equality, hashing and the string form are all derived
 * from just these two fields.
 */
package scheduling;

import java.util.Map;

import time.Clock;
import transport.Priority;

final class SchedulerConfig extends BaseSchedulerConfig {
    private final Clock clock;
    private final Map<Priority, BaseSchedulerConfig.ConfigValue> values;

    /**
     * The clock is checked first, so passing null for both arguments reports "Null clock".
     */
    SchedulerConfig(Clock clock, Map<Priority, BaseSchedulerConfig.ConfigValue> map) {
        super();
        if(clock != null) {
            this.clock = clock;
            if(map != null) {
                this.values = map;
                return;
            }

            throw new NullPointerException("Null values");
        }

        throw new NullPointerException("Null clock");
    }

    @Override
    Clock getClock() {
        return this.clock;
    }

    @Override
    public boolean equals(Object other) {
        boolean result = true;
        if(other == this) {
            return true;
        }

        // Compares through the BaseSchedulerConfig getters, so an instance of another subclass
        // with an equal clock and equal values is equal to this one.
        if(other instanceof BaseSchedulerConfig) {
            if(this.clock.equals(((BaseSchedulerConfig)other).getClock())) {
                if(this.values.equals(((BaseSchedulerConfig)other).getValues())) {
                    return result;
                }

                return false;
            }

            return false;
        }

        return false;
    }

    @Override
    Map<Priority, BaseSchedulerConfig.ConfigValue> getValues() {
        return this.values;
    }

    @Override
    public int hashCode() {
        // Multiplication binds before XOR and wraps on int overflow. A clock hash of 0 with an
        // empty map gives (0 ^ 1000003) * 1000003 ^ 0, which wraps to -721379959.
        return (this.clock.hashCode() ^ 1000003) * 1000003 ^ this.values.hashCode();
    }

    @Override
    public String toString() {
        return "SchedulerConfig{clock=" + this.clock + ", values=" + this.values + "}";
    }
}
