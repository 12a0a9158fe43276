/*
 * Embeddable value holding an operation's date and user. Both may be null in storage, although the
 * public constructor requires a date. Equality and hash cover both fields, so instances with the
 * same date and user match.
 */
package resto.caller;

import java.util.Date;
import java.util.Objects;

import javax.persistence.Embeddable;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.front.User;
import resto.utils.DateUtils;

/**
 * When and by whom an operation was made.
 */
@Embeddable
@AccessType("field")
public class OperationInfo {

    /**
     * Stored rows may lack a date, so getDate can return null for loaded values.
     */
    @DefaultNull
    @Nullable
    private Date date;

    /**
     * Kept as a reference to a User entity through the custom Hibernate type.
     */
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @DefaultNull
    @Nullable
    private User user;

    @ConstructorWithoutArgs
    protected OperationInfo() {
    }

    public OperationInfo(@NotNull Date date, @Nullable User user) {
        this.date = DateUtils.copyDate(date);
        this.user = user;
    }

    @Nullable
    public Date getDate() {
        return date;
    }

    @Nullable
    public User getUser() {
        return user;
    }

    @Override
    public String toString() {
        return String.format("OperationInfo{date=%s, user=%s}", date, user);
    }

    /** Equal when all the fields are: Hibernate's dirty check compares the embedded values so. */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        OperationInfo that = (OperationInfo) o;
        // Objects.equals accepts nulls, so two infos with null date and null user are equal.
        return Objects.equals(date, that.date)
                && Objects.equals(user, that.user);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal infos hash alike.
        return Objects.hash(date, user);
    }
}
