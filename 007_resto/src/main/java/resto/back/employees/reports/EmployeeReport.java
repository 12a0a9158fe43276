/*
 * Base for employee reports: it lets subclasses add columns and routes each payroll transaction,
 * by transaction type and penalty or bonus type, to the column that should hold its amount. Extra
 * columns come from definitions registered through addAdditionalColumn, which keeps both an
 * ordered definition list and a definition-to-column map. getColumn searches that list and falls
 * back to the subclass's receipts or other-payments columns. Both collections are created only by
 * the two-argument constructor.
 */
package resto.back.employees.reports;

import com.google.common.collect.Iterables;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.accounting.TransactionType;
import resto.back.employees.MissPenalty;
import resto.back.employees.PenaltyOrBonusType;
import resto.back.employees.SchedulePenalty;
import resto.back.reports.ReportRow;
import resto.back.reports.RestoReport;
import resto.back.reports.TextAligment;
import resto.db.DataClass;
import resto.localization.LocalizationUtil;
import resto.utils.ColumnType;
import resto.utils.DecimalUtils;

@DataClass
public abstract class EmployeeReport extends RestoReport {

    @NotNull
    private List<EmployeeReportColumnDefinition> columnDefinitions;

    @NotNull
    private Map<EmployeeReportColumnDefinition, EmployeeReportColumn> additionalColumns;

    protected EmployeeReport() {
    }

    protected EmployeeReport(Date printDate, String reportName) {
        super(printDate, reportName);
        columnDefinitions = new ArrayList<>();
        additionalColumns = new HashMap<>();
    }

    /**
     * A null name makes the column non-displayable. Any column whose data type is a Number
     * subclass shows group and total sums.
     */
    protected EmployeeReportColumn addCol(@Nullable String name, ColumnType type, @Nullable TextAligment aligment,
                                          EmployeeReportColumnGroup columnGroup) {
        EmployeeReportColumn column = new EmployeeReportColumn(name, type, columnGroup);
        if (name == null) {
            column.setDisplayable(false);
        }
        column.setAligment(aligment);
        if (Number.class.isAssignableFrom(type.getDataType())) {
            column.setShowGroupSum(true);
            column.setShowTotalSum(true);
        }
        // addColumn returns the column it was given.
        return addColumn(column);
    }

    protected EmployeeReportColumn addCol(String code, String name, ColumnType type, TextAligment aligment,
                                          EmployeeReportColumnGroup columnGroup) {
        EmployeeReportColumn col = addCol(name, type, aligment, columnGroup);
        col.setCode(code);
        return col;
    }

    /**
     * Writes the dividend as a percentage of the divisor, scaling the dividend by 100 with
     * movePointRight(2) before dividing with the money strategy. For example, 25 and 200 give 2500
     * / 200 = 12.5. The cell is left untouched when either value is null or the divisor is zero or
     * negative.
     */
    protected void calcPercent(ReportRow row, EmployeeReportColumn dividentColumn,
                               EmployeeReportColumn divisorColumn, EmployeeReportColumn percentColumn) {
        BigDecimal divisor = getBigDecimal(row, divisorColumn);
        BigDecimal divident = getBigDecimal(row, dividentColumn);
        if (divisor != null && divident != null && divisor.signum() > 0) {
            set(row, percentColumn,
                    DecimalUtils.MATH_MONEY_STRATEGY.divide(divident.movePointRight(2), divisor));
        }
    }

    protected abstract EmployeeReportColumn getColumnReceiptsPayment();

    protected abstract EmployeeReportColumn getOtherPaymentsColumn();

    protected EmployeeReportColumn getColumn(TransactionType trType, @Nullable PenaltyOrBonusType penType) {
        EmployeeReportColumn column;
        // Tariff-percent and incentive payments always go to the receipts column, whatever the
        // penalty type.
        if (trType == TransactionType.TARIFF_PERCENT || trType == TransactionType.INCENTIVE_PAYMENT) {
            column = getColumnReceiptsPayment();
        } else {
            boolean missPenaltyColumn = false;
            boolean lateComingPenalty = false;
            boolean earlyLeavingPenalty = false;
            if (trType == TransactionType.PENALTY) {
                // The (Object) casts allow instanceof checks against the declared penalty type. A
                // schedule penalty sets the early or late flag from its own type, and a miss
                // penalty sets the miss flag.
                if ((Object) penType instanceof SchedulePenalty) {
                    switch (((SchedulePenalty) (Object) penType).getType()) {
                        case EARLY:
                            earlyLeavingPenalty = true;
                            break;
                        case LATE:
                            lateComingPenalty = true;
                            break;
                    }
                }
                if ((Object) penType instanceof MissPenalty) {
                    missPenaltyColumn = true;
                }
            }

            EmployeeReportColumnDefinition match = null;
            for (EmployeeReportColumnDefinition definition : columnDefinitions) {
                // With a non-null penType, a definition matches by identical penalty type or a set
                // flag, and each later such match replaces the current one. A plain
                // transaction-type match applies only while nothing has matched yet, and only to
                // definitions without penalty flags. A later penalty match can therefore replace a
                // transaction-type match, but not the reverse.
                if (penType != null && (definition.getPenaltyOrBonusType() == penType ||
                        (earlyLeavingPenalty && definition.isEarlyLeavingPenalty()) ||
                        (lateComingPenalty && definition.isLateComingPenalty()) ||
                        (missPenaltyColumn && definition.isMissPenalty())) ||
                        (match == null && definition.getTransactionTypes().contains(trType)
                                && !definition.isEarlyLeavingPenalty()
                                && !definition.isLateComingPenalty()
                                && !definition.isMissPenalty())) {
                    match = definition;
                }
            }
            // Transactions with no matching definition fall into the subclass's other-payments
            // column.
            column = match == null ? getOtherPaymentsColumn() : additionalColumns.get(match);
        }
        return column;
    }

    protected void addAdditionalColumn(EmployeeReportColumnDefinition definition) {
        columnDefinitions.add(definition);
        // The column goes to the PENALTY group when the definition's types include PENALTY, and to
        // TRANSACTIONS otherwise.
        EmployeeReportColumn column = addCol(definition.getName(), ColumnType.MONEY, TextAligment.RIGHT,
                definition.getTransactionTypes().contains(TransactionType.PENALTY) ?
                        EmployeeReportColumnGroup.PENALTY : EmployeeReportColumnGroup.TRANSACTIONS);
        // The code is the penalty or bonus type's local notation when there is one. Otherwise it
        // is the short localized name of the single transaction type, and with several types it is
        // empty.
        column.setCode(definition.getPenaltyOrBonusType() != null ?
                definition.getPenaltyOrBonusType().getNotationLocal() :
                definition.getTransactionTypes().size() == 1 ?
                        LocalizationUtil.getEnumResource(Iterables.getOnlyElement(definition.getTransactionTypes()), "SHORTNAME") : ""
        );
        // getColumn reads this map to turn a matched definition into its column.
        additionalColumns.put(definition, column);
    }

    public Map<EmployeeReportColumnDefinition, EmployeeReportColumn> getAdditionalColumns() {
        return additionalColumns;
    }

}
