package resto.back.accounting;

import java.math.BigDecimal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultBool;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;
import resto.localization.LocalizedMessages;

/**
 * A kind of putting money into the cash register or taking it out: the account the money comes
 * from or goes to and the counteragent it is put in or out for.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class PayInOutType extends LocalizableNamePersistedEntity {

    /**
     * The account the money comes from or goes to. Null means no account is set for this kind.
     */
    @Updatable
    @DefaultNull
    @Nullable
    private Account account;

    /**
     * The kind of counteragent an operation is made for. A general kind such as COUNTERAGENT
     * allows any.
     */
    @Updatable
    @DefaultNull
    @Nullable
    private CounteragentType counteragentType;

    /** {@link TransactionType#PAYIN} or {@link TransactionType#PAYOUT}. */
    @Updatable
    @DefaultNull
    @Nullable
    private TransactionType transactionType;

    /** The largest sum of one operation; zero: no limit. */
    @Updatable
    @DefaultNull
    @Nullable
    private BigDecimal limit;

    @Updatable
    @DefaultNull
    @Nullable
    private String comment;

    /** The front asks a comment for each operation. */
    @Updatable
    @DefaultBool(false)
    private boolean mandatoryFrontComment;

    /**
     * A new kind starts hidden from the front. A row loaded without a value also gets true, and
     * the constructor never changes it.
     */
    @Updatable
    @DefaultBool(true)
    private boolean hideInFront = true;

    @Updatable
    @DefaultNull
    @Nullable
    private CashFlowCategory cashFlowCategory;

    /**
     * For the persistence layer only.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    protected PayInOutType() {
    }

    /**
     * hideInFront and cashFlowCategory are not taken here. A new kind starts hidden and without a
     * category, and the setters change that later.
     */
    public PayInOutType(Guid id, @NotNull LocalizedMessages name, @Nullable Account account,
                        @Nullable CounteragentType counteragentType, @Nullable TransactionType transactionType,
                        @Nullable BigDecimal limit, @Nullable String comment, boolean mandatoryFrontComment) {
        super(id, name);
        this.account = account;
        this.counteragentType = counteragentType;
        this.transactionType = transactionType;
        this.limit = limit;
        this.comment = comment;
        this.mandatoryFrontComment = mandatoryFrontComment;
    }

    @Nullable
    public Account getAccount() {
        return account;
    }

    @Nullable
    public TransactionType getTransactionType() {
        return transactionType;
    }

    public boolean isHideInFront() {
        return hideInFront;
    }

    public void setHideInFront(boolean hideInFront) {
        updating();
        this.hideInFront = hideInFront;
        update();
    }

    @Nullable
    public CashFlowCategory getCashFlowCategory() {
        return cashFlowCategory;
    }

    public void setCashFlowCategory(@Nullable CashFlowCategory cashFlowCategory) {
        updating();
        this.cashFlowCategory = cashFlowCategory;
        update();
    }
}
