package resto.utils;

import javax.persistence.MappedSuperclass;

import org.hibernate.annotations.AccessType;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;

/**
 * A value together with an on/off flag; subclasses decide how the value is stored.
 */
@MappedSuperclass
@AccessType("field")
public abstract class Switchable<T> {

    /**
     * With field access Hibernate writes this field directly by reflection, so it needs no setter.
     */
    private final boolean enabled;

    /**
     * Protected constructor for Hibernate; the flag stays false until Hibernate fills it.
     */
    @ConstructorWithoutArgs
    protected Switchable() {
        // Hibernate overwrites this after construction.
        this.enabled = false;
    }

    protected Switchable(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Nullable
    protected abstract T getValue();
}
