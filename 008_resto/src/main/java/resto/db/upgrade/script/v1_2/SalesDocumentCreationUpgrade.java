/*
 * Migrates data held in the SessionWriteoffDocument tables into separate sales and write-off
 * documents, and back-fills closed operational days that existing events and transactions are then
 * linked to. beforeLoadEntites runs a fixed sequence of SQL steps on the Hibernate session's JDBC
 * connection: it fills operational-day gaps, links close-session events and transactions to days,
 * and splits source documents by whether their target account is costOfGoodsSold. It then copies
 * their items, computes sale sums, posts revenue and discount transactions, and drops the source
 * tables. Each step reads rows written by earlier ones, so the order must be kept. Two fields
 * carry state between calls: the revenue incoming account obtained up front, which
 * afterLoadEntites later stores in the cafe's chart of accounts, and the cached CafeSetup XML that
 * account lookups read.
 */
package resto.db.upgrade.script.v1_2;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.atomic.AtomicReference;

import org.dom4j.Document;
import org.dom4j.Node;
import org.jetbrains.annotations.NotNull;
import org.joda.time.DateTime;
import org.joda.time.LocalTime;

import resto.RestoException;
import resto.back.accounting.Account;
import resto.back.accounting.ChartOfAccounts;
import resto.db.DBUtil;
import resto.db.Guid;
import resto.db.QueryBuilder;
import resto.db.hibernate.HibernateSession;
import resto.db.upgrade.OldUpgradeScript;
import resto.front.CafeSetup;
import resto.utils.DateInfo;
import resto.utils.XmlUtil;
import resto.utils.reflect.ReflectionUtil;

/**
 * Создает "новые" типы: визуальные документы продажи, операционные дни.
 */
public class SalesDocumentCreationUpgrade extends OldUpgradeScript {

    /** Запрос включения нового операционного дня */
    private static final String INSERT_OPERATIONAL_DAYS_QUERY =
            "insert into OperationalDay (id, revision, date, dateInfo_day, dateInfo_month, dateInfo_year, " +
                    "endDate, number, openDate, status) values(?,?,?,?,?,?,?,?,?,?)";

    /** Запрос проставления привязок закрытых смен к операционным дням */
    private static final String UPDATE_CLOSE_SESSION_EVENTS_QUERY =
            "update UserActionEvent\n set\n  operationalDay_id = isnull(operationalDay_id," +
                "\n   isnull(session_operationalDayId," +
                "\n     (\n       select top 1 id" +
                "\n        from OperationalDay od" +
                "\n        where DAY(od.openDate) = DAY(UserActionEvent.openDate)\n           and MONTH(od.openDate) = MONTH(UserActionEvent.openDate)" +
                "\n           and YEAR(od.openDate) = YEAR(UserActionEvent.openDate)\n    )\n   ))\n  ,\n" +
                "  session_operationalDayId = isnull(session_operationalDayId,\n" +
                "   isnull(operationalDay_id," +
                "\n    (\n     select top 1 id" +
                "\n      from OperationalDay od" +
                "\n      where DAY(od.openDate) = DAY(UserActionEvent.openDate)\n           and MONTH(od.openDate) = MONTH(UserActionEvent.openDate)" +
                "\n           and YEAR(od.openDate) = YEAR(UserActionEvent.openDate)\n    )\n   ))\n" +
                " where UserActionEvent.dtype = 'CSE' and (operationalDay_id is null or session_operationalDayId is null)";

    /** Запрос проставления операционных дней в транзакции */
    private static final String UPDATE_ACCOUNTING_TRANSACTION_OP_DAY_ID_QUERY =
            "update AccountingTransaction\n" +
            " set session_operationalDayId = uae.session_operationalDayId\n" +
            "from UserActionEvent uae\n" +
            " where uae.dtype = 'CSE'\n" +
            " and uae.session_id = AccountingTransaction.session_id";

