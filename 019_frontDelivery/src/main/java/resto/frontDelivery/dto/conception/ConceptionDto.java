/*
 * Carries a restaurant concept as a final id and name, both declared not null.
 */
package resto.frontDelivery.dto.conception;

import org.hibernate.validator.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.Guid;

/**
 * A concept (conception) of the restaurant, by id and name.
 */
@DataClass
public class ConceptionDto {

    /**
     * The validator annotation applies at validation time; the JetBrains one guides static
     * analysis.
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private final Guid id;

    @NotNull
    @org.jetbrains.annotations.NotNull
    private final String name;

    /**
     * Required by ConstructorWithoutArgs; it leaves id and name null despite their not-null
     * contracts.
     */
    @ConstructorWithoutArgs
    protected ConceptionDto() {
        this.id = null;
        this.name = null;
    }

    public ConceptionDto(@org.jetbrains.annotations.NotNull Guid id, @org.jetbrains.annotations.NotNull String name) {
        this.id = id;
        this.name = name;
    }

    @org.jetbrains.annotations.NotNull
    public Guid getId() {
        return id;
    }

    @org.jetbrains.annotations.NotNull
    public String getName() {
        return name;
    }
}
