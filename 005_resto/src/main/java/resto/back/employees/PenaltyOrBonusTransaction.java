/*
 * Records a cash-session transaction that gives an employee a penalty or a bonus. The parent
 * transaction gets the date, transaction type, source and target parts, sum and authorization
 * data. This class adds only a nullable link to the kind of penalty or bonus, set once in the
 * constructor and exposed through a getter.
 */
package resto.back.employees;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.jetbrains.annotations.Nullable;

import resto.back.accounting.AccountingTransactionPart;
import resto.back.accounting.CafeSessionTransaction;
import resto.back.accounting.TransactionType;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.hibernate.Property;
import resto.front.card.AuthData;

/**
 * A penalty or a bonus given to an employee.
 */
@Entity
@DiscriminatorValue("PBTR")
@AccessType("field")
public class PenaltyOrBonusTransaction extends CafeSessionTransaction {

    /**
     * The string matches the name of the field below, so renaming one without the other breaks the
     * match.
     */
    public static final Property<PenaltyOrBonusType> PENALTY_OR_BONUS_TYPE = new Property<PenaltyOrBonusType>("penaltyOrBonusType");

    /**
     * Stored as a reference to the type entity. It is null when the transaction has no type.
     */
    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @DefaultNull
    @Nullable
    private PenaltyOrBonusType penaltyOrBonusType;

    /**
     * Gives the persistence layer an argument-free way to create the object.
     */
    @ConstructorWithoutArgs
    protected PenaltyOrBonusTransaction() {
    }

    /**
     * The type is the only argument not handed to the parent. It may be null, while every other
     * argument except auth is required.
     */
    public PenaltyOrBonusTransaction(@org.jetbrains.annotations.NotNull Date date,
                                     @org.jetbrains.annotations.NotNull TransactionType type,
                                     @org.jetbrains.annotations.NotNull AccountingTransactionPart from,
                                     @org.jetbrains.annotations.NotNull AccountingTransactionPart to,
                                     @org.jetbrains.annotations.NotNull BigDecimal sum,
                                     @Nullable AuthData auth, @Nullable PenaltyOrBonusType penaltyOrBonusType) {
        // The last argument to the parent is always null here.
        super(date, type, from, to, sum, auth, null);
        // Assigned after the parent constructor returns, since super must come first.
        this.penaltyOrBonusType = penaltyOrBonusType;
    }

    @Nullable
    public PenaltyOrBonusType getPenaltyOrBonusType() {
        return penaltyOrBonusType;
    }
}