    /** Запрос заполнения ссылки на документ списания в транзакциях */
    private static final String FIX_DOCUMENT_ID_IN_TRANSACTIONS_QUERY =
            "update AccountingTransaction\n" +
            " set documentId = ev.writeoffdocumentid\n" +
            "from\n ProductWriteoffEvent ev\n" +
            " where not exists (select 1 from SessionWriteoffDocument wd where wd.id = AccountingTransaction.documentId)\n" +
            " and ev.session_id = AccountingTransaction.documentId\n" +
            " and ev.id = AccountingTransaction.writeoff_id\n" +
            " and AccountingTransaction.type = 'SWROFF'";

    /** Запрос заполнения ссылки на позицию документа списания в транзакциях */
    private static final String UPDATE_TRANSACTION_DOCUMENT_ITEM_ID_QUERY =
            "update AccountingTransaction\n" +
            " set documentItemId = i.id\n" +
            "from\n" +
            " SessionWriteoffDocument swd\n" +
            "  inner join\n" +
            " SessionWriteoffDocumentItem i\n" +
            "   on i.writeoffDocument_id = swd.id\n" +
            " where \n" +
            " AccountingTransaction.documentid = swd.id\n" +
            " and i.product = AccountingTransaction.to_product";

    /** Запрос генерации визуальных документов продажи */
    private static final String GENERATE_SALES_DOCUMENTS_QUERY =
            "insert into SalesDocument\n" +
            "  (id, revision, dateCreated, dateIncoming, dateModified, documentNumber, status,\n" +
            "  userCreated, userModified, accountTo, discountsAccount, revenueAccount, revenueDebitAccount,\n" +
            "  supplier, paid, editable, operationalDayId, defaultStore)\n" +
            " (select\n" +
            "  swd.id,\n" +
            "  (select max(revision) from DBVersion) revision,\n" +
            "  swd.dateCreated,\n" +
            "  swd.dateIncoming,\n" +
            "  swd.dateModified,\n" +
            "  swd.documentNumber,\n" +
            "  swd.status,\n" +
            "  swd.userCreated,\n" +
            "  swd.userModified,\n" +
            "  ? accountTo,\n" +
            "  ? discountsAccount,\n" +
            "  ? revenueAccount,\n" +
            "  ? revenueDebitAccount,\n" +
            "  null supplier,\n" +
            "  null paid,\n" +
            "  1 editable,\n" +
            "  (select top 1 operationalDay_id from UserActionEvent uae\n" +
            "   where swd.session_id = uae.session_id\n" +
            "   and uae.dtype = 'CSE') operationalDayId,\n" +
            "  swd.store defaultStore\n" +
            "  from\n" +
            "  SessionWriteoffDocument swd\n" +
            "   where swd.accountTo = ?)";

    /** Запрос обновления будущих визуальных документов продажи */
    private static final String UPDATE_SALES_DOCUMENTS_QUERY =
            "update SalesDocument \n" +
            " set editable = 0\n" +
            " where exists\n" +
            "  (select 1 from OperationalDay od\n" +
            "   where od.status <> ?--Status is not closed\n" +
            "   and od.id = SalesDocument.operationalDayId\n" +
            "  )";

    /** Запрос обновления будущих событий продажи */
    private static final String UPDATE_ITEM_SALE_EVENTS_QUERY =
            "update itemSaleEvent set operationaldayclosed = 1\n" +
            "where exists (select 1 from operationalday d where d.status = ?--status is closed\n" +
            "and itemSaleEvent.session_operationaldayid = d.id)";

    /** Запрос генерации визуальных документов списания */
    private static final String GENERATE_WRITEOFF_DOCUMENTS_QUERY =
            "insert into WriteoffDocument\n" +
            "  (id, revision, dateCreated, dateIncoming, dateModified, documentNumber, status,\n" +
            "  userCreated, userModified, accountTo, operationalDayId, store, sessionclosed)\n" +
            " (select\n" +
            "  swd.id,\n" +
            "  (select max(revision) from DBVersion) revision,\n" +
            "  swd.datecreated,\n" +
            "  swd.dateincoming,\n" +
            "  swd.datemodified,\n" +
            "  swd.documentnumber,\n" +
            "  swd.status,\n" +
            "  swd.usercreated,\n" +
            "  swd.usermodified,\n" +
            "  swd.accountto,\n" +
            "  (select top 1 operationalDay_id from UserActionEvent uae\n" +
            "   where swd.session_id = uae.session_id\n" +
            "   and uae.dtype = 'CSE') operationalDayId,\n" +
            "  swd.store,\n" +
            "  swd.sessionclosed\n" +
            "  from\n" +
            "  SessionWriteoffDocument swd\n" +
            "   where swd.accountTo <> ?)";

