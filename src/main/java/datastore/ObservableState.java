package datastore;

/**
 * A value held in memory that callers read and set (as {@code state.value} from Kotlin), with the
 * default it starts from. Implemented by {@link DefaultValueState}, {@link SimpleState} and
 * {@link SuppliedState}.
 */
public interface ObservableState<T> {
    T getValue();

    void setValue(T value);

    T getDefaultValue();
}
