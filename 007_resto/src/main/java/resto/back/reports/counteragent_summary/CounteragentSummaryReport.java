/*
 * Builds a balance matrix of counteragents against accounts as of the end of one day, for
 * employees, suppliers or clients. The constructor fixes the name, hidden user id and grand total
 * columns. build() fetches per account and counteragent totals from TransactionsDao, keeps the
 * pairs whose account type carries a counteragent and whose user passes checkCounteragent, adds
 * one money column per kept account, and writes one row per counteragent with its per-account
 * amounts and row total. Employee reports with groupByRole also get role header rows and per-role
 * totals; every report ends with a grand total row.
 */
package resto.back.reports.counteragent_summary;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.Nullable;
import org.joda.time.LocalDate;

import resto.RestoException;
import resto.back.accounting.Account;
import resto.back.accounting.CounteragentType;
import resto.back.accounting.dao.TransactionsDao;
import resto.back.reports.AccountCounteragentPair;
import resto.back.reports.ReportColumn;
import resto.back.reports.ReportRow;
import resto.back.reports.ReportRowType;
import resto.back.reports.RestoReport;
import resto.chain.corporation.DepartmentEntity;
import resto.core.RestoServiceLocator;
import resto.db.DataClass;
import resto.front.Role;
import resto.front.User;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoReportResources;
import resto.utils.ColumnType;
import resto.utils.DateUtils;
import resto.utils.Named;
import resto.utils.collect.AmountMap;

@DataClass
public class CounteragentSummaryReport extends RestoReport {
    private CounteragentType counteragentType;
    private Date dateAt;

    /**
     * Null means no role filter for employees; the other types never read it.
     */
    @Nullable
    private Set<Role> roles;
    private boolean groupByRole;

    private ReportColumn columnName;
    private ReportColumn columnUserId;
    private ReportColumn columnTotal;
    /**
     * Passed as-is to the DAO query and to the supplier department check.
     */
    @Nullable
    private List<DepartmentEntity> departments;

    /**
     * Leaves every field unset; build() needs dateAt and counteragentType from the other
     * constructor.
     */
    public CounteragentSummaryReport() {
    }

    public CounteragentSummaryReport(CounteragentType counteragentType, Date dateAt) {
        this(counteragentType, dateAt, null, false, null);
    }

    public CounteragentSummaryReport(CounteragentType counteragentType, Date dateAt, @Nullable Set<Role> roles, Boolean groupByRole, @Nullable List<DepartmentEntity> departments) {
        super(new Date(), "CounteragentSummaryReport");
        if (dateAt == null)
            throw RestoException.format("Argument dateAt is null");
        this.counteragentType = counteragentType;
        this.dateAt = DateUtils.copyDate(dateAt);
        this.roles = roles;
        this.groupByRole = groupByRole;
        this.departments = departments;

        // The name column is headed by the localized name of the counteragent type.
        this.columnName = addColumn(new ReportColumn(LocalizationUtil.getEnumName(counteragentType), ColumnType.STRING, "name"));

        // Hidden id column lets each leaf row be traced back to its user.
        this.columnUserId = addColumn(new ReportColumn("", ColumnType.ID, "userId"));
        this.columnUserId.setDisplayable(false);

        this.columnTotal = addColumn(new ReportColumn(LocalizationUtil.getMessage(
                RestoReportResources.Report_grand_total), ColumnType.MONEY));
    }

