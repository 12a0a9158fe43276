package resto.back.accounting;

import java.math.BigDecimal;
import java.util.Date;

import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.front.card.AuthData;

/**
 * A transaction made at a till during a cash session (an employee's payout, a penalty...), with
 * the user who confirmed it and a description of the operation.
 */
@Entity
@DiscriminatorValue("CSTR")
@AccessType("field")
public class CafeSessionTransaction extends AccountingTransaction {

    /**
     * Stored as XML. The type parameters name this class and this field as plain strings, so
     * renaming either one means changing them too.
     */
    @Type(type = "resto.db.hibernate.type.XMLSerializableType", parameters = {
            @Parameter(name = "className", value = "CafeSessionTransaction"),
            @Parameter(name = "fieldName", value = "auth")
    })
    @DefaultNull
    @Nullable
    private AuthData auth;

    @DefaultNull
    @Nullable
    private String details;

    @ConstructorWithoutArgs
    protected CafeSessionTransaction() {
    }

    /**
     * date, type, both parts and sum are required; auth and details may be null.
     */
    public CafeSessionTransaction(@org.jetbrains.annotations.NotNull Date date,
                                  @org.jetbrains.annotations.NotNull TransactionType type,
                                  @org.jetbrains.annotations.NotNull AccountingTransactionPart from,
                                  @org.jetbrains.annotations.NotNull AccountingTransactionPart to,
                                  @org.jetbrains.annotations.NotNull BigDecimal sum,
                                  @Nullable AuthData auth, @Nullable String details) {
        super(date, type, from, to, sum);
        this.auth = auth;
        this.details = details;
    }

    /** Who confirmed the operation; null if nobody did. */
    @Nullable
    public AuthData getAuth() {
        return auth;
    }

    /** Description of the operation, empty if there is none. */
    @org.jetbrains.annotations.NotNull
    public String getDetailsString() {
        // Null reads as the empty string, so callers need no null check.
        return details == null ? "" : details;
    }
}
