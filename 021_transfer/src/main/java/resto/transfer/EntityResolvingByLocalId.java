/*
 * Resolves an entity of a given class from an integer local id. Strategies registered with
 * setStrategyForClass apply to that class and its subclasses, and the nearest registered ancestor
 * wins. Without one, a per-class default is built on first use and cached. The default scans the
 * entities that share the local id in the class's loader. getByLocalId turns a null result into a
 * displayable error, while getByLocalIdOptional returns the null.
 */
package resto.transfer;

import com.google.common.base.Function;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.DisplayableException;
import resto.db.PersistedEntity;
import resto.db.loaders.AllEntityLoaders;
import resto.db.loaders.CachedEntityLoader;
import resto.db.loaders.PersistedEntityLoader;
import resto.localization.generated.RestoServerErrors;
import resto.utils.Exceptions;

/**
 * Позволяет производить разрешение сущности по {@link Integer}. Также позволяет переопределить стратегии разрешения сущности.
 */
public class EntityResolvingByLocalId {

    /**
     * Strategies set by callers, keyed by the class they were registered for.
     */
    private final Map<Class<? extends PersistedEntity>, Function<? super Integer, ? extends PersistedEntity>> strategies = Maps.newHashMap();
    /**
     * Fallback lambdas built by getStrategy, keyed by the exact requested class.
     */
    private final Map<Class<? extends PersistedEntity>, Function<? super Integer, ? extends PersistedEntity>> defaultStrategies = Maps.newHashMap();

    public <T extends PersistedEntity> void setStrategyForClass(Class<T> cls, Function<? super Integer, ? extends T> strategyForClass) {
        // Replaces any earlier strategy for the same class. Registered strategies are checked
        // before cached defaults, so this takes effect even after a default was built.
        strategies.put(cls, strategyForClass);
    }

    @NotNull
    public <T extends PersistedEntity> T getByLocalId(Class<T> cls, int localId) {
        T entity = getByLocalIdOptional(cls, localId);
        if (entity == null)
            throw DisplayableException.error(RestoServerErrors.TheObjectCodeIsNotFoundInt, cls.getSimpleName(), localId);
        return entity;
    }

    @Nullable
    public <T extends PersistedEntity> T getByLocalIdOptional(Class<T> cls, int localId) {
        //TODO: может убрать unchecked?
        return (T) getStrategy(cls).apply(localId);
    }

    /**
     * For example, with a strategy registered for A and a request for B, a subclass of A, the loop
     * finds A's strategy on its second step. The loop stops before reaching PersistedEntity, so a
     * strategy registered for PersistedEntity itself is never looked up.
     */
    private <T extends PersistedEntity> Function<? super Integer, ? extends PersistedEntity> getStrategy(Class<T> cls) {
        Class<?> parentClass = cls;
        while (parentClass != PersistedEntity.class && parentClass != null) {
            Function<? super Integer, ? extends PersistedEntity> strategy = strategies.get(parentClass);
            if (strategy != null) {
                return strategy;
            }
            parentClass = parentClass.getSuperclass();
        }

        Function<? super Integer, ? extends PersistedEntity> strategy = defaultStrategies.get(cls);
        if (strategy != null) {
            return strategy;
        }

        strategy = localId -> {
            // Ids of zero or less resolve to null without touching the loader.
            if (localId <= 0) {
                return null;
            }
            //TODO: вынести это в логику LocalIdGenerator
            CachedEntityLoader cachedEntityLoader = AllEntityLoaders.getEntityLoader(cls);
            if (!(cachedEntityLoader instanceof PersistedEntityLoader)) {
                // Because this check runs inside the cached lambda, it throws on every call for
                // such a class, not only on the first.
                throw Exceptions.illegalArgument("Class loader is not PersistedEntityLoader: %s", cls);
            }

            final Collection<PersistedEntity> allEntityForLocalId =
                    ((PersistedEntityLoader) cachedEntityLoader).getLocalidGenerator().getAllEntitiesByLocalId(localId);

            // возвращается только сущность запрошенного класса, иначе null
            for (PersistedEntity entity : allEntityForLocalId) {
                // Returns the first entity of the requested class or a subclass; otherwise null.
                if (cls.isAssignableFrom(entity.getClass())) {
                    return entity;
                }
            }
            return null;
        };

        // Cached so the lambda is built only once per requested class.
        defaultStrategies.put(cls, strategy);

        return strategy;
    }
}