    /** Запрос генерации связей между визуальными документами продажи и единицами товара */
    private static final String GENERATE_SALES_DOCUMENT_ITEMS_QUERY =
            "insert into SalesDocumentItem\n" +
            " (id, amount, amountUnit, priceUnit, num, product, invoice_id, store)\n" +
            " (select\n" +
            "  items.id,\n" +
            "  items.amount,\n" +
            "  items.amountUnit,\n" +
            "  items.amountUnit priceUnit,\n" +
            "  items.num,\n" +
            "  items.product,\n" +
            "  items.writeoffDocument_id invoice_id,\n" +
            "  sd.defaultStore store\n" +
            "  from SessionWriteoffDocumentItem items\n" +
            "   inner join\n" +
            "   SalesDocument sd\n" +
            "   on items.writeoffDocument_id = sd.id)";

    /** Запрос генерации связей между визуальными документами списания и единицами товара */
    private static final String GENERATE_WRITEOFF_DOCUMENT_ITEMS_QUERY =
            "insert into WriteoffDocumentItem\n" +
            " (id, amount, amountUnit, num, product, writeoffdocument_id)\n" +
            " (select\n" +
            "  items.id,\n" +
            "  items.amount,\n" +
            "  items.amountUnit,\n" +
            "  items.num,\n" +
            "  items.product,\n" +
            "  items.writeoffDocument_id\n" +
            "  from SessionWriteoffDocumentItem items\n" +
            "   where exists\n" +
            "    (select 1 from WriteoffDocument wd where items.writeoffDocument_id = wd.id)\n" +
            " )";

    /** Запрос выборки сериализованного кафе */
    private static final String SELECT_CAFE_SETUP_QUERY =
            "select xml from entity where type = 'CafeSetup'";

    /** Запрос обновления сумм для визуальных документов продажи */
    private static final String UPDATE_SALES_DOCUMENT_ITEMS_SUMS_QUERY =
            "update it\n set \n" +
            " sum = temp.sum/temp.amount*it.amount,\n" +
            " price = temp.sum/temp.amount,\n" +
            " discountSum = (temp.sum-temp.discountsum)/temp.amount*it.amount\n" +
            " from SalesDocumentItem it\n" +
            " inner join\n" +
            "  (\n" +
            "   select woffItems.id id, sum(ev.dishsum) sum, sum(ev.dishamount) amount,\n" +
            "    sum(ev.dishdiscountsum) discountsum\n" +
            "   from\n" +
            "    SessionWriteoffDocumentItem woffItems\n" +
            "   inner join\n" +
            "    SessionWriteoffDocument doc\n" +
            "     on woffItems.writeoffDocument_id = doc.id\n" +
            "   inner join\n" +
            "    ItemSaleEvent ev\n" +
            "     on ev.dishinfo = woffItems.product\n" +
            "     and ev.session_id = doc.session_id\n" +
            "     and ev.writeoffPaymentType is null\n" +
            "     and ev.removalType is null\n" +
            "     and ev.deletedWithWriteoff is null\n" +
            "     and ev.deletionMethodId is null\n" +
            "   group by woffItems.id\n" +
            "   having sum(ev.dishamount) <> 0\n" +
            "  ) temp\n" +
            "  on temp.id = it.id";

    /** Запрос обновления нулевых сумм для визуальных документов продажи */
    private static final String UPDATE_NULL_SUMS_IN_SALE_DOCUMENT_ITEMS_QUERY =
            "update SalesDocumentItem\n set\n" +
            "  sum = isnull(sum, 0),\n" +
            "  price = isnull(price, 0),\n" +
            "  discountSum = isnull(discountSum, 0)\n" +
            " where sum is null or price is null or discountSum is null";

