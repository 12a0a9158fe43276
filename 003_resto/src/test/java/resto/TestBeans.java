package resto;

import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * Objects of the host (the servlet container) that tests hand to the server's code.
 */
public final class TestBeans {

    private TestBeans() {
    }

    /** An answer worked out from the arguments of the call. */
    public interface Answer {
        Object answer(Object[] args);
    }

    /**
     * An implementation of the interface whose methods answer the given values (or
     * {@link Answer}s) by method name; any other method answers false, 0, an empty collection or
     * null.
     */
    public static <T> T answering(Class<T> type, Map<String, Object> values) {
        return type.cast(Proxy.newProxyInstance(TestBeans.class.getClassLoader(),
                new Class<?>[]{type}, (proxy, method, args) -> {
                    // equals, hashCode and toString are answered here by the proxy's identity,
                    // never from values, so proxies behave as distinct keys in maps and sets.
                    if (method.getName().equals("equals")) {
                        return proxy == args[0];
                    } else if (method.getName().equals("hashCode")) {
                        return System.identityHashCode(proxy);
                    } else if (method.getName().equals("toString")) {
                        return type.getSimpleName() + values;
                    } else if (values.containsKey(method.getName())) {
                        Object value = values.get(method.getName());
                        // An Answer is called with the call's arguments. Any other value is
                        // returned as it is, so an Answer itself can never be returned as a plain
                        // value.
                        return value instanceof Answer ? ((Answer) value).answer(args) : value;
                    }
                    Class<?> returnType = method.getReturnType();
                    // Only these four primitive types get a zero default; any other return type
                    // falls through to the checks below.
                    if (returnType == boolean.class) {
                        return false;
                    } else if (returnType == int.class) {
                        return 0;
                    } else if (returnType == long.class) {
                        return 0L;
                    } else if (returnType == double.class) {
                        return 0.0;
                    } else if (Set.class.isAssignableFrom(returnType)) {
                        return Collections.emptySet();
                    } else if (Collection.class.isAssignableFrom(returnType)) {
                        return Collections.emptyList();
                    }
                    return null;
                }));
    }
}
