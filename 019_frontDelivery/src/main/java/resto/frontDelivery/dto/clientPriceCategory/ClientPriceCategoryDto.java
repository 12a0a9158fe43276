/*
 * Carries a client price category as a final id and name, both declared not null.
 */
package resto.frontDelivery.dto.clientPriceCategory;

import org.hibernate.validator.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.Guid;

/**
 * A client price category, by id and name.
 */
@DataClass
public class ClientPriceCategoryDto {

    /**
     * The Hibernate Validator annotation is checked on validation; the JetBrains one serves static
     * analysis.
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private final Guid id;

    @NotNull
    @org.jetbrains.annotations.NotNull
    private final String name;

    /**
     * The no-argument constructor for ConstructorWithoutArgs sets both not-null fields to null, so
     * the getters return null on such an instance.
     */
    @ConstructorWithoutArgs
    protected ClientPriceCategoryDto() {
        this.id = null;
        this.name = null;
    }

    public ClientPriceCategoryDto(@org.jetbrains.annotations.NotNull Guid id, @org.jetbrains.annotations.NotNull String name) {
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
