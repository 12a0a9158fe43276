/*
 * Holds one customer e-mail address with an optional comment and a main flag, as an embedded row
 * of the customer's e-mail collection. The address is fixed after construction, while the comment
 * and the flag can change.
 */
package resto.front.customer;

import javax.persistence.Embeddable;

import org.hibernate.annotations.AccessType;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.DataClassEntityField;
import resto.db.DefaultBool;
import resto.db.DefaultNull;

/**
 * An e-mail address of a customer, one row of the CustomersEmails table.
 */
@DataClassEntityField
@Embeddable
@AccessType("field")
public class CustomerEmail {

    /**
     * Required once saved; only the protected constructor leaves it null.
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private String email;

    @DefaultNull
    @Nullable
    private String comment;

    /** The address to write to first. */
    @DefaultBool(false)
    private boolean main;

    /**
     * Lets Hibernate build instances; the address stays null until the fields are filled.
     */
    protected CustomerEmail() {
        this.email = null;
    }

    /** Neither the main one nor commented. */
    public CustomerEmail(@org.jetbrains.annotations.NotNull String email) {
        this(email, null, false);
    }

    /**
     * Stores the values as given; nothing here keeps a single main address per customer.
     */
    public CustomerEmail(@org.jetbrains.annotations.NotNull String email, @Nullable String comment, boolean main) {
        this.email = email;
        this.comment = comment;
        this.main = main;
    }

    @org.jetbrains.annotations.NotNull
    public String getEmail() {
        return email;
    }

    @Nullable
    public String getComment() {
        return comment;
    }

    public void setComment(@Nullable String comment) {
        this.comment = comment;
    }

    public boolean isMain() {
        return main;
    }

    public void setMain(boolean main) {
        this.main = main;
    }
}
