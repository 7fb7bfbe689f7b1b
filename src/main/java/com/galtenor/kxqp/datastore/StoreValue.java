package com.galtenor.kxqp.datastore;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

/**
 * One value of {@link DataStore}. Subclasses keep it (in memory or in preferences); this base
 * serves the names its callers read and write it under, and tells listeners of every change.
 */
public abstract class StoreValue<T> {
    private final T defaultValue;
    private final List<Function1<? super T, Unit>> listeners = new CopyOnWriteArrayList<>();
    private volatile MutableStateFlow<T> flow;

    protected StoreValue(T defaultValue) {
        this.defaultValue = defaultValue;
    }

    public abstract T getValue();

    public abstract void setValue(T value);

    /** Called by subclasses after a stored change. */
    protected void changed(T value) {
        synchronized (this) {
            MutableStateFlow<T> f = flow;
            if (f != null) {
                f.setValue(value);
            }
        }
        for (Function1<? super T, Unit> listener : listeners) {
            listener.invoke(value);
        }
    }

    public T getDefaultValue() {
        return defaultValue;
    }

    public T get() {
        return getValue();
    }

    public T read() {
        return getValue();
    }

    public T current() {
        return getValue();
    }

    public T getCurrentValue() {
        return getValue();
    }

    public T getOrDefault() {
        T value = getValue();
        return value == null ? defaultValue : value;
    }

    public T getOrNull() {
        return getValue();
    }

    public void set(T value) {
        setValue(value);
    }

    public void put(T value) {
        setValue(value);
    }

    public void write(T value) {
        setValue(value);
    }

    public void update(T value) {
        setValue(value);
    }

    public void save(T value) {
        setValue(value);
    }

    public synchronized T getAndSet(T value) {
        T old = getValue();
        setValue(value);
        return old;
    }

    /** Back to the default value. */
    public void clear() {
        setValue(defaultValue);
    }

    public boolean isDefault() {
        T value = getValue();
        return value == null ? defaultValue == null : value.equals(defaultValue);
    }

    public boolean hasValue() {
        return !isDefault();
    }

    public boolean isSet() {
        return !isDefault();
    }

    /** Tells the listeners the current value again, so they re-read what it stands for. */
    public void refresh() {
        changed(getValue());
    }

    public void addListener(Function1<? super T, Unit> listener) {
        listeners.add(listener);
    }

    public void removeListener(Function1<? super T, Unit> listener) {
        listeners.remove(listener);
    }

    public void observe(Function1<? super T, Unit> listener) {
        addListener(listener);
    }

    public void doOnUpdate(Function1<? super T, Unit> listener) {
        addListener(listener);
    }

    /** The value now and every later change. */
    public synchronized Flow<T> asFlow() {
        if (flow == null) {
            flow = StateFlowKt.MutableStateFlow(getValue());
        }
        return flow;
    }
}
