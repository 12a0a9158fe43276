package resto.back.reports.olap.functions;

import resto.utils.reflect.ReflectionUtil;

/**
 * Здесь все аналогично классу {@link ObjectPropertyFunction}, но
 * члены цепочки вызываются как методы без параметров, а не читаются как поля.
 *
 * @see ObjectMemberCallFunction
 * @see ObjectPropertyFunction
 */
public class ObjectMethodChainCallFunction extends ObjectMemberCallFunction{

    /**
     * Package-private no-argument constructor. callString must be set before use, or every call
     * returns null.
     */
    ObjectMethodChainCallFunction() {
    }

    public ObjectMethodChainCallFunction(String callString){
        setCallString(callString);
    }

    @Override
    protected Object callToken(Object obj, String member) {
        // Each chain element is called as a method with no arguments.
        return ReflectionUtil.callMethodByReflection(obj, member, new Object[0]);
    }
}