    /** Запрос генерации транзакций для списаний из визуальных документов продажи */
    private static final String GENERATE_SALES_TRANSACTIONS_QUERY =
            "insert into AccountingTransaction\n" +
            " (id, dtype, documentid, documentItemId, date, type, from_account, from_amount, from_product, from_counteragent,\n" +
            " to_account, to_amount, to_product, to_counteragent, sum, num, revision)\n" +
            "select\n" +
            " newid() id,\n" +
            " 'AT' dtype,\n" +
            " item.invoice_id documentid,\n" +
            " item.id documentItemId,\n" +
            " doc.dateIncoming date,\n" +
            " 'SALREV' type,\n" +
            " ? from_account,--revenueAccount\n" +
            " item.amount from_amount,\n" +
            " item.product from_product,\n" +
            " null from_counteragent,\n" +
            " ? to_account,--revenueIncoming\n" +
            " null to_amount,\n" +
            " null to_product,\n" +
            " doc.supplier to_counteragent,\n" +
            " isnull(item.sum, 0) - isnull(item.discountSum, 0) sum,\n" +
            " doc.documentNumber num,\n" +
            " (select max(revision) from DBVersion) revision\n" +
            "from SalesDocumentItem item\n" +
            " inner join\n" +
            "  SalesDocument doc\n" +
            "   on item.invoice_id = doc.id";

    /** Запрос генерации скидочных транзакций для списаний из визуальных документов продажи */
    private static final String GENERATE_DISCOUNTS_TRANSACTIONS_QUERY =
            "insert into AccountingTransaction\n" +
            " (id, dtype, documentid, documentItemId, date, type, from_account, from_amount, from_product, from_counteragent,\n" +
            " to_account, to_amount, to_product, to_counteragent, sum, num, revision)\n" +
            "select\n" +
            " newid() id,\n" +
            " 'AT' dtype,\n" +
            " item.invoice_id documentid,\n" +
            " item.id documentItemId,\n" +
            " doc.dateIncoming date,\n" +
            " 'DISC' type,\n" +
            " ? from_account,--revenueAccount\n" +
            " item.amount from_amount,\n" +
            " item.product from_product,\n" +
            " null from_counteragent,\n" +
            " ? to_account,--discountsAccount\n" +
            " item.amount to_amount,\n" +
            " item.product to_product,\n" +
            " doc.supplier to_counteragent,\n" +
            " item.discountSum sum,\n" +
            " doc.documentNumber num,\n" +
            " (select max(revision) from DBVersion) revision\n" +
            "from SalesDocumentItem item\n" +
            " inner join\n" +
            "  SalesDocument doc\n" +
            "   on item.invoice_id = doc.id\n" +
            " where isnull(item.discountSum, 0) <> 0";

    /** Запрос обновления транзакций оплат заказа */
    private static final String UPDATE_ORDER_PAYMENT_TRANSACTIONS_QUERY =
            "update AccountingTransaction\n" +
            " set from_account = ?--revenueIncomingAccount\n" +
            " where from_account = ?--revenuesAccount\n" +
            "  and dtype in ('CshOT', 'CarOT', 'CreOT', 'OPCT')";

    /** Счет поступления (создаваемый при обновлении) */
    private Account revenueIncomingAccount;

    /** XML Настроек с планом счетов */
    private String accountsXml;

    /**
     * Each step depends on rows written before it: close-session events can be linked to days only
     * once the missing days exist, sales and write-off documents take their operational day from
     * those events, items need their parent documents, transactions need the item sums, and the
     * source tables can be dropped only after everything has been copied out of them.
     */
    public void beforeLoadEntites() throws Exception {
        // A missing SessionWriteoffDocument table means the migration already ran to the drop
        // step, so the method returns before obtaining any account or writing any row.
        if (!DBUtil.tableExists(HibernateSession.getJDBCConnection(), "SessionWriteoffDocument")) return;//Уже удалили
        // The account is obtained before any SQL runs because its id is bound into the sales
        // documents and transactions below, and the same instance is given to the cafe in
        // afterLoadEntites.
        revenueIncomingAccount = ChartOfAccounts.createRevenueIncomingAccount();
        initOperationalDays();// init operational dates
        // Runs after initOperationalDays so that the by-date lookup for unlinked close-session
        // events can find the days just inserted.
        updateCloseSessionEvents();
        // costOfGoodsSold account splits session writeoff documents into sales and writeoff documents
        Guid costOfGoodsSoldAccountId = getAccountId("costOfGoodsSold");
        // A source row with a null accountTo passes neither the = test used for sales documents
        // nor the <> test used for write-off documents in SQL, so it goes to neither table.
        generateSalesDocuments(costOfGoodsSoldAccountId);
        generateWriteoffDocuments(costOfGoodsSoldAccountId);
        // Must follow both document generators, because item rows are copied only for documents
        // that now exist in SalesDocument or WriteoffDocument.
        generateItems();
        // Relies on the sums that generateItems computed for the sales items.
        generateSalesDocumentsTransactions();
        // Dropping comes last because the item sums query still reads SessionWriteoffDocument and
        // its items.
        dropRedundantTables();
    }

