/*
 * Adapts a Spring application context to ServiceLocator: named lookups go to getBean, typed
 * lookups go to getBeansOfType, and close shuts the context down, logging failures instead of
 * throwing them.
 */
package resto.core;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

import resto.utils.Exceptions;
import resto.utils.log4j.RestoLogger;

/**
 * ServiceLocator implementation backed by Spring application context.<br/>
 *
 */
public class SpringServiceLocator implements ServiceLocator, AutoCloseable {
    private static final RestoLogger LOG = RestoLogger.getLogger();
    private final ConfigurableApplicationContext context;

    public SpringServiceLocator(ConfigurableApplicationContext context) {
        this.context = context;
        // The context is refreshed here, so its beans are loaded before any lookup.
        this.context.refresh();
    }

    public SpringServiceLocator(String... fileNames) {
        // This Spring constructor loads and refreshes at once; paths are resolved on the classpath
        // relative to this class, and a leading slash makes them absolute.
        context = new ClassPathXmlApplicationContext(fileNames, SpringServiceLocator.class);
    }

    /**
     * Returns the spring bean with the given name and type.
     */
    @NotNull
    @Override
    @SuppressWarnings("ConstantConditions")
    public <T> T getService(Class<T> requiredType, String serviceName) {
        // getBean itself throws when the name is unknown or the bean has another type, so the null
        // check is only a fallback.
        Object bean = context.getBean(serviceName, requiredType);
        if (bean == null) throw new NoSuchBeanDefinitionException(serviceName);
        return requiredType.cast(bean);
    }

    @Override
    public <T> T tryGetService(Class<T> requiredType, String serviceName) {
        // An unknown name gives null, but a known name bound to a bean of another type still
        // throws from getBean.
        if (!context.containsBean(serviceName)) {
            return null;
        }
        return requiredType.cast(context.getBean(serviceName, requiredType));
    }

    @Override
    public <T> T tryGetService(Class<T> serviceClass) {
        // getBeansOfType also returns beans of subtypes, so two implementations of an interface
        // make this lookup throw.
        Map<String, T> beans = getServices(serviceClass);
        if (beans.isEmpty()) {
            return null;
        }

        if (beans.size() > 1) {
            throw Exceptions.illegalArgument("There're more than 1 service of class %s in context", serviceClass);
        }

        return beans.values().iterator().next();
    }

    @NotNull
    @Override
    public <T> Map<String, T> getServices(Class<T> serviceClass) {
        return context.getBeansOfType(serviceClass);
    }

    @NotNull
    @Override
    public <T> T getService(Class<T> serviceClass) {
        T service = tryGetService(serviceClass);
        if (service == null) {
            throw new NoSuchBeanDefinitionException(serviceClass, "No such service");
        }
        return service;
    }

    @Override
    public void close() {
        try {
            // Failures are only logged, so shutdown never propagates them.
            context.close();
        } catch (Throwable e) {
            LOG.warn.format(e, "Failed to close spring context");
        }
    }
}
