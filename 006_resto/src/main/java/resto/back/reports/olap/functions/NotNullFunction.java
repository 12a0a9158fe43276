/*
 * Passes non-null inputs through unchanged and replaces null with the configured default value.
 */
package resto.back.reports.olap.functions;

import com.google.common.base.Function;

/**
 * Возвращает <code>defaultValue</code>, если на вход подан <code>null</code>.
 * @see ConstantFunction
 */
public class NotNullFunction<T> implements Function<T, T>{
    /**
     * The default stays null until setDefaultValue is called, and until then apply acts as the
     * identity function.
     */
    private T defaultValue;

    @Override
    public T apply(T o) {
        if(o != null){
            return o;
        }
        return defaultValue;
    }

    public T getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(T defaultValue) {
        this.defaultValue = defaultValue;
    }
}
