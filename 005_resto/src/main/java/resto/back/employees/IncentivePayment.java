/*
 * Records a cash-session transaction paid to an employee under an incentive program. It adds only
 * a nullable link to the program on top of what CafeSessionTransaction holds, and both getters
 * read that one field.
 */
package resto.back.employees;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.jetbrains.annotations.Nullable;

import resto.back.accounting.CafeSessionTransaction;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.hibernate.Property;
import resto.incentive.IncentiveProgram;

/**
 * Выплата сотруднику по программе стимулирования.
 */
@Entity
@DiscriminatorValue("INCPM")
@AccessType("field")
public class IncentivePayment extends CafeSessionTransaction {

    /**
     * The string matches the name of the field below, so renaming one without the other breaks the
     * match.
     */
    public static final Property<IncentiveProgram> INCENTIVE_PROGRAM = new Property<IncentiveProgram>("incentiveProgram");

    /**
     * Stored as a reference to the program entity and null by default. No constructor or setter
     * here assigns it, so it gets a value only through field access.
     */
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @DefaultNull
    @Nullable
    private IncentiveProgram incentiveProgram;

    @ConstructorWithoutArgs
    protected IncentivePayment() {
    }

    @Nullable
    public IncentiveProgram getIncentiveProgram() {
        return incentiveProgram;
    }

    /** The same as {@link #getIncentiveProgram()}. */
    @Nullable
    public IncentiveProgram getProgram() {
        return incentiveProgram;
    }
}