    /**
     * A failure here is logged and rethrown, so the upgrade does not complete while the source
     * tables are still in place.
     */
    private void dropRedundantTables() {
        try {
            // The document table is dropped first; if dropping the item table then fails, the
            // document table is already gone, so a rerun of beforeLoadEntites stops at its table
            // check.
            DBUtil.execute(HibernateSession.getJDBCConnection(), "DROP TABLE SessionWriteoffDocument");
            DBUtil.execute(HibernateSession.getJDBCConnection(), "DROP TABLE SessionWriteoffDocumentItem");
        } catch (Exception e) {
            log().error.format(e, "Couldn't drop tables");
            throw new RuntimeException("Couldn't drop tables", e);
        }
    }

    /**
     * Links close-session events (dtype CSE) to operational days, then repairs the document and
     * item references of write-off transactions.
     */
    private void updateCloseSessionEvents() {
        // For each CSE event missing either link, each column keeps its own value, else takes the
        // other column, else one OperationalDay whose openDate falls on the same calendar day as
        // the event's openDate; events with both links set are not touched.
        DBUtil.execute(HibernateSession.getJDBCConnection(), UPDATE_CLOSE_SESSION_EVENTS_QUERY);
        // AccountingTransaction receives its session's day only when it has this column, matched
        // through session_id against CSE events.
        if (DBUtil.columnExists(HibernateSession.getJDBCConnection(), "AccountingTransaction", "session_operationalDayId")) {
            DBUtil.execute(HibernateSession.getJDBCConnection(), UPDATE_ACCOUNTING_TRANSACTION_OP_DAY_ID_QUERY);
        }
        // SWROFF transactions whose documentId is not a SessionWriteoffDocument id but equals a
        // write-off event's session_id get that event's writeoffdocumentid, matched through
        // writeoff_id; the item link below joins on documentId, so it needs this to run first.
        DBUtil.execute(HibernateSession.getJDBCConnection(), FIX_DOCUMENT_ID_IN_TRANSACTIONS_QUERY);
        // Sets documentItemId to the item of the transaction's document whose product equals the
        // transaction's to_product.
        DBUtil.execute(HibernateSession.getJDBCConnection(), UPDATE_TRANSACTION_DOCUMENT_ITEM_ID_QUERY);
    }

    /**
     * Posts one revenue transaction per sales document item and one discount transaction per
     * discounted item, then repoints order payment transactions to the new account.
     */
    private void generateSalesDocumentsTransactions() throws SQLException {
        Guid discountsAccountId = getAccountId("discountsAccount");
        Guid revenuesAccountId = getAccountId("revenuesAccount");
        // SALREV rows move the item's net sum, sum less discountSum with nulls counted as 0, from
        // the revenues account (first parameter) to the revenue incoming account (second), using a
        // newid() id and the document's dateIncoming and number.
        PreparedStatement st = HibernateSession.getJDBCConnection().prepareStatement(GENERATE_SALES_TRANSACTIONS_QUERY);
        st.setBytes(1, Guid.toByteArray(revenuesAccountId));
        st.setBytes(2, Guid.toByteArray(revenueIncomingAccount.getId()));
        st.execute();
        st.close();
        // DISC rows move discountSum from the revenues account to the discounts account, only for
        // items whose discountSum is non-zero.
        st = HibernateSession.getJDBCConnection().prepareStatement(GENERATE_DISCOUNTS_TRANSACTIONS_QUERY);
        st.setBytes(1, Guid.toByteArray(revenuesAccountId));
        st.setBytes(2, Guid.toByteArray(discountsAccountId));
        st.execute();
        st.close();
        // Payment transactions of the four listed dtypes that took money from the revenues account
        // now take it from revenue incoming; the rows inserted above have dtype AT, so this update
        // leaves them alone.
        st = HibernateSession.getJDBCConnection().prepareStatement(UPDATE_ORDER_PAYMENT_TRANSACTIONS_QUERY);
        st.setBytes(1, Guid.toByteArray(revenueIncomingAccount.getId()));
        st.setBytes(2, Guid.toByteArray(revenuesAccountId));
        st.execute();
        st.close();
    }

