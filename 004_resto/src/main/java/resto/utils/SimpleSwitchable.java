/*
 * Holds a value together with the enabled flag kept by Switchable, as a Hibernate embeddable with
 * field access. Instances are made through the enabled and disabled factories, which pass the flag
 * to the superclass. The no-argument constructor leaves value null.
 */
package resto.utils;

import javax.persistence.Embeddable;

import org.hibernate.annotations.AccessType;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.ConverterGenerics;
import resto.db.DataClassEntityField;

/**
 * Пара из параметра и флага включенности/отключенности
 */
@Embeddable
@AccessType("field")
@DataClassEntityField
@ConverterGenerics
public class SimpleSwitchable<T> extends Switchable<T> {

    @Nullable
    private final T value;

    public static <T> SimpleSwitchable<T> disabled(@Nullable T value) {
        return new SimpleSwitchable<T>(value, false);
    }

    public static <T> SimpleSwitchable<T> enabled(@Nullable T value) {
        return new SimpleSwitchable<T>(value, true);
    }

    /**
     * Protected constructor for Hibernate
     */
    @ConstructorWithoutArgs
    protected SimpleSwitchable() {
        this.value = null;
    }

    private SimpleSwitchable(@Nullable T value, boolean enabled) {
        super(enabled);
        this.value = value;
    }

    @Override
    @Nullable
    protected T getValue() {
        // Exposes the stored value to Switchable. It may be null for both enabled and disabled
        // instances.
        return value;
    }
}
