/*
 * Holds the id and display name of a cooking place type as two final fields with getters. Equality
 * is not overridden, so two instances with the same id are still different objects.
 */
package resto.frontDelivery.dto.terminalWorkload;

import org.hibernate.validator.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.Guid;

/**
 * A cooking place type (a kind of kitchen station), by id and name.
 */
@DataClass
public class CookingPlaceTypeDto {

    @NotNull
    @org.jetbrains.annotations.NotNull
    private final Guid id;

    @NotNull
    @org.jetbrains.annotations.NotNull
    private final String name;

    @ConstructorWithoutArgs
    protected CookingPlaceTypeDto() {
        // Final fields need a value in every constructor, so the no-argument form sets both to
        // null.
        this.id = null;
        this.name = null;
    }

    public CookingPlaceTypeDto(@org.jetbrains.annotations.NotNull Guid id, @org.jetbrains.annotations.NotNull String name) {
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