    public void build() {
        TransactionsDao transactionsDao = RestoServiceLocator.get(TransactionsDao.class);

        // LocalDate drops the time of day and adds one day, so the cut-off is the start of the
        // following day and every transaction on dateAt itself counts; a dateAt at 15:00 on day D
        // gives midnight opening day D+1.
        final Date balanceDate = new LocalDate(dateAt).plusDays(1).toDate();
        final AmountMap<AccountCounteragentPair, BigDecimal> amountByPair = transactionsDao.getTotalGroupedDetailedSumByDepartments(balanceDate, departments);

        final Set<Account> accounts = new HashSet<>();
        final Set<User> counteragents = new HashSet<>();

        // Grouping applies only to employee reports; groupByRole has no effect for suppliers and
        // clients.
        final boolean groupReport = counteragentType == CounteragentType.EMPLOYEE && groupByRole;

        for (AccountCounteragentPair pair : amountByPair.getKeys()) {
            // Accounts whose type has no counteragent kind are dropped before the user filter
            // runs.
            if (pair.getAccount().getType().getCounteragentType() == CounteragentType.NONE)
                continue;
            // Only kept pairs contribute columns and rows, so an account with no matching
            // counteragent gets no column at all.
            if (checkCounteragent(pair.getCounteragent())) {
                accounts.add(pair.getAccount());
                counteragents.add(pair.getCounteragent());
            }
        }

        // The role-break logic below assumes users of one main role come out adjacent in this
        // order.
        final Comparator<? super User> userComp = groupReport ? User.GROUPED_COMPARATOR : Named.COMPARATOR;
        final List<User> counteragentsOrdered = new ArrayList<>(counteragents);
        Collections.sort(counteragentsOrdered, userComp);

        final List<Account> accountsOrdered = new ArrayList<>(accounts);
        // Code, then name, both ignoring case, then id as a final tie-break, so the column order
        // is fixed for equal codes and names.
        Collections.sort(accountsOrdered, (o1, o2) -> {
            int r = String.CASE_INSENSITIVE_ORDER.compare(o1.getCode(), o2.getCode());
            if (r != 0)
                return r;

            r = String.CASE_INSENSITIVE_ORDER.compare(o1.getName(), o2.getName());
            if (r != 0)
                return r;

            return o1.getId().compareTo(o2.getId());
        });

        final Map<Account, CounteragentSummaryReportColumn> accountToColumn = new HashMap<>();
        for (final Account account : accountsOrdered) {
            final CounteragentSummaryReportColumn column = new CounteragentSummaryReportColumn(account);
            addColumn(column, 2);

            accountToColumn.put(account, column);
        }

        ReportRow row;
        if (groupReport) {
            Role prevRole = null;
            AmountMap<Account, BigDecimal> totalSums = AmountMap.newInstance();
            AmountMap<Account, BigDecimal> roleTotalSums = AmountMap.newInstance();
            for (User counteragent : counteragentsOrdered) {
                Role role = counteragent.getMainRole();

                // A group starts whenever the main role differs from the previous user's; prevRole
                // starts null, so the first user opens a header unless their main role is null
                // too.
                if (!Objects.equals(prevRole, role)) { //start new group
                    // Closes the finished group with its totals and starts fresh sums for the next
                    // role.
                    if (prevRole != null) { // add role total
                        addRoleTotalRow(prevRole, accountsOrdered, roleTotalSums, accountToColumn);
                        roleTotalSums = AmountMap.newInstance();
                    }
                    row = addRow(new ReportRow(0, 0, ReportRowType.GROUP_ROOT));
                    this.set(row, columnName, counteragent.getMainRoleName());
                }

                // Level 1 nests the user under the role header.
                row = addRow(new CounteragentSummaryReportRow(1, ReportRowType.LEAF));
                this.set(row, columnUserId, counteragent.getId());
                this.set(row, columnName, counteragent.getName());

                // Row total is the sum over all account columns, e.g. 10 on one account and -4 on
                // another give 6.
                BigDecimal columnTotalValue = new BigDecimal(0);
                for (Account account : accountsOrdered) {
                    BigDecimal sum = amountByPair.getAmount(new AccountCounteragentPair(account, counteragent));
                    columnTotalValue = columnTotalValue.add(sum);
                    CounteragentSummaryReportColumn column = accountToColumn.get(account);
                    this.set(row, column, sum);
                    // Each amount feeds both the current role's sums and the grand sums.
                    roleTotalSums.add(account, sum);
                    totalSums.add(account, sum);
                }
                this.set(row, columnTotal, columnTotalValue);
                prevRole = role;
            }

            // The last group has no following role change, so its total is written here; with no
            // counteragents prevRole is still null and nothing is added.
            addRoleTotalRow(prevRole, accountsOrdered, roleTotalSums, accountToColumn);
            addTotalRow(accountsOrdered, totalSums, accountToColumn);
        } else {
            AmountMap<Account, BigDecimal> totalSums = AmountMap.newInstance();
            for (User counteragent : counteragentsOrdered) {
                // Flat report: every counteragent is a top-level leaf.
                row = addRow(new CounteragentSummaryReportRow(0, ReportRowType.LEAF));
                this.set(row, columnUserId, counteragent.getId());
                this.set(row, columnName, counteragent.getName());

                BigDecimal columnTotalValue = new BigDecimal(0);
                for (Account account : accountsOrdered) {
                    BigDecimal sum = amountByPair.getAmount(new AccountCounteragentPair(account, counteragent));
                    columnTotalValue = columnTotalValue.add(sum);
                    CounteragentSummaryReportColumn column = accountToColumn.get(account);
                    this.set(row, column, sum);
                    totalSums.add(account, sum);
                }
                this.set(row, columnTotal, columnTotalValue);
            }
            addTotalRow(accountsOrdered, totalSums, accountToColumn);
        }
    }

