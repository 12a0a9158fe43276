/*
 * Describes one employee report column by the set of transaction types it covers, an optional
 * penalty-or-bonus type and a display name, plus three penalty flags. The types, the
 * penalty-or-bonus type and the name are fixed by a constructor. The flags start false and change
 * only through their setters, so callers set them after construction.
 */
package resto.back.employees.reports;

import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.accounting.TransactionType;
import resto.back.employees.PenaltyOrBonusType;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;

@DataClass
public class EmployeeReportColumnDefinition {
    @NotNull
    private Set<TransactionType> transactionTypes;
    @Nullable
    private PenaltyOrBonusType penaltyOrBonusType;
    @NotNull
    private String name;
    private boolean missPenalty;
    private boolean earlyLeavingPenalty;
    private boolean lateComingPenalty;

    @ConstructorWithoutArgs
    protected EmployeeReportColumnDefinition() {}

    public EmployeeReportColumnDefinition(@NotNull TransactionType singleTransactionType, @Nullable PenaltyOrBonusType penaltyOrBonusType, @NotNull String name) {
        // Wraps the single type in Collections.singleton, so the resulting set is immutable.
        this(Collections.singleton(singleTransactionType), penaltyOrBonusType, name);
    }

    public EmployeeReportColumnDefinition(@NotNull Set<TransactionType> transactionTypes, @Nullable PenaltyOrBonusType penaltyOrBonusType, @NotNull String name) {
        // Keeps a reference to the caller's set rather than a copy, so later changes the caller
        // makes to that set show through getTransactionTypes.
        this.transactionTypes = transactionTypes;
        this.penaltyOrBonusType = penaltyOrBonusType;
        this.name = name;
    }

    @NotNull
    public Set<TransactionType> getTransactionTypes() {
        return transactionTypes;
    }

    @Nullable
    public PenaltyOrBonusType getPenaltyOrBonusType() {
        return penaltyOrBonusType;
    }

    @NotNull
    public String getName() {
        return name;
    }

    public boolean isMissPenalty() {
        return missPenalty;
    }

    public void setMissPenalty(boolean missPenalty) {
        this.missPenalty = missPenalty;
    }

    public boolean isEarlyLeavingPenalty() {
        return earlyLeavingPenalty;
    }

    public void setEarlyLeavingPenalty(boolean earlyLeavingPenalty) {
        this.earlyLeavingPenalty = earlyLeavingPenalty;
    }

    public boolean isLateComingPenalty() {
        return lateComingPenalty;
    }

    public void setLateComingPenalty(boolean lateComingPenalty) {
        this.lateComingPenalty = lateComingPenalty;
    }

}