    private void generateItems() {
        // Item ids, amounts and products are copied unchanged; invoice_id is the source document
        // id, which is also the sales document id, priceUnit repeats amountUnit and store comes
        // from the document's defaultStore.
        DBUtil.execute(HibernateSession.getJDBCConnection(), GENERATE_SALES_DOCUMENT_ITEMS_QUERY);
        // Items whose document went to WriteoffDocument are copied the same way, keeping
        // writeoffDocument_id as the link.
        DBUtil.execute(HibernateSession.getJDBCConnection(), GENERATE_WRITEOFF_DOCUMENT_ITEMS_QUERY);
        // For each sales item, totals the ItemSaleEvents of the same session and product that were
        // not paid by write-off, removed or deleted; price is total sum over total amount, sum is
        // price times the item's amount, discountSum is total sum less total discounts scaled the
        // same way. Example: totals of sum 300, amount 3 and discounts 30 with item amount 2 give
        // price 100, sum 200 and discountSum 180.
        DBUtil.execute(HibernateSession.getJDBCConnection(), UPDATE_SALES_DOCUMENT_ITEMS_SUMS_QUERY);//Fix sums
        // Items with no matching events, or whose event amounts total zero (dropped by the having
        // clause, so the division never divides by zero), still hold nulls from the copy and get 0
        // here.
        DBUtil.execute(HibernateSession.getJDBCConnection(), UPDATE_NULL_SUMS_IN_SALE_DOCUMENT_ITEMS_QUERY);// Fix nulls
    }

    /**
     * Copies source documents whose accountTo equals accountId into SalesDocument, keeping their
     * ids, then sets editability and closed-day flags from the operational days.
     */
    private void generateSalesDocuments(Guid accountId) throws SQLException {
        // Parameters bind, in order, the cost of goods sold, discounts and revenues accounts from
        // CafeSetup, the new account as revenueDebitAccount, and accountId as the accountTo
        // filter; beforeLoadEntites passes the costOfGoodsSold id, so the first and last are then
        // the same account. Revision is the highest DBVersion revision and operationalDayId comes
        // from the session's CSE event.
        PreparedStatement st = HibernateSession.getJDBCConnection().prepareStatement(GENERATE_SALES_DOCUMENTS_QUERY);
        st.setBytes(1, Guid.toByteArray(getAccountId("costOfGoodsSold")));
        st.setBytes(2, Guid.toByteArray(getAccountId("discountsAccount")));
        st.setBytes(3, Guid.toByteArray(getAccountId("revenuesAccount")));
        st.setBytes(4, Guid.toByteArray(revenueIncomingAccount.getId()));
        st.setBytes(5, Guid.toByteArray(accountId));
        st.execute();
        st.close();
        // Every document is inserted editable; those linked to a day whose status is not 4 are set
        // non-editable, while documents with no day keep editable because the exists test fails
        // for them.
        st = HibernateSession.getJDBCConnection().prepareStatement(UPDATE_SALES_DOCUMENTS_QUERY);
        st.setInt(1, 4);// closed operational day status
        st.execute();
        st.close();
        // Sale events whose session's day has status 4 are flagged operationaldayclosed.
        st = HibernateSession.getJDBCConnection().prepareStatement(UPDATE_ITEM_SALE_EVENTS_QUERY);
        st.setInt(1, 4);// closed operational day status
        st.execute();
        st.close();
    }

