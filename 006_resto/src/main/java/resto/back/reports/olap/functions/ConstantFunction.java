/*
 * Returns the same configured value for every input and ignores the argument. The value comes from
 * the constructor or from setConstantValue.
 */
package resto.back.reports.olap.functions;

import com.google.common.base.Function;

/**
 * Возвращает всегда одно и то же константное значение
 */
public class ConstantFunction<T> implements Function<Object, T> {
    private T constantValue;

    /**
     * The no-argument constructor leaves the constant null until setConstantValue is called, so
     * apply returns null until then.
     */
    public ConstantFunction() {
    }

    public ConstantFunction(T constantValue) {
        this.constantValue = constantValue;
    }

    @Override
    public T apply(Object o) {
        return constantValue;
    }

    public T getConstantValue() {
        return constantValue;
    }

    public void setConstantValue(T constantValue) {
        this.constantValue = constantValue;
    }
}
