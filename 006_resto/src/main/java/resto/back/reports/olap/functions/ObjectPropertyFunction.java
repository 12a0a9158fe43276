package resto.back.reports.olap.functions;

import resto.utils.reflect.ReflectionUtil;

/**
 * Возвращает значение указанного поля или цепочки полей
 * <pre><samp>
 * {
 *   "@class": "resto.back.reports.olap.functions.ObjectPropertyFunction",
 *   "callString": "code"
 * }
 * </samp></pre>
 * @see ObjectPropertyFunction#setCallString(String)
 * @see ObjectMethodChainCallFunction#setCallString(String)
 */
public class ObjectPropertyFunction extends ObjectMemberCallFunction {

    /**
     * Package-private no-argument constructor. callString must be set before use, or every call
     * returns null.
     */
    ObjectPropertyFunction() {
    }

    public ObjectPropertyFunction(String callString) {
        setCallString(callString);
    }

    @Override
    protected Object callToken(Object obj, String member) {
        // Each chain element is read as a field, not through a getter.
        return ReflectionUtil.getFieldByReflection(obj, member);
    }
}
