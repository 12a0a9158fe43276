/*
 * Describes how one entity class is mapped: the entity class, the MappingIdentifier strategy
 * class, an optional id, two flags and a list of MappingProperty entries that MappingConfig merges
 * by id across all strategies. Instances are built either through the constructor or as Spring
 * beans filled through the setters.
 */
package resto.transfer.settings;

import com.google.common.collect.Lists;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.PersistedEntity;
import resto.transfer.mappings.MappingIdentifier;

/**
 * Конфигурация для отдельного объекта
 */
public class MappingStrategyConfig {
    private Class<? extends PersistedEntity> objectClass;
    private Class<? extends MappingIdentifier> strategyClass;
    private boolean haveDefault = false;
    private boolean createIfNull = false;
    private String id;

    /**
     * Starts empty rather than null so MappingConfig.getMappingProperties can iterate a strategy
     * that declares no properties.
     */
    private List<MappingProperty> properties = Lists.newArrayList();

    /**
     * Used when a bean is created and filled through setters; until setObjectClass and
     * setStrategyClass run, their getters return null despite the NotNull marks.
     */
    @SuppressWarnings("unused")
    protected MappingStrategyConfig() { }

    /**
     * Leaves haveDefault and createIfNull false and properties empty; only the id may be null.
     */
    public MappingStrategyConfig(@Nullable String id,
                                 @NotNull Class<? extends PersistedEntity> objectClass,
                                 @NotNull Class<? extends MappingIdentifier> strategyClass) {
        this.id = id;
        this.objectClass = objectClass;
        this.strategyClass = strategyClass;
    }

    @NotNull
    public Class<? extends PersistedEntity> getObjectClass() {
        return objectClass;
    }

    public void setObjectClass(@NotNull Class<? extends PersistedEntity> objectClass) {
        this.objectClass = objectClass;
    }

    @NotNull
    public Class<? extends MappingIdentifier> getStrategyClass() {
        return strategyClass;
    }

    public void setStrategyClass(@NotNull Class<? extends MappingIdentifier> strategyClass) {
        this.strategyClass = strategyClass;
    }

    public boolean getHaveDefault() {
        return haveDefault;
    }

    public void setHaveDefault(boolean haveDefault) {
        this.haveDefault = haveDefault;
    }

    public boolean getCreateIfNull() {
        return createIfNull;
    }

    public void setCreateIfNull(boolean createIfNull) {
        this.createIfNull = createIfNull;
    }

    @NotNull
    public List<MappingProperty> getProperties() {
        return properties;
    }

    public void setProperties(@NotNull List<MappingProperty> properties) {
        this.properties = properties;
    }

    @Nullable
    public String getId() {
        return id;
    }

    public void setId(@Nullable String id) {
        this.id = id;
    }
}
