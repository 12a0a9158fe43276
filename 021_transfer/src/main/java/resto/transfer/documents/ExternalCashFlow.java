/*
 * Exports cash movements as CASH_FLOW documents. getByFilter reads every accounting transaction in
 * the filter's date range that touches at least one CASH account, optionally limited to the
 * filter's departments in a chain edition. It turns each row with a non-zero sum into an
 * ExternalCashFlow, orienting accounts and counteragents by the sign of the sum and attaching
 * department and legal-entity data. Rows without a conception are grouped by session, and a second
 * query sets their conception from the matching CloseSessionEvent. The documents come back in the
 * order of the query results.
 */
package resto.transfer.documents;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.Criteria;
import org.jetbrains.annotations.NotNull;

import resto.back.accounting.Account;
import resto.back.accounting.AccountType;
import resto.back.accounting.AccountingTransaction;
import resto.back.sales.CloseSessionEvent;
import resto.chain.corporation.CorporatedHierarchy;
import resto.chain.corporation.CorporationService;
import resto.chain.corporation.DepartmentEntity;
import resto.chain.corporation.JurPerson;
import resto.config.Conception;
import resto.core.RestoServiceLocator;
import resto.customization.EditionManager;
import resto.db.DataClass;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.hibernate.CriteriaResult;
import resto.db.hibernate.HibernateSession;
import resto.db.hibernate.HibernateUtil;
import resto.db.hibernate.ProjectionBuilder;
import resto.db.hibernate.PropertyUtil;
import resto.db.hibernate.PropertyValues;
import resto.front.User;
import resto.replication.ServerInstance;
import resto.replication.dao.ReplicationDao;
import resto.utils.DecimalUtils;

@DataClass
public class ExternalCashFlow extends ExternalDocument {
    /**
     * Counterparties are mapped from the transaction's FROM and TO sides, swapped when the
     * transaction sum is negative.
     */
    private ExternalCounteragent counteragentFrom;
    private ExternalCounteragent counteragentTo;
    /**
     * After getByFilter this is the absolute value of a non-zero transaction sum, so it is always
     * greater than zero.
     */
    private BigDecimal sum;
    /**
     * Debit is the receiving account and credit is the paying account, after the same sign-based
     * swap as the counteragents.
     */
    private ExternalAccount debit;
    private ExternalAccount credit;
    /**
     * These stay null when no department could be resolved for the transaction.
     */
    private String departmentId;
    private String departmentName;
    /**
     * These stay null when no legal entity was resolved, for example on a chain node when the
     * transaction has no department.
     */
    private String jurPersonINN;
    private String jurPersonName;

    protected ExternalCashFlow() {
    }

    public ExternalCashFlow(Date date, String number, Conception conception) {
        super(ExternalDocumentType.CASH_FLOW, new Header(date, number, false, true, null, conception));
    }