    /**
     * Copies each source document whose accountTo differs from accountId into WriteoffDocument,
     * keeping its id, account, store and sessionclosed flag and taking the operational day of its
     * session's CSE event.
     */
    private void generateWriteoffDocuments(Guid accountId) throws SQLException {
        PreparedStatement st = HibernateSession.getJDBCConnection().prepareStatement(GENERATE_WRITEOFF_DOCUMENTS_QUERY);
        st.setBytes(1, Guid.toByteArray(accountId));
        st.execute();
        st.close();
    }

    /**
     * Loads the CafeSetup XML once per upgrade instance and caches it in accountsXml; each call
     * parses it again and reads the text of /r/chartOfAccounts/<name> as a UUID.
     */
    private Guid getAccountId(String name) throws SQLException {
        Guid id = null;
        if (accountsXml == null) {
            PreparedStatement st = HibernateSession.getJDBCConnection().prepareStatement(SELECT_CAFE_SETUP_QUERY);
            ResultSet result = st.executeQuery();
            // When several CafeSetup entity rows exist, the first row returned is used.
            if (!result.next()) {
                throw RestoException.format("Cannot find CafeSetup");
            }
            accountsXml = result.getString("xml");
        }
        Document document = XmlUtil.parseXml(accountsXml);
        Node node = document.selectSingleNode("/r/chartOfAccounts/" + name);
        // A missing node or blank text leaves id null, which is reported as a missing account
        // instead of being returned.
        if (node != null && node.getText() != null && !node.getText().trim().isEmpty()) {
            id = Guid.parseUUID(node.getText());
        }
        if (id == null) {
            throw RestoException.format("Cannot find [%s] account", name);
        }
        return id;
    }

    /**
     * Fills the gap before the earliest existing operational day, or before now when there is
     * none. Working backwards one day at a time, it creates closed days, each running from
     * 8 o'clock to 8 o'clock the next day, until the earliest session's operDay is covered.
     */
    private void initOperationalDays() throws SQLException {
        // AtomicReference lets the result callbacks below pass values out of their lambdas.
        final AtomicReference<Date> minSessionDate = new AtomicReference<>();
        //search for min session date
        QueryBuilder query = new QueryBuilder("select min(operDay) minDate from UserActionEvent where dtype = 'CSE'");
        query.executeQuery(HibernateSession.getJDBCConnection(), result -> {
            if (result.next() && result.getTimestamp("minDate") != null) {
                // Example: an earliest operDay of the 8th at 12:00 gives the 8th at 08:00, the
                // earliest 8 o'clock that the created days must reach.
                minSessionDate.set(getPreviousNormalizedDate(new Date(result.getTimestamp("minDate").getTime())));
            }
        });
        // With no close-session events there is nothing to cover, so no days are created.
        if (minSessionDate.get() == null) return;
        final AtomicReference<Date> minODDate = new AtomicReference<>();
        query = new QueryBuilder("select min(openDate) minOpenDate from OperationalDay");
        query.executeQuery(HibernateSession.getJDBCConnection(), result -> {
            if (result.next() && result.getTimestamp("minOpenDate") != null) {
                minODDate.set(new Date(result.getTimestamp("minOpenDate").getTime()));
            }
        });
        // With no operational day yet, the closed days are created up to the last 8 o'clock before now.
        if (minODDate.get() == null) minODDate.set(new Date());
        int revision = new QueryBuilder("SELECT revision FROM DBVersion").uniqueResult(HibernateSession.getJDBCConnection(), 0);
        // Example: with the earliest existing day opening on the 10th at 09:30 and minSessionDate
        // the 8th at 08:00, the loop creates the 08:00-to-08:00 days 9th–10th, 8th–9th and
        // 7th–8th, then stops when closedDate reaches the 7th at 08:00.
        Date closedDate = getPreviousNormalizedDate(minODDate.get());
        Date openDate = getPreviousNormalizedDate(closedDate);
        // create new op days
        while (closedDate.compareTo(minSessionDate.get()) >= 0) {
            createNewOperationalDay(openDate, closedDate, revision);
            closedDate = getPreviousNormalizedDate(closedDate);
            openDate = getPreviousNormalizedDate(closedDate);
        }
        // create two operational days in one day
        if (minODDate.get().compareTo(minSessionDate.get()) >= 0) {
            // minSessionDate is always an 8 o'clock value and the previous 8 o'clock lies strictly
            // before minODDate, so both tests pass only when minODDate equals minSessionDate
            // exactly; the loop then created nothing, and this adds one day opening at minODDate
            // with the previous 8 o'clock as its close date.
            if (getPreviousNormalizedDate(minODDate.get()).compareTo(minSessionDate.get()) < 0) {
                createNewOperationalDay(minODDate.get(), getPreviousNormalizedDate(minODDate.get()), revision);
            }
        }
    }

