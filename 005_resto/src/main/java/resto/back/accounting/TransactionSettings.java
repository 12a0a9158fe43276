package resto.back.accounting;

import java.math.BigDecimal;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.chain.corporation.DepartmentEntity;
import resto.db.Guid;
import resto.utils.DateUtils;

/**
 * Что проводит бухгалтерская транзакция: дата, тип, стороны, сумма и подразделение. Собирается
 * перед созданием транзакции, например {@code new TransactionSettings(...).department(d)}.
 */
public class TransactionSettings {

    @NotNull
    private final Date date;
    @NotNull
    private final TransactionType type;
    @NotNull
    private final AccountingTransactionPart from;
    @NotNull
    private final AccountingTransactionPart to;
    @NotNull
    private final BigDecimal sum;
    /**
     * Null until department() is called with a department, and null again if it is called with
     * null.
     */
    @Nullable
    private DepartmentEntity department;

    /** Line of the document the transaction is made for; null for the document as a whole. */
    @Nullable
    private Guid documentItemId;

    /** Session the transaction belongs to; null for none. */
    @Nullable
    private Guid sessionId;

    /**
     * The date goes through DateUtils.copyDate rather than being stored as passed. from, to and
     * sum are stored as given.
     */
    public TransactionSettings(@NotNull Date date, @NotNull TransactionType type,
                               @NotNull AccountingTransactionPart from, @NotNull AccountingTransactionPart to,
                               @NotNull BigDecimal sum) {
        this.date = DateUtils.copyDate(date);
        this.type = type;
        this.from = from;
        this.to = to;
        this.sum = sum;
    }

    /** Задаёт подразделение транзакции; возвращает эти же настройки. */
    @NotNull
    public TransactionSettings department(@Nullable DepartmentEntity department) {
        // A later call overwrites the value; the same holds for documentItem and session.
        this.department = department;
        return this;
    }

    /** Задаёт строку документа, по которой сделана транзакция; возвращает эти же настройки. */
    @NotNull
    public TransactionSettings documentItem(@Nullable Guid documentItemId) {
        this.documentItemId = documentItemId;
        return this;
    }

    /** Задаёт смену транзакции; возвращает эти же настройки. */
    @NotNull
    public TransactionSettings session(@Nullable Guid sessionId) {
        this.sessionId = sessionId;
        return this;
    }

    /**
     * The getters are package-private, so only classes of this package read the settings.
     */
    @Nullable
    Guid getDocumentItemId() {
        return documentItemId;
    }

    @Nullable
    Guid getSessionId() {
        return sessionId;
    }

    @NotNull
    Date getDate() {
        return date;
    }

    @NotNull
    TransactionType getType() {
        return type;
    }

    @NotNull
    AccountingTransactionPart getFrom() {
        return from;
    }

    @NotNull
    AccountingTransactionPart getTo() {
        return to;
    }

    @NotNull
    BigDecimal getSum() {
        return sum;
    }

    @Nullable
    DepartmentEntity getDepartment() {
        return department;
    }
}
