package resto.utils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import net.jcip.annotations.ThreadSafe;

import org.apache.log4j.Level;

import resto.RestoException;
import resto.utils.log4j.RestoLogger;
import resto.utils.reflect.ReflectionUtil;

/**
 * Container for generic listeners.
 * In order to create container sample code is:
 * <pre>
 * private final Listeners<ListenerInterface> myListeners = Listeners.create(ListenerInterface.class);
 *
 * public void addListener(ListenerInterface listener)
 * {
 *    myListeners.add(listener);
 * }
 *
 * public interface ListenerInterface {
 *    void onEvent(int param);
 * }
 *
 *
 * public static class MulticastImpl implements ListenerInterface {
 *     public void onEvent(int param) {
 *        for( ListenerInterface listener: myListeners ) {
 *            listener.onEvent(param);
 *        }
 *    }
 * }
 * public ListenerInterface getMulticaster() {
 *     return myListeners.getMulticaster();
 * }
 * </pre>
 * Container interface contains methods adding/removing listener to container and factory method that creates implementation of "multicast" listener.
 * Being an implementation of {@linkplain ListenerInterface} it does not actually implements it, instead it "multicasts" all the method calls to all current listeners.
 * That's why it's recommended to return that multicaster of for <code>getXXXListener</code> methods instead of passing iterator by reference with simple method:
 *
 * <pre>
 *     ListenerInterface getXXXListener() { return myListeners.getMulticaster(); }
 *
 * </pre>
 *
 * Usages for complex listeners:
 * <pre>
 *
 * private final Listeners<ListenerInterface> myListeners = Listeners.create(ListenerInterface.class);
 *
 * public void addListener(ListenerInterface listener)
 * {
 *    myListeners.add(listener);
 * }
 *
 * public interface ListenerInterface {
 *    void onEvent1(int param1);
 *    void onEvent2(int param1, int param2);
 *    void onEvent3(Object param);
 * }
 *
 *
 *
 * public static class MulticastImpl implements ListenerInterface {
 *     public void onEvent1(int param1) {
 *        for( ListenerInterface listener: myListeners ) {
 *            listener.onEvent1(param1);
 *        }
 *    }
 *     public void onEvent2(int param1, int param2) {
 *        for( ListenerInterface listener: myListeners ) {
 *            listener.onEvent2(param1, param2);
 *        }
 *    }
 *     public void onEvent3(Object param) {
 *        for( ListenerInterface listener: myListeners ) {
 *            listener.onEvent3(param);
 *        }
 *    }
 *
 * }
 *
 * public ListenerInterface getMulticaster() {
 *     return myListeners.getMulticaster();
 * }
 * </pre>
 *
 * All {@linkplain ListenerInterface} implementations should follow several rules:
 *
 * <li> All methods should be of 'void' return type
 * <li> In any case listener should not cause any impact on calling subsystem, that's why it's inherently restricted that listener methods can only return void and it's recommended to not throw
 * any exceptions from listener methods, at least if you know what you are doing and understand possible consequences
 *
 */
@ThreadSafe
public class Listeners<T> {
    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * The copy-on-write set lets multicasting iterate over a snapshot while listeners are added or
     * removed, and it ignores duplicate registrations of equal listeners.
     */
    private final Set<T> allListeners = new CopyOnWriteArraySet<T>();

    private final T multicaster;

    private final T multicasterSuppressExceptions;

    public static <T> Listeners<T> create(Class<? super T> iface) {
        return new Listeners<T>(iface);
    }

    private Listeners(Class<? super T> iface) {
        if( !iface.isInterface() ) {
            throw Exceptions.illegalArgument(iface + " is not an interface");
        }

        for( Method method : iface.getMethods() ) {
            // Proxy calls always return null, so any non-void method would hand callers a
            // meaningless result; such interfaces are rejected at construction.
            if( method.getReturnType() != null && method.getReturnType() != Void.TYPE ) {
                throw Exceptions.illegalArgument(
                        "Cannot create instance for interface containing method with non-void return type: %s",
                        method);
            }
        }
        // Two proxies share the same listener set: one stops at the first listener exception and
        // rethrows it, the other logs each failure and keeps going.
        InvocationHandler handlerWithRethrow = new MulticastInvocationHandler(iface, true);
        multicaster = (T) ReflectionUtil.createInterfaceProxy(iface, handlerWithRethrow);

        InvocationHandler handlerWithSuppress = new MulticastInvocationHandler(iface, false);
        multicasterSuppressExceptions = (T) ReflectionUtil.createInterfaceProxy(iface, handlerWithSuppress);
    }

    public void add(T listener) {
        allListeners.add(listener);
    }

    public boolean remove(T listener) {
        boolean removed;
        synchronized (this) {
            removed = allListeners.remove(listener);
        }
        // A failed removal usually means equals/hashCode do not match the registered instance,
        // which leaves that listener attached.
        if( !removed && LOG.isEnabledFor(Level.WARN) ) {
            LOG.warn.format("Listener was not removed: %s." +
                            " This may be consequence of incorrect listener's equals/hashCode implementation and may be cause of memory leaks.",
                            listener);
        }

        return removed;

    }

    public void clear(){
        allListeners.clear();
    }


    /**
     * Invokes method on all the listeners.
     * Listeners are explored in order of subscription, that's why maybe it might be suitable point to check method result and terminate subsequent methods invocation by throwing exception
     * The first exception will be rethrown immediately and will block all the subsequent listeners methods calls
     */
    public T getMulticaster()
    {
        return multicaster;
    }

    public T getMulticasterSuppressExceptions()
    {
        return multicasterSuppressExceptions;
    }


    private class MulticastInvocationHandler implements InvocationHandler {
        private final Class<? super T> iface;
        private final boolean propagateExceptions;

        public MulticastInvocationHandler(Class<? super T> iface, boolean propagateExceptions) {
            this.iface = iface;
            this.propagateExceptions = propagateExceptions;
        }

        public Object invoke(final Object proxy, final Method method, final Object[] args) {
            for( T listener : allListeners ) {
                try {
                    // Exceptions thrown by the listener arrive wrapped in
                    // InvocationTargetException from reflection.
                    method.invoke(listener, args);
                } catch( Exception e ) {
                    if( propagateExceptions ) {
                        throw RestoException.rethrow(e);
                    } else {
                        LOG.warn.format(e, "Exception in listener %s implementation: %s", iface.getName(), listener);
                    }
                }
            }
            // Null is the only valid result because every interface method is checked to be void.
            return null;
        }
    }



}
