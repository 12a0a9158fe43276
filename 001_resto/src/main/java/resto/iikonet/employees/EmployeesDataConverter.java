/*
 * Turns employee accounting transactions and personal report rows into DTOs.
 * toEmployeeTransactionDto unwraps a transaction and dispatches on its type to one builder per
 * supported type. It returns null for any other type, or when the object is not the subclass that
 * type needs, and logs the skip at trace level. The builders fill the same DTO fields and differ
 * only in the display name: a fixed localized short name, the attendance type name, the penalty or
 * bonus type name, or the incentive program name. convertPersonalReport maps each report row, its
 * attendance periods and optional money totals into row DTOs, keeping input order.
 */
package resto.iikonet.employees;

import com.google.common.collect.Lists;

import java.util.List;

import org.jetbrains.annotations.Nullable;

import resto.back.accounting.AccountingTransaction;
import resto.back.accounting.TransactionType;
import resto.back.accounting.TransactionWrapper;
import resto.back.employees.EmployeeAttendanceEntry;
import resto.back.employees.EmployeeTransactionsAggregatedInfo;
import resto.back.employees.IncentivePayment;
import resto.back.employees.PenaltyOrBonusTransaction;
import resto.back.employees.PersonalSessionClosedPayment;
import resto.back.employees.reports.AttendanceInfoForPeriod;
import resto.back.employees.reports.PersonalReportRow;
import resto.iikonet.employees.dto.AttendanceInfoForPeriodDto;
import resto.iikonet.employees.dto.DateIntervalDto;
import resto.iikonet.employees.dto.EmployeeTransactionDto;
import resto.iikonet.employees.dto.EmployeeTransactionTypeDto;
import resto.iikonet.employees.dto.EmployeeTransactionsAggregatedInfoDto;
import resto.iikonet.employees.dto.PersonalReportRowDto;
import resto.utils.log4j.RestoLogger;

/**
 * Holds only static helpers and no instance state; the shared logger is used only for trace output
 * about skipped transactions.
 */
public class EmployeesDataConverter {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Returns null in two situations: the type has no case below, or a TARIFF_HOUR, BONUS,
     * INCENTIVE_PAYMENT or PENALTY transaction is not of its expected class. EMPLOYEE_PAYMENT and
     * CREDIT accept any class. The wrapped transaction must have a non-null type, because
     * switching on a null enum throws NullPointerException.
     */
    @Nullable
    public static EmployeeTransactionDto toEmployeeTransactionDto(TransactionWrapper transactionWrapper) {
        AccountingTransaction accountingTransaction = transactionWrapper.get();

        switch (accountingTransaction.getType()) {
            case TARIFF_HOUR:
                return toTariffHourTransactionDto(accountingTransaction);
            case EMPLOYEE_PAYMENT:
                return toEmployeePaymentTransactionDto(accountingTransaction);
            case BONUS:
                return toBonusTransactionDto(accountingTransaction);
            case CREDIT:
                return toCreditTransactionDto(accountingTransaction);
            case INCENTIVE_PAYMENT:
                return toIncentivePaymentTransactionDto(accountingTransaction);
            case PENALTY:
                return toPenaltyTransactionDto(accountingTransaction);
            // Every transaction type not listed above lands here and is dropped without raising an
            // error.
            default:
                logSkippedTransaction(accountingTransaction);
                return null;
        }
    }

    private static EmployeeTransactionDto toTariffHourTransactionDto(AccountingTransaction transaction) {
        EmployeeTransactionTypeDto employeeTransactionType = EmployeeTransactionTypeDto.TARIFF_HOUR;

        // The type tag is checked against the class because only PersonalSessionClosedPayment
        // exposes the attendance entry read below; any other class is skipped.
        if (!(transaction instanceof PersonalSessionClosedPayment)) {
            logSkippedTransaction(transaction);
            return null;
        }

        PersonalSessionClosedPayment firstTransaction = (PersonalSessionClosedPayment) transaction;
        EmployeeAttendanceEntry attendanceEntry = firstTransaction.getAttendanceEntry();
        String transactionName;

        // The attendance type name wins when present. For example, a closed session with no
        // attendance entry, or an entry without an attendance type, is named with the TARIFF_HOUR
        // short name instead.
        if (attendanceEntry == null || attendanceEntry.getAttendanceType() == null) {
            transactionName = TransactionType.TARIFF_HOUR.getShortNameLocalizedMessage().getMessage();
        } else {
            transactionName = attendanceEntry.getAttendanceType().getName();
        }

        // Every builder passes the same seven values in this order: id as UUID, display name,
        // comment, DTO type, sum, date and secondary date.
        return new EmployeeTransactionDto(
                transaction.getId().toUUID(),
                transactionName,
                transaction.getComment(),
                employeeTransactionType,
                transaction.getSum(),
                transaction.getDate(),
                transaction.getDateSecondary());
    }