    /**
     * Returns the latest 8 o'clock strictly before {@code date}
     */
    private Date getPreviousNormalizedDate(Date date) {
        // Uses the default time zone. Example: the 10th at 07:00 and the 10th at 08:00 both give
        // the 9th at 08:00, while the 10th at 08:01 gives the 10th at 08:00.
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        calendar.set(GregorianCalendar.MINUTE, 0);
        calendar.set(GregorianCalendar.SECOND, 0);
        calendar.set(GregorianCalendar.MILLISECOND, 0);
        calendar.set(GregorianCalendar.HOUR_OF_DAY, 8);
        // The >= test makes an input already at 8 o'clock step back a full day, which lets callers
        // walk backwards one day per call.
        if (calendar.getTime().compareTo(date) >= 0) {
            calendar.add(GregorianCalendar.DAY_OF_MONTH, -1);
        }
        return calendar.getTime();
    }

    /**
     * Inserts one operational day with status 4 and number 0 under a new id; day, month and year
     * come from openDate, endDate is closeDate, and the date column holds the planned end built
     * from openDate and closeDate's time of day. Bind order follows the insert's column list. For
     * the 08:00-to-08:00 days the loop creates, the planned end equals openDate.
     */
    private static void createNewOperationalDay(Date openDate, Date closeDate, int revision) throws SQLException {
        Guid id = Guid.next();
        int number = 0;
        int status = 4;// closed
        DateInfo dateInfo = new DateInfo(openDate);
        int dateInfoDay = dateInfo.getDay();
        int dateInfoMonth = dateInfo.getMonth();
        int dateInfoYear = dateInfo.getYear();
        Date date = generatePlannedEndDate(new DateTime(openDate), new LocalTime(closeDate));
        PreparedStatement st = HibernateSession.getJDBCConnection().prepareStatement(INSERT_OPERATIONAL_DAYS_QUERY);
        st.setBytes(1, Guid.toByteArray(id));
        st.setInt(2, revision);
        st.setTimestamp(3, new Timestamp(date.getTime()));
        st.setInt(4, dateInfoDay);
        st.setInt(5, dateInfoMonth);
        st.setInt(6, dateInfoYear);
        st.setTimestamp(7, new Timestamp(closeDate.getTime()));
        st.setInt(8, number);
        st.setTimestamp(9, new Timestamp(openDate.getTime()));
        st.setInt(10, status);
        st.execute();
        st.close();
    }

    /**
     * Puts endTime on openDate's day, or on the next day when endTime is earlier in the day than
     * openDate. Example: opening at 20:00 with endTime 08:00 gives 08:00 the next day; opening at
     * 08:00 with endTime 08:00 gives openDate itself, since equal times are not before.
     */
    private static Date generatePlannedEndDate(DateTime openDate, LocalTime endTime) {
        DateTime result = openDate;
        if (endTime.isBefore(openDate.toLocalTime())) {
            result = result.plusDays(1);
        }
        return result.withFields(endTime).toDate();
    }

    /**
     * Stores the account obtained in beforeLoadEntites as the cafe's revenue incoming account,
     * unless the cafe already has one.
     */
    @Override
    public void afterLoadEntites() {
        if (CafeSetup.getCafe().getAccounts().getRevenueIncoming() != null) {
           return;
        }
        CafeSetup.getCafe().updating();
        // The field is written by reflection, wrapped in the cafe's updating() and update() calls.
        ReflectionUtil.setFieldByReflection(CafeSetup.getCafe().getAccounts(),
                "revenueIncoming", revenueIncomingAccount);
        CafeSetup.getCafe().update();
    }

    @NotNull
    public String getId() {
        return "SalesDocumentCreationUpgrade";
    }
}
