/*
 * Binds a report field to an entity Property, optionally reached through an association alias. It
 * can be built with a property or filled by setters as a Spring bean; afterPropertiesSet then
 * checks that a property was set. By default it creates a filter strategy that copies the id,
 * column type, enum class, visibility and start-balance flag from a group strategy.
 */
package resto.back.reports.olap.engine.impl.property;

import org.apache.commons.lang3.Validate;
import org.jetbrains.annotations.NotNull;
import org.springframework.beans.factory.InitializingBean;

import resto.back.reports.olap.engine.FieldFilterStrategy;
import resto.back.reports.olap.engine.FieldGroupStrategy;
import resto.back.reports.olap.engine.impl.AbstractField;
import resto.db.hibernate.Property;

/**
 * Base of any fields that bind report to {@link Property} of referenced entities
 */
public class PropertyField<T> extends AbstractField implements InitializingBean {

    @NotNull
    private Property<T> property;
    /**
     * Alias for association name (if field belongs to entity, referenced with association)
     */
    private String association;

    public PropertyField(@NotNull Property<T> property) {
        this.property = property;
    }

    /**
     * Leaves the property null until setProperty or setPropertyName is called; afterPropertiesSet
     * reports the field if neither was called.
     */
    protected PropertyField() {
        this.property = null;
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // Validate.notNull throws NullPointerException, and the message uses toString, which
        // prints "null" when no property is set.
        Validate.notNull(property, "Field '%s' have no property set", this);
    }

    public String getPropertyName() {
        return property.getName();
    }

    /**
     * Replaces any earlier property with a plain Property; ComparablePropertyField overrides this
     * to build a ComparableProperty instead.
     */
    public void setPropertyName(String propertyName) {
        property = new Property<T>(propertyName);
    }

    @NotNull
    public Property<T> getProperty() {
        return property;
    }

    public void setProperty(@NotNull Property<T> property) {
        this.property = property;
    }

    public String getAssociation() {
        return association;
    }

    public void setAssociation(String association) {
        this.association = association;
    }

    @Override
    protected FieldFilterStrategy createDefaultFilterStrategy(FieldGroupStrategy groupStrategy) {
        // The filter strategy is bound to this field, and its id, column type and enum class come
        // from the group strategy.
        TypicalFieldFilterStrategy filterStrategy =
                new TypicalFieldFilterStrategy(groupStrategy.getId(), this, groupStrategy.getColumnType(), groupStrategy.getEnumClass());
        filterStrategy.setVisibility(groupStrategy.getVisibility());
        filterStrategy.setStartBalanceOptimizable(groupStrategy.isStartBalanceOptimizable());
        return filterStrategy;
    }

    @Override
    public String toString() {
        // With an association the result is the alias and the property joined by a dot; without
        // one it is the property name, or "null" when unset.
        return association != null
                ? String.format("%s.%s", association, property)
                : property != null
                    ? property.getName()
                    : "null";
    }
}