    /**
     * No subclass check is needed here, since the name is the fixed short name of EMPLOYEE_PAYMENT
     * and only base transaction fields are read.
     */
    private static EmployeeTransactionDto toEmployeePaymentTransactionDto(AccountingTransaction transaction) {
        EmployeeTransactionTypeDto employeeTransactionType = EmployeeTransactionTypeDto.EMPLOYEE_PAYMENT;
        String transactionName = TransactionType.EMPLOYEE_PAYMENT.getShortNameLocalizedMessage().getMessage();

        return new EmployeeTransactionDto(
                transaction.getId().toUUID(),
                transactionName,
                transaction.getComment(),
                employeeTransactionType,
                transaction.getSum(),
                transaction.getDate(),
                transaction.getDateSecondary());
    }

    /**
     * Bonuses share the PenaltyOrBonusTransaction class with penalties, so the type tag, not the
     * class, decides the DTO type. The penalty-or-bonus type must be non-null, since its name is
     * read without a check.
     */
    private static EmployeeTransactionDto toBonusTransactionDto(AccountingTransaction transaction) {
        if (!(transaction instanceof PenaltyOrBonusTransaction)) {
            logSkippedTransaction(transaction);
            return null;
        }

        PenaltyOrBonusTransaction bonusTransaction = (PenaltyOrBonusTransaction) transaction;
        EmployeeTransactionTypeDto employeeTransactionType = EmployeeTransactionTypeDto.BONUS;
        String transactionName = bonusTransaction.getPenaltyOrBonusType().getNameLocalized().getValue();

        return new EmployeeTransactionDto(
                transaction.getId().toUUID(),
                transactionName,
                transaction.getComment(),
                employeeTransactionType,
                transaction.getSum(),
                transaction.getDate(),
                transaction.getDateSecondary());
    }

    /**
     * Like the employee payment case, uses only base fields and the fixed short name of CREDIT, so
     * any class carrying this type tag is accepted.
     */
    private static EmployeeTransactionDto toCreditTransactionDto(AccountingTransaction transaction) {
        EmployeeTransactionTypeDto employeeTransactionType = EmployeeTransactionTypeDto.CREDIT;
        String transactionName = TransactionType.CREDIT.getShortNameLocalizedMessage().getMessage();

        return new EmployeeTransactionDto(
                transaction.getId().toUUID(),
                transactionName,
                transaction.getComment(),
                employeeTransactionType,
                transaction.getSum(),
                transaction.getDate(),
                transaction.getDateSecondary());
    }

    /**
     * The display name is the incentive program's localized name, so the program must be non-null,
     * as it is read without a check.
     */
    private static EmployeeTransactionDto toIncentivePaymentTransactionDto(AccountingTransaction transaction) {
        if (!(transaction instanceof IncentivePayment)) {
            logSkippedTransaction(transaction);
            return null;
        }

        IncentivePayment incentivePaymentTransaction = (IncentivePayment) transaction;
        EmployeeTransactionTypeDto employeeTransactionType = EmployeeTransactionTypeDto.INCENTIVE_PAYMENT;
        String transactionName = incentivePaymentTransaction.getProgram().getNameLocalized().getValue();

        return new EmployeeTransactionDto(
                transaction.getId().toUUID(),
                transactionName,
                transaction.getComment(),
                employeeTransactionType,
                transaction.getSum(),
                transaction.getDate(),
                transaction.getDateSecondary());
    }