    /**
     * Needs an open HibernateSession, because both queries are built through
     * HibernateSession.get().
     */
    @NotNull
    public static List<ExternalCashFlow> getByFilter(@NotNull final DocumentExportFilter filter) {
        final EntityManager em = RestoServiceLocator.get(EntityManager.class);
        final ReplicationDao dao = RestoServiceLocator.get(ReplicationDao.class);
        final ServerInstance serverInstance = dao.getServerInstance();

        List<ExternalCashFlow> res = Lists.newArrayList();
        // The CASH accounts are collected once and reused as the IN list on both the FROM and TO
        // sides of every query part.
        final List<Account> cashAccount = Lists.newArrayList();
        for (Account account : em.getAllNotDeletedCopy(Account.class)) {
            if (account.getType() == AccountType.CASH) {
                cashAccount.add(account);
            }
        }

        final Set<DepartmentEntity> filterDepartments =
                filter.getDepartmentsFilterIncludingStores();
        // The department set is split into parts, and one query runs for each part. The department
        // restriction is applied only in a chain edition, and only when the part is not null.
        List<CriteriaResult> atResultList =
                PropertyUtil.split1(filterDepartments, (PropertyValues departmentsPart) -> {

                        Criteria criteria = HibernateSession.get().createCriteria(AccountingTransaction.class);
                        criteria.add(filter.getDateCriterion(AccountingTransaction.DATE));

                        // A transaction qualifies if either side is a cash account, so a transfer
                        // between two cash accounts is still read once.
                        criteria.add(HibernateUtil.or(
                                AccountingTransaction.FROM.getAccount().isIn(cashAccount),
                                AccountingTransaction.TO.getAccount().isIn(cashAccount)
                        ));

                        if (EditionManager.INSTANCE.current().isChain() && departmentsPart != null) {
                            criteria.add(AccountingTransaction.DEPARTMENT.isIn(departmentsPart));
                        }

                        // The projected columns are read back later by the same typedValue keys,
                        // so any value used below must be appended here.
                        final ProjectionBuilder builder = new ProjectionBuilder();
                        builder.append(AccountingTransaction.DATE.typedValue());
                        builder.append(AccountingTransaction.NUM.typedValue());
                        builder.append(AccountingTransaction.SUM.typedValue());
                        builder.append(AccountingTransaction.FROM.getAccount().typedValue());
                        builder.append(AccountingTransaction.TO.getAccount().typedValue());
                        builder.append(AccountingTransaction.FROM.getCounteragent().typedValue());
                        builder.append(AccountingTransaction.TO.getCounteragent().typedValue());
                        builder.append(AccountingTransaction.DEPARTMENT.typedValue());
                        builder.append(AccountingTransaction.CONCEPTION.typedValue());
                        builder.append(AccountingTransaction.COMMENT.typedValue());
                        builder.append(AccountingTransaction.SESSION_ID.typedValue());

                        return builder.buildAndList(criteria);
                });

        // Документы без концепции по сессиям; концепция берётся из события закрытия сессии
        final Map<Guid, List<ExternalCashFlow>> sessions = Maps.newHashMap();

        for (CriteriaResult criteriaResult : atResultList) {

            BigDecimal sum = DecimalUtils.toBigDecimal(criteriaResult.get(AccountingTransaction.SUM.typedValue()));
            // Null or zero sums produce no document, which means the else branch below only ever
            // sees negative sums.
            if (DecimalUtils.isNullOrZero(sum)) {
                continue;
            }

            // A department on the transaction determines the legal entity. Without one, a
            // non-chain node falls back to the server's own hierarchy, and a chain node leaves
            // both department and legal entity null.
            JurPerson jurPerson = null;
            DepartmentEntity department = criteriaResult.get(AccountingTransaction.DEPARTMENT.typedValue());
            if (department != null) {
                jurPerson = CorporatedHierarchy.newInstanceFor(department).getJurPerson();
            } else if (!serverInstance.getCurrentNode().isChainNode()) {
                @SuppressWarnings("deprecation")
                CorporatedHierarchy corporatedHierarchy = CorporationService.getRMSCorporatedHierarchy();
                if (corporatedHierarchy.getDepartment() != null) {
                    department = corporatedHierarchy.getDepartment();
                }
                jurPerson = corporatedHierarchy.getJurPerson();
            }

            Date date = criteriaResult.get(AccountingTransaction.DATE.typedValue());
            String num = criteriaResult.get(AccountingTransaction.NUM.typedValue());
            Conception conception = criteriaResult.get(AccountingTransaction.CONCEPTION.typedValue());

            final ExternalCashFlow externalCashFlow = new ExternalCashFlow(date, num, conception);
            // A document with no conception is registered under its session id so the second query
            // can fill in its conception. It is also added to res now, so it must be the same
            // instance that ends up in the result.
            if (conception == null) {
                Guid sessionId = criteriaResult.get(AccountingTransaction.SESSION_ID.typedValue());
                List<ExternalCashFlow> docs = sessions.get(sessionId);
                if (docs == null) {
                    docs = Lists.newArrayList();
                    sessions.put(sessionId, docs);
                }
                docs.add(externalCashFlow);
            }

            Account accountFrom = criteriaResult.get(AccountingTransaction.FROM.getAccount().typedValue());
            Account accountTo = criteriaResult.get(AccountingTransaction.TO.getAccount().typedValue());

            User counteragentFrom = criteriaResult.get(AccountingTransaction.FROM.getCounteragent().typedValue());
            User counteragentTo = criteriaResult.get(AccountingTransaction.TO.getCounteragent().typedValue());

            externalCashFlow.comment = criteriaResult.get(AccountingTransaction.COMMENT.typedValue());

            // For a positive sum, FROM is credit and TO is debit. For a negative sum such as -150,
            // the stored sum becomes 150 and the two sides swap, so the TO account is credited and
            // the FROM account is debited.
            if (DecimalUtils.isNotNullAndPositive(sum)) {
                externalCashFlow.sum = sum;
                externalCashFlow.credit = ExternalAccount.toExternal(accountFrom);
                externalCashFlow.debit = ExternalAccount.toExternal(accountTo);
                externalCashFlow.counteragentFrom = ExternalCounteragent.toExternal(counteragentFrom);
                externalCashFlow.counteragentTo = ExternalCounteragent.toExternal(counteragentTo);
            } else {
                externalCashFlow.sum = DecimalUtils.guardNulls(sum).abs();
                externalCashFlow.credit = ExternalAccount.toExternal(accountTo);
                externalCashFlow.debit = ExternalAccount.toExternal(accountFrom);
                externalCashFlow.counteragentFrom = ExternalCounteragent.toExternal(counteragentTo);
                externalCashFlow.counteragentTo = ExternalCounteragent.toExternal(counteragentFrom);
            }

            if (department != null) {
                externalCashFlow.departmentName = department.getName();
                externalCashFlow.departmentId = department.getDepartmentId();
            }

            if (jurPerson != null) {
                externalCashFlow.jurPersonName = jurPerson.getName();
                externalCashFlow.jurPersonINN = jurPerson.getInn();
            }

            res.add(externalCashFlow);
        }

        // The second phase runs only when some document lacked a conception. Sessions with no
        // matching close event keep a null conception.
        if (!sessions.isEmpty()) {
            List<CriteriaResult> cseResultList = PropertyUtil.split1(sessions.keySet(), (PropertyValues sessionsPart) -> {
                    Criteria criteria = HibernateSession.get().createCriteria(CloseSessionEvent.class);
                    criteria.add(CloseSessionEvent.SESSION_ID.isIn(sessionsPart));

                    final ProjectionBuilder builder = new ProjectionBuilder();
                    builder.append(CloseSessionEvent.CONCEPTION.typedValue());
                    builder.append(CloseSessionEvent.SESSION_ID.typedValue());
                    return builder.buildAndList(criteria);
            });

            // If several close events share a session id, the last row read sets the conception
            // for every document in that session.
            for (CriteriaResult criteriaResult : cseResultList) {
                Guid sessionId = criteriaResult.get(CloseSessionEvent.SESSION_ID.typedValue());
                List<ExternalCashFlow> docs = sessions.get(sessionId);
                if (docs != null) {
                    for (ExternalCashFlow doc : docs) {
                        doc.setConception(criteriaResult.get(CloseSessionEvent.CONCEPTION.typedValue()));
                    }
                }
            }
        }

        return res;
    }
}
