/*
 * Holds a user's id and display name, built either from the two values or from a front User
 * entity. Equals is not overridden, so instances compare by identity.
 */
package resto.frontDelivery.dto.user;

import org.hibernate.validator.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.Guid;
import resto.front.User;

/**
 * A user (employee, counteragent), by id and name.
 */
@DataClass
public class UserDto {

    @NotNull
    @org.jetbrains.annotations.NotNull
    private final Guid id;

    @NotNull
    @org.jetbrains.annotations.NotNull
    private final String name;

    @ConstructorWithoutArgs
    protected UserDto() {
        // Final fields need a value in every constructor, so both are set to null here.
        this.id = null;
        this.name = null;
    }

    public UserDto(@org.jetbrains.annotations.NotNull Guid id, @org.jetbrains.annotations.NotNull String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * Copies the user's id and name at construction, so later changes to the user do not reach
     * this object.
     */
    public UserDto(@org.jetbrains.annotations.NotNull User user) {
        this(user.getId(), user.getName());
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