    /**
     * Mirrors the bonus builder with PENALTY as the DTO type. A PenaltyOrBonusTransaction tagged
     * PENALTY becomes a penalty DTO even though the same class also serves bonuses.
     */
    private static EmployeeTransactionDto toPenaltyTransactionDto(AccountingTransaction transaction) {
        if (!(transaction instanceof PenaltyOrBonusTransaction)) {
            logSkippedTransaction(transaction);
            return null;
        }

        PenaltyOrBonusTransaction penaltyTransaction = (PenaltyOrBonusTransaction) transaction;
        EmployeeTransactionTypeDto employeeTransactionType = EmployeeTransactionTypeDto.PENALTY;
        String transactionName = penaltyTransaction.getPenaltyOrBonusType().getNameLocalized().getValue();

        return new EmployeeTransactionDto(
                transaction.getId().toUUID(),
                transactionName,
                transaction.getComment(),
                employeeTransactionType,
                transaction.getSum(),
                transaction.getDate(),
                transaction.getDateSecondary());
    }

    /**
     * The isTraceEnabled guard skips building the message, including the transaction's toString,
     * when trace output is off.
     */
    private static void logSkippedTransaction(AccountingTransaction transaction) {
        if (LOG.isTraceEnabled()) {
            LOG.trace(String.format("Transaction with type %s skipped. Transaction info: %s", transaction.getType().toString(), transaction.toString()));
        }
    }

    /**
     * Builds one DTO per input row in iteration order into a new list. An empty iterable yields an
     * empty list, and a null iterable throws when the loop starts.
     */
    public static List<PersonalReportRowDto> convertPersonalReport(Iterable<PersonalReportRow> personalReportRows) {
        List<PersonalReportRowDto> result = Lists.newArrayList();
        for (PersonalReportRow row : personalReportRows) {
            // A fresh list is made for each row, so rows never share attendance data.
            List<AttendanceInfoForPeriodDto> attendanceInfoDtos = Lists.newArrayList();
            for (AttendanceInfoForPeriod attendanceInfo : row.getUnmodifiableAttendancesInfo()) {
                // Either interval may be null and then stays null in the DTO, rather than becoming
                // an interval with null bounds. The minute counts are copied unchanged.
                AttendanceInfoForPeriodDto attendanceInfoDto = new AttendanceInfoForPeriodDto(
                        attendanceInfo.getScheduleItemInterval() == null ? null : new DateIntervalDto(attendanceInfo.getScheduleItemInterval().getDateFrom(), attendanceInfo.getScheduleItemInterval().getDateTo()),
                        attendanceInfo.getAttendanceInterval() == null ? null : new DateIntervalDto(attendanceInfo.getAttendanceInterval().getDateFrom(), attendanceInfo.getAttendanceInterval().getDateTo()),
                        attendanceInfo.getCountedMinutes(),
                        attendanceInfo.getLateMinutes(),
                        attendanceInfo.getEarlyMinutes()
                );
                attendanceInfoDtos.add(attendanceInfoDto);
            }

            EmployeeTransactionsAggregatedInfo moneyInfo = row.getMoneyInfo();
            // Stays null when the row has no money info, so the row DTO then carries null totals.
            EmployeeTransactionsAggregatedInfoDto moneyInfoDto = null;
            if (moneyInfo != null) {
                // The ten sums are passed by position, so the order read here must match the DTO
                // constructor's parameter order.
                moneyInfoDto = new EmployeeTransactionsAggregatedInfoDto(
                        moneyInfo.getSchedulePayments(),
                        moneyInfo.getIncentiveSum(),
                        moneyInfo.getDishReceiptsSum(),
                        moneyInfo.getOrderReceiptsSum(),
                        moneyInfo.getBonusesSum(),
                        moneyInfo.getAddictionsSum(),
                        moneyInfo.getPenaltySum(),
                        moneyInfo.getDeductionSum(),
                        moneyInfo.getCashSum(),
                        moneyInfo.getTotalSum()
                );
            }
            PersonalReportRowDto rowDto = new PersonalReportRowDto(
                    row.getName(),
                    row.getBizDate(),
                    attendanceInfoDtos,
                    moneyInfoDto);

            result.add(rowDto);
        }
        return result;
    }
}
