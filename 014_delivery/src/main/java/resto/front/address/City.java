package resto.front.address;

import java.util.List;

import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.CachedEntity;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.loaders.NonCachingHibernateEntityLoader;

/**
 * A city of the delivery addresses; streets belong to cities.
 */
@Entity
@AccessType("field")
@RootCachedEntity(loader = NonCachingHibernateEntityLoader.class)
public class City extends CachedEntity {

    /** The city that streets without a city of their own are taken to be in. */
    public static final Guid DEFAULT_CITY_ID = Guid.named("DEFAULT_CITY");

    @NotNull
    @org.jetbrains.annotations.NotNull
    private String name;

    /** The telephone codes of the city (of its landlines). */
    @Type(type = "resto.db.hibernate.type.XMLSerializableType", parameters = {
            @Parameter(name = "className", value = "City"),
            @Parameter(name = "fieldName", value = "phoneCodes")
    })
    @DefaultNull
    @Nullable
    private List<String> phoneCodes;

    @ConstructorWithoutArgs
    protected City() {
        // Only for the persistence layer; the name is null until it fills the fields.
        this.name = null;
    }

    /**
     * Takes the id as given, so a fixed id such as DEFAULT_CITY_ID can be used.
     */
    public City(@org.jetbrains.annotations.NotNull Guid id, @org.jetbrains.annotations.NotNull String name) {
        super(id);
        this.name = name;
    }

    /**
     * Each call makes a new id, so two cities with the same name are two rows.
     */
    public City(@org.jetbrains.annotations.NotNull String name) {
        this(Guid.next(), name);
    }

    @Override
    public int getItemsCount() {
        return 0;
    }

    @org.jetbrains.annotations.NotNull
    public String getName() {
        return name;
    }

    /** The telephone codes of the city; null when none were given. */
    @Nullable
    public List<String> getPhoneCodes() {
        return phoneCodes;
    }
}
