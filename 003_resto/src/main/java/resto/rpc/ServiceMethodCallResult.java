/*
 * Bundles what a service method call returned, which may be null, with its side-effects info and
 * the entities it produced internally. The internal entities start as an empty list and can be
 * replaced later through the setter.
 */
package resto.rpc;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.Entity;

/**
 * Результат вызова метода сервиса, содержащий в себе возвращаемое значение, а также эффекты вызова.
 */
public class ServiceMethodCallResult {
    @Nullable
    private Object result;
    private ServiceResultSideEffectsInfo sideEffects;
    /**
     * Starts as an immutable empty list, so the getter never returns null before the setter is
     * called. The setter stores the caller's collection as given.
     */
    @NotNull
    private Collection<Entity> internalEntities = Collections.emptyList();

    public ServiceMethodCallResult(@Nullable Object result, ServiceResultSideEffectsInfo sideEffects) {
        this.result = result;
        this.sideEffects = sideEffects;
    }

    @Nullable
    public Object getResult() {
        return result;
    }

    public ServiceResultSideEffectsInfo getSideEffects() {
        return sideEffects;
    }

    @NotNull
    public Collection<Entity> getInternalEntities() {
        return internalEntities;
    }

    public void setInternalEntities(@NotNull Collection<Entity> internalEntities) {
        this.internalEntities = internalEntities;
    }
}
