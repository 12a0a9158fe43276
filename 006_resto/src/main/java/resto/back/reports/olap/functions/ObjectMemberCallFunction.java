package resto.back.reports.olap.functions;

import com.google.common.base.Function;
import com.google.common.base.Splitter;

import java.util.Iterator;

import org.jetbrains.annotations.Nullable;

import resto.utils.log4j.RestoLogger;

/**
 * Возвращает значение указанного поля или результат вызова указанного метода или цепочки методов
 * @see resto.back.reports.olap.functions.ObjectPropertyFunction#setCallString(String)
 * @see ObjectMethodChainCallFunction#setCallString(String)
 */
abstract class ObjectMemberCallFunction implements Function<Object, Object> {

    /**
     * Trace-level only, because a failed lookup is an expected case that simply yields null.
     */
    private static final RestoLogger LOG = RestoLogger.getLogger();

    private String callString;
    /**
     * Stays null until setCallString is called, so apply returns null for any non-null input, and
     * null input passes through as null.
     */
    private Iterable<String> memberChain;

    public final String getCallString() {
        return callString;
    }

    /**
     * Задаёт цепочку вызываемых членов объекта.
     *
     * @param callString Обычно вызов цепочки через "." (точку).
     * Но допускается указывать и одиночный вызов
     * Пример: <code>"product.multiply"</code>
     */
    public final void setCallString(String callString) {
        this.callString = callString;
        // Splitting happens once here instead of on every apply. An empty or trailing segment
        // becomes an empty member name.
        memberChain = Splitter.on('.').split(callString);
    }

    @Nullable
    @Override
    public Object apply(Object o) {
        try {
            Iterator<String> it = memberChain.iterator();
            String field;
            // Stops as soon as an intermediate value is null, so "a.b" on an object whose a is
            // null gives null without an exception.
            while (o != null && it.hasNext()) {
                field = it.next();
                o = callToken(o, field);
            }
            // Any exception from a member access is logged and turned into null for the whole
            // chain.
            return o;
        } catch (Exception e) {
            // Не удалось получить значение - значит его нет - значит null.
            if (LOG.isTraceEnabled()) {
                // The object logged here is the value reached when the failure happened, not the
                // original input.
                LOG.trace("Unable to read property [" + callString + "] of object [" + o + "]", e);
            }
            return null;
        }
    }

    /**
     * Вызов свойства (метода-геттера)
     *
     * @param obj объект, над которым производится вызов метода
     * @param member имя свойства (метода)
     * @return значение свойства (результат вызова метода) или <code>null</code>
     */
    protected abstract Object callToken(Object obj, String member);

    @Override
    public String toString() {
        return String.format("%s{callString=%s}", getClass().getSimpleName(), callString);
    }


}
