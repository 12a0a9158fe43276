/*
 * Narrows PropertyField to ComparableProperty instances. Setting by name wraps the name in a
 * ComparableProperty, and setProperty rejects any other Property with the exception from
 * Exceptions.illegalArgument.
 */
package resto.back.reports.olap.engine.impl.property;

import org.jetbrains.annotations.NotNull;

import resto.db.hibernate.ComparableProperty;
import resto.db.hibernate.Property;
import resto.utils.Exceptions;

/**
 * Поле, которое должно поддерживать фильтр на переданной компоратив-проперти
 */
public class ComparablePropertyField<T extends Comparable<? super T>> extends PropertyField<T> {


    /**
     * Goes through PropertyField's constructor, which stores the property directly instead of
     * calling setProperty.
     */
    public ComparablePropertyField(@NotNull Property<T> tProperty) {
        super(tProperty);
    }

    public ComparablePropertyField() {
    }

    @Override
    public void setPropertyName(String propertyName) {
        // The ComparableProperty built here goes straight to the parent setter, so the instanceof
        // check in this class's setProperty does not run.
        super.setProperty(new ComparableProperty<T>(propertyName));
    }

    @Override
    public void setProperty(@NotNull Property<T> p) {
        // A plain Property fails here even when its value type is Comparable; only the
        // ComparableProperty class passes.
        if (p instanceof ComparableProperty) {
            super.setProperty(p);
        }
        else {
            throw Exceptions.illegalArgument("ComparableProperty expected but property [%s] of class %s found", p, p.getClass());
        }
    }
}
