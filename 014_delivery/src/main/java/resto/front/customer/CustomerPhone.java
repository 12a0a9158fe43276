/*
 * Holds one phone number of a customer as an embeddable value: the number, an optional comment and
 * whether it is the main one. These are set only through a constructor and read through getters,
 * since there are no setters. Hibernate builds it through the protected constructor and fills the
 * fields directly, as the field access type says.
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
 * A phone number of a customer, one row of the CustomersPhones table.
 */
@DataClassEntityField
@Embeddable
@AccessType("field")
public class CustomerPhone {

    @NotNull
    @org.jetbrains.annotations.NotNull
    private String phoneNumber;

    @DefaultNull
    @Nullable
    private String comment;

    /** The number to call first. */
    @DefaultBool(false)
    private boolean main;

    protected CustomerPhone() {
        // phoneNumber is null here only until Hibernate fills it from the row, despite its
        // not-null annotations.
        this.phoneNumber = null;
    }

    /** Neither the main one nor commented. */
    public CustomerPhone(@org.jetbrains.annotations.NotNull String phoneNumber) {
        // Delegates so that comment starts null and main false, matching the defaults the field
        // annotations declare.
        this(phoneNumber, null, false);
    }

    public CustomerPhone(@org.jetbrains.annotations.NotNull String phoneNumber, @Nullable String comment, boolean main) {
        this.phoneNumber = phoneNumber;
        this.comment = comment;
        this.main = main;
    }

    @org.jetbrains.annotations.NotNull
    public String getPhoneNumber() {
        return phoneNumber;
    }

    @Nullable
    public String getComment() {
        return comment;
    }

    public boolean isMain() {
        return main;
    }
}
