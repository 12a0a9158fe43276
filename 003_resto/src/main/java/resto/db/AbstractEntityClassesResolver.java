package resto.db;

import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import resto.RestoException;
import resto.localization.enums.LocalizableEnum;
import resto.rpc.ServicesRegistry;
import resto.utils.log4j.RestoLogger;

/**
 * Базовая реализация интерфейса определения списка классов сущностей
 */
public abstract class AbstractEntityClassesResolver implements EntityClassesResolver {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    private Set<Class<?>> entityClasses;

    /**
     * Synchronized so that concurrent first calls run initEntityClasses only once. The result is
     * wrapped read-only, so callers cannot change the cached set.
     */
    @Override
    public synchronized final Set<Class<?>> getEntityClasses() {
        if (entityClasses == null) {
            entityClasses = Collections.unmodifiableSet(initEntityClasses());
        }
        return entityClasses;
    }

    /**
     * заполняет сет с уникальными классами. 
     * Вызывается единожды.
     * 
     * @return Сет уникальных классов
     */
    protected abstract Set<Class<?>> initEntityClasses();


    /**
     * The two check sets last for a single call, so classes repeated in source are walked only
     * once. They are not shared between calls.
     */
    protected static void addFilteredDataClasses(Collection<Class<?>> destination, Iterable<Class<?>> source) {
    	Set<Class<?>> checkedClasses = Sets.newLinkedHashSet();// информация об актуальности содержимого классов
    	Set<Class<?>> fullyCheckedClasses = Sets.newLinkedHashSet();// информация об актуальности содержимого классов с учетом всей их иерархии
        for (Class<?> clazz : source) {
            addIfDataClass(destination, clazz, checkedClasses, fullyCheckedClasses);
        }
     }

    protected static void addIfDataClass(Collection<Class<?>> destination, Class<?> cls, Collection<Class<?>> checkedClasses, Collection<Class<?>> fullyCheckedClasses) {

        // A class already accepted is skipped at once, together with its whole superclass chain.
        if(fullyCheckedClasses.contains(cls)) return;

        final Class<?> initialClass = cls;
        if(LOG.isTraceEnabled()) LOG.trace("Checking class: " + cls);

        // A class is accepted if it is a data class, a remote service, or a LocalizableEnum. A
        // rejected class carrying the Hibernate Entity annotation fails fast, because that
        // annotation alone does not make it persisted.
        if (!TypesUtil.isDataClass(cls) && !ServicesRegistry.isRemoteService(cls)
            && !(cls.isEnum() && LocalizableEnum.class.isAssignableFrom(cls))) {
            //noinspection unchecked
            if (cls.isAnnotationPresent(org.hibernate.annotations.Entity.class)) {
                throw RestoException.format("Not persisted class has annotation @org.hibernate.annotations.Entity, use annotations from javax.persistence to make it persisted: %s", cls);
            }
            // пропускаем
        }
        else {
        	if(LOG.isTraceEnabled()) LOG.trace("Class fits: " + cls);
            destination.add(cls);

            // The accepted class and each superclass not seen before have their nested data
            // classes added.
            fullyCheckedClasses.add(cls);
            // Walks up to Object and then null, skipping classes already scanned by earlier
            // classes. Nested classes are added without checking them for duplicates, so
            // destination should be a set if duplicates matter.
            while (cls != null) {
                if(checkedClasses.contains(cls)) {
                    cls = cls.getSuperclass();
                    continue;
                }

                if(LOG.isTraceEnabled()) LOG.trace("Checking inner classes of: " + cls);
                for (Class<?> innerClass : cls.getDeclaredClasses()) {
                	if(LOG.isTraceEnabled()) LOG.trace("Checking inner class: " + innerClass);
                    if (TypesUtil.isDataClass(innerClass)) {
                    	if(LOG.isTraceEnabled()) LOG.trace("Inner class fits: " + innerClass);
                        destination.add(innerClass);
                    }
                }

                checkedClasses.add(cls);
                cls = cls.getSuperclass();
            }
        }

        if(LOG.isTraceEnabled()) LOG.trace("Class checked successfully: " + initialClass);
    }
}