    private void addRoleTotalRow(Role role, List<Account> accountsOrdered, AmountMap<Account, BigDecimal> roleTotalSums,
                                 Map<Account, CounteragentSummaryReportColumn> accountToColumn) {
        // A null role gets neither a total row nor a separator.
        if (role != null) {
            // The total row is added before the EMPTY separator and filled afterwards through its
            // reference, so the separator follows it.
            ReportRow roleTotalRow = addRow(new CounteragentSummaryReportRow(0, ReportRowType.GROUP_TOTAL));
            this.set(roleTotalRow, columnName, LocalizationUtil.getMessage(RestoReportResources.CounteragentSummaryReport_total_by_role, role.getName()));

            addRow(new ReportRow(0, 0, ReportRowType.EMPTY));

            BigDecimal columnTotalValue = new BigDecimal(0);
            for (Account account : accountsOrdered) {
                BigDecimal sum = roleTotalSums.getAmount(account);
                columnTotalValue = columnTotalValue.add(sum);
                CounteragentSummaryReportColumn column = accountToColumn.get(account);
                this.set(roleTotalRow, column, sum);
            }
            this.set(roleTotalRow, columnTotal, columnTotalValue);
        }
    }

    private void addTotalRow(List<Account> accountsOrdered, AmountMap<Account, BigDecimal> totalSums, Map<Account, CounteragentSummaryReportColumn> accountToColumn) {
        // The only row created with isTotal set to true.
        ReportRow rowTotal = addRow(new CounteragentSummaryReportRow(0, 0, ReportRowType.GROUP_TOTAL, true));
        this.set(rowTotal, columnName, LocalizationUtil.getMessage(RestoReportResources.Report_grand_total));
        BigDecimal columnTotalValue = new BigDecimal(0);
        for (Account account : accountsOrdered) {
            BigDecimal sum = totalSums.getAmount(account);
            columnTotalValue = columnTotalValue.add(sum);
            CounteragentSummaryReportColumn column = accountToColumn.get(account);
            this.set(rowTotal, column, sum);
        }
        this.set(rowTotal, columnTotal, columnTotalValue);
    }

    private boolean checkCounteragent(@Nullable User counteragent) {
        // Pairs without a counteragent never qualify.
        if(counteragent == null)
            return false;
        switch (counteragentType) {
            case EMPLOYEE:
                // A null roles set lets every employee pass.
                return counteragent.isEmployee() && (roles == null || roles.contains(counteragent.getMainRole()));
            case SUPPLIER:
                // Only the supplier check looks at departments; clients and employees are limited
                // only by the DAO query.
                return counteragent.isSupplier() && counteragent.isAssignedToDepartments(departments);
            case CLIENT:
                return counteragent.isClient();
            default:
                // Any other type, such as NONE, stops the build.
                throw RestoException.format("Unknown type: %s", counteragentType);
        }
    }
}
