/*
 * Carries one closed cash-register session in transfer form and converts it in both directions.
 * toInternal finds the conception, the group and both cashiers, then builds a CloseSessionEvent.
 * It converts the orders and the pay-ins and pay-outs against that event and returns a
 * CafeSessionSalesData with its sums recomputed. The two toExternal methods share
 * fillExternalCafeSession for the header fields and fillOrders for choosing orders. One loads the
 * sales data and pay transactions from storage by session id; the other reads them from sales data
 * it is given.
 */
package resto.transfer;

import com.google.common.base.Objects;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.DisplayableException;
import resto.back.accounting.AccountingTransaction;
import resto.back.accounting.TransactionType;
import resto.back.employees.PayInOutEvent;
import resto.back.employees.PayInOutTransaction;
import resto.back.sales.CloseSessionEvent;
import resto.back.sales.ClosedSessionStatus;
import resto.config.Conception;
import resto.config.Group;
import resto.config.PointOfSale;
import resto.core.RestoServiceLocator;
import resto.customization.EditionManager;
import resto.db.DataClass;
import resto.db.DefaultNull;
import resto.db.DefaultString;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.hibernate.TypedCriteria;
import resto.front.CafeSessionProperties;
import resto.front.User;
import resto.replication.dao.ReplicationDao;
import resto.salesdata.CafeSessionSalesData;
import resto.salesdata.OrderSalesData;
import resto.transfer.mappings.LocalIdIdentifier;
import resto.transfer.mappings.MappingArgs;
import resto.transfer.mappings.UserCodeIdentifier;
import resto.utils.DateInfo;
import resto.utils.DateUtils;
import resto.utils.log4j.RestoLogger;

import static com.google.common.collect.Lists.newArrayList;
import static java.lang.Boolean.TRUE;
import static resto.DisplayableException.error;
import static resto.localization.LocalizationUtil.getMessage;
import static resto.localization.generated.RestoServerErrors.Concept;
import static resto.localization.generated.RestoServerErrors.ThereAreSeveralGroupsWithCashRegisters;
import static resto.localization.generated.RestoServerErrors.ThereAreSeveralGroupsWithNumbersOffices;
import static resto.localization.generated.RestoServerErrors.WithoutConcept;

@DataClass
public class ExternalCafeSession {
    private final static RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Element type name for a session; it is the same text as the CloseSessionEvent class name.
     */
    public static final String SESSION_ELEMENT_TYPE = "CloseSessionEvent";
    private int cashRegisterNumber;
    private int sessionNumber;
    private Date dateTimeOpened;
    private Date dateTimeClosed;
    /**
     * Holds either a decimal number from the int constructor or setter, or an external key set
     * during export. The int getter decodes it, so a key that is not a number makes that getter
     * throw NumberFormatException.
     */
    private String cashierOpenedId;
    private String cashierClosedId;
    /**
     * Starts as an empty list, but fillExternalCafeSession replaces it with a new list before
     * fillOrders appends to it.
     */
    @NotNull private List<ExternalOrder> orders = newArrayList();
    @DefaultString("") private String departmentId;
    @NotNull private List<ExternalPayInOut> payIns = newArrayList();
    @NotNull private List<ExternalPayInOut> payOuts = newArrayList();
    @DefaultNull private String cashRegisterSerial;
    /**
     * Export puts the session number here when the event has no fiscal number, and import drops a
     * value equal to the session number, so that case round-trips back to null.
     */
    @DefaultNull private Integer sessionFiscalNumber;
    /**
     * Export stores the event's session id here, and toInternal reuses it so that a re-imported
     * session keeps its id. When it is null, a fresh Guid is generated.
     */
    @DefaultNull private Guid nativeId;
    /**
     * A null value counts as false in isMergeSession.
     */
    @DefaultNull private Boolean mergeSession;
    /**
     * toInternal calls toDate on this without a null check, so it must be set before import. It
     * becomes the event date, which is separate from the open and close timestamps.
     */
    private DateInfo operDay;

    @DefaultNull
    private Integer exportSessionNumber;

    @DefaultNull
    private String conceptionCode;

    protected ExternalCafeSession() {
    }

    /**
     * The dates are copied, but the orders list is kept by reference. The cashier ids are stored
     * as their decimal strings.
     */
    public ExternalCafeSession(int cashRegisterNumber, int sessionNumber, Date dateTimeOpened, Date dateTimeClosed,
                               int cashierOpenedId, int cashierClosedId, List<ExternalOrder> orders) {
        this.cashRegisterNumber = cashRegisterNumber;
        this.sessionNumber = sessionNumber;
        this.dateTimeOpened = DateUtils.copyDate(dateTimeOpened);
        this.dateTimeClosed = DateUtils.copyDate(dateTimeClosed);
        this.cashierOpenedId = String.valueOf(cashierOpenedId);
        this.cashierClosedId = String.valueOf(cashierClosedId);
        this.orders = orders;
    }

    /**
     * Номер кассы, на которой была открыта смена
     */
    public int getCashRegisterNumber() {
        return cashRegisterNumber;
    }

    public void setCashRegisterNumber(int cashRegisterNumber) {
        this.cashRegisterNumber = cashRegisterNumber;
    }

    /**
     * Номер смены.
     */
    public int getSessionNumber() {
        return sessionNumber;
    }

    public void setSessionNumber(int sessionNumber) {
        this.sessionNumber = sessionNumber;
    }

    public Date getDateTimeOpened() {
        return dateTimeOpened;
    }

    public void setDateTimeOpened(Date dateTimeOpened) {
        this.dateTimeOpened = DateUtils.copyDate(dateTimeOpened);
    }

    public Date getDateTimeClosed() {
        return dateTimeClosed;
    }

    public void setDateTimeClosed(Date dateTimeClosed) {
        this.dateTimeClosed = DateUtils.copyDate(dateTimeClosed);
    }

    public int getCashierOpenedId() {
        // Integer.decode also accepts sign, "0x", "#" and leading-zero octal forms, so a stored
        // "010" returns 8 rather than 10.
        return Integer.decode(cashierOpenedId);
    }

    public String getCashierOpenedIdStr() {
        return cashierOpenedId;
    }

    public void setCashierOpenedId(int cashierOpenedId) {
        this.cashierOpenedId = String.valueOf(cashierOpenedId);
    }

    public int getCashierClosedId() {
        return Integer.decode(cashierClosedId);
    }

    public String getCashierClosedIdStr() {
        return cashierClosedId;
    }

    public void setCashierClosedId(int cashierClosedId) {
        this.cashierClosedId = String.valueOf(cashierClosedId);
    }
    
    @org.jetbrains.annotations.NotNull
    public List<ExternalOrder> getOrders() {
        return orders;
    }

    public void setOrders(@org.jetbrains.annotations.NotNull List<ExternalOrder> orders) {
        this.orders = orders;
    }

    @org.jetbrains.annotations.NotNull
    public List<ExternalPayInOut> getPayIns() {
        return payIns;
    }

    @org.jetbrains.annotations.NotNull
    public List<ExternalPayInOut> getPayOuts() {
        return payOuts;
    }

    public void setPayIns(@org.jetbrains.annotations.NotNull List<ExternalPayInOut> payIns) {
        this.payIns = payIns;
    }

    public void setPayOuts(@org.jetbrains.annotations.NotNull List<ExternalPayInOut> payOuts) {
        this.payOuts = payOuts;
    }

    public Guid getNativeId() {
        return nativeId;
    }

    public boolean isMergeSession() {
        // Compares through TRUE.equals so that a null field yields false instead of failing on
        // unboxing.
        return TRUE.equals(mergeSession);
    }

    public Boolean getMergeSession() {
        return mergeSession;
    }

    /**
     * Stores the text unchanged. The int getter works only if that text is numeric.
     */
    public void setCashierOpenedId(String cashierOpenedId) {
        this.cashierOpenedId = cashierOpenedId;
    }

    public void setCashierClosedId(String cashierClosedId) {
        this.cashierClosedId = cashierClosedId;
    }

    public void setDepartmentId(String departmentId) {
        this.departmentId = departmentId;
    }

    public void setCashRegisterSerial(String cashRegisterSerial) {
        this.cashRegisterSerial = cashRegisterSerial;
    }

    public void setSessionFiscalNumber(Integer sessionFiscalNumber) {
        this.sessionFiscalNumber = sessionFiscalNumber;
    }

    public void setNativeId(Guid nativeId) {
        this.nativeId = nativeId;
    }

    public void setMergeSession(Boolean mergeSession) {
        this.mergeSession = mergeSession;
    }

    public Integer getExportSessionNumber() {
        return exportSessionNumber;
    }

    public void setExportSessionNumber(Integer exportSessionNumber) {
        this.exportSessionNumber = exportSessionNumber;
    }
    
    /**
     * Maps each cash register number to the groups owning a point of sale with the given
     * conception; a null conception matches only points of sale without one. The group for this
     * session's register number wins. If that number is missing, the union of all matched groups
     * is used instead. When more than one group could apply, the chain edition takes the first in
     * hash-set order, which the code does not define, and other editions throw.
     */
    @Nullable
    private Group chooseGroupForSession(@org.jetbrains.annotations.NotNull EntityManager em, @Nullable Conception conception) {
        LOG.info("chooseGroupForSession: " + conception);
        Map<Integer,Set<Group>> groups = Maps.newHashMap();
        for (Group group : em.getAllNotDeletedCopy(Group.class)) {
            for (PointOfSale pointOfSale : group.getPointsOfSale()) {
                if (Objects.equal(conception, pointOfSale.getConception())) {
                    // Points of sale with no cash register are filed under number 0, so a session
                    // from register 0 selects them directly.
                    int number = 0;
                    if (pointOfSale.getCashRegister() != null) {
                        number = pointOfSale.getCashRegister().getNumber();
                    }
                    Set<Group> gr = groups.get(number);
                    if (gr == null) {
                        gr = Sets.newHashSet();
                        groups.put(number, gr);
                    }
                    gr.add(group);
                }
            }
        }

        // Example: register 1 belongs to group A and register 2 to group B, and the session is
        // from register 3. There is no entry for 3, so the fallback union is {A, B}. With two
        // groups, a non-chain edition throws.
        Set<Group> gr = groups.get(cashRegisterNumber);
        if (gr != null) {
            if (gr.size() != 1) {
                if (EditionManager.INSTANCE.current().isChain()){
                    return gr.iterator().next();                    
                }
                LOG.error.format("Many groups: ");
                for (Group group : gr) {
                    LOG.error.format(" - %s", group);
                }
                throw error(ThereAreSeveralGroupsWithNumbersOffices, cashRegisterNumber,
                            conception==null? getMessage(WithoutConcept):(getMessage(Concept) + conception.getName())
                );                            
            }
            return gr.iterator().next();
        }

        // Fallback path used when no point of sale carries this session's register number.
        Set<Group> supportedGroups = Sets.newHashSet();
        for (Set<Group> groups2 : groups.values()) {
            for (Group group : groups2) {
                supportedGroups.add(group);
            }
        }
        if (supportedGroups.size()==1) {
            return supportedGroups.iterator().next();
        } 
        // No group has a point of sale with this conception. The caller then builds session
        // properties with a null group.
        if (supportedGroups.isEmpty()) {
            LOG.warn.format("supportedGroups.isEmpty()");
            return null;
        }
        if (EditionManager.INSTANCE.current().isChain()) {
            LOG.warn.format("choose fist group in chain");
            return supportedGroups.iterator().next();
        }
        LOG.error.format("Supported groups: %s", supportedGroups.size());
        for (Group group : supportedGroups) {
            LOG.error.format(" - %s", group);
        }
        
        throw new DisplayableException( getMessage(ThereAreSeveralGroupsWithCashRegisters)+
                (conception==null? getMessage(WithoutConcept):(getMessage(Concept) + conception.getName()))
        );                            
    }

    /**
     * Конвертирует себя во внутреннюю форму
     */
    public CafeSessionSalesData toInternal(EntityResolvingStrategySales strategy) {
        // Builds the event and its properties first, because each order and pay-in/out is
        // converted against that event.
        final Guid sessionId;
        if (nativeId != null){
            sessionId = nativeId;
        } else{
            sessionId = Guid.next();
        }
        List<OrderSalesData> ordersData = newArrayList();
        EntityManager em = RestoServiceLocator.get(EntityManager.class);

        // Determine conception
        Conception conception = null;
        // The first non-deleted conception whose code equals conceptionCode is used.
        if (conceptionCode!=null && !conceptionCode.isEmpty()){
            for (Conception c : em.getAllNotDeletedCopy(Conception.class)) {
                if (conceptionCode.equals(c.getCode())){
                    conception = c;
                    break;
                }
            }
        }
        // Outside the chain edition a missing conception falls back to
        // MappingConst.getConceptionForRMS. In the chain edition it can stay null, and group
        // selection then matches only points of sale without a conception.
        if (conception==null && ! EditionManager.INSTANCE.current().isChain()){
            conception = MappingConst.getConceptionForRMS();
        }

        Group group = chooseGroupForSession(em, conception);
        LOG.info("choose group: "+ group);

        // The strategy receives the same id string both as a user code and as a local id, so
        // either kind of identifier can resolve the cashier.
        User cashierClose = strategy.getById(User.class, "Sales.Session.User", MappingArgs.create(UserCodeIdentifier.add(cashierClosedId))
                .add(LocalIdIdentifier.add(cashierClosedId)));

        User cashierOpen = strategy.getById(User.class, "Sales.Session.User", MappingArgs.create(UserCodeIdentifier.add(cashierOpenedId))
                .add(LocalIdIdentifier.add(cashierOpenedId)));
        CloseSessionEvent sessionEvent = new CloseSessionEvent(dateTimeClosed, cashierClose, null,
                                                               new CafeSessionProperties(group, sessionId, sessionNumber));

        sessionEvent.setDate(operDay.toDate());
        // The opening cashier becomes the manager, and the closing cashier becomes both the event
        // user and the responsible user.
        sessionEvent.setManager(cashierOpen);
        sessionEvent.setResponsibleUser(cashierClose);
        sessionEvent.setOpenDate(dateTimeOpened);
        sessionEvent.setSessionNumber(sessionNumber);
        // Imported sessions always start as UNACCEPTED.
        sessionEvent.setSessionStatus(ClosedSessionStatus.UNACCEPTED);
        sessionEvent.setCloseDate(dateTimeClosed);
        sessionEvent.setCashRegNumber(cashRegisterNumber);
        // Example: with session 5 and fiscal number 5 the event gets null; with fiscal number 7 it
        // gets 7. This mirrors the export fallback in fillExternalCafeSession.
        sessionEvent.setFiscalNumber(sessionFiscalNumber != null && !sessionFiscalNumber.equals(sessionNumber)? sessionFiscalNumber : null);
        sessionEvent.setCashRegSerial(cashRegisterSerial);
        sessionEvent.setDepartment(strategy.getDepartment());
        sessionEvent.setConception(conception);

        for (ExternalOrder order : orders) {
            // Orders flagged to be ignored are logged and left out of the sales data entirely.
            if (order.isIngnoreInImport()){
                LOG.info("Ignore order: "+order.getNumber());
                continue;
            }
            ordersData.add(order.toInternal(sessionEvent, strategy));
        }

        CafeSessionSalesData salesData = new CafeSessionSalesData(sessionEvent, ordersData);

        List<PayInOutEvent> payInOutEvents = newArrayList();
        // The null checks cover lists replaced through the setters. The boolean passed to
        // ExternalPayInOut.toInternal is true for pay-ins and false for pay-outs.
        if (payIns!=null){
            for (ExternalPayInOut extPay : payIns) {
                payInOutEvents.add(ExternalPayInOut.toInternal(extPay, sessionEvent, true));
            }
        }
        if (payOuts!=null){
            for (ExternalPayInOut extPay : payOuts) {
                payInOutEvents.add(ExternalPayInOut.toInternal(extPay, sessionEvent, false));
            }
        }
        salesData.setPayInOutEventsn(payInOutEvents);
        // Runs after the orders and the pay-in/out events are attached, so the aggregated sums can
        // take both into account.
        salesData.recomputeAggregatedSums();

        return salesData;
    }

    /**
     * Loads the session's sales data through ExportService and its pay transactions by session id,
     * rather than taking them from the caller. PAYIN goes to payIns, PAYOUT and PAY_COLLECTION go
     * to payOuts, and other transaction types are not exported.
     */
    public static ExternalCafeSession toExternal(CloseSessionEvent closeEvent, ExportContext mapping) {
        ExternalCafeSession extCafeSession = new ExternalCafeSession();
        fillExternalCafeSession(closeEvent, mapping, extCafeSession);
        List<CloseSessionEvent> sessions = newArrayList();
        sessions.add(closeEvent);
        // The list holds just this event, so each returned sales-data entry is passed through
        // fillOrders into the same orders list.
        List<CafeSessionSalesData> salesDate = ExportService.selectSalesData(sessions);
        for (CafeSessionSalesData salesData : salesDate) {
            fillOrders(mapping, extCafeSession, salesData);
        }
        List<PayInOutTransaction> pays = TypedCriteria.forClass(PayInOutTransaction.class).add(
                AccountingTransaction.SESSION_ID.isEqualTo(closeEvent.getSessionId())).list();
        for (PayInOutTransaction pay : pays) {
            if (pay.getType() == TransactionType.PAYIN) {
                if (extCafeSession.payIns ==null){
                    extCafeSession.payIns = newArrayList();
                }
                extCafeSession.payIns.add(new ExternalPayInOut(pay.getDate(), pay.getSum()));
            } else if (pay.getType() == TransactionType.PAYOUT || pay.getType() == TransactionType.PAY_COLLECTION){
                if (extCafeSession.payOuts ==null){
                    extCafeSession.payOuts = newArrayList();
                }
                extCafeSession.payOuts.add(new ExternalPayInOut(pay.getDate(), pay.getSum()));
            }
        }
        return extCafeSession;
    }

    /**
     * Skips orders that have neither items nor payments. Write-off orders are skipped unless the
     * export context asks for them. Appends to the existing orders list, so
     * fillExternalCafeSession must run first.
     */
    private static void fillOrders(ExportContext mapping, ExternalCafeSession extCafeSession,
            CafeSessionSalesData salesData) {
        for (OrderSalesData sale : salesData.getOrders()) {
            if ((sale.getItems().isEmpty() && sale.getPayments().isEmpty()) ||
                (sale.isWriteoffOrder() && ! mapping.exportWriteoffOrders() )){
                continue;
            }
            extCafeSession.orders.add(ExternalOrder.toExternal(sale, mapping));
        }
    }

    public static void fillExternalCafeSession(CloseSessionEvent closeEvent, ExportContext mapping,
            ExternalCafeSession extCafeSession) {
        extCafeSession.cashRegisterNumber = closeEvent.getCashRegNumber();
        extCafeSession.cashRegisterSerial = closeEvent.getCashRegSerial();
        // Falls back to the session number when the event has no fiscal number; for example,
        // session 12 with no fiscal number exports 12.
        extCafeSession.sessionFiscalNumber = closeEvent.getFiscalNumber()!=null ? closeEvent.getFiscalNumber() : closeEvent.getSessionNumber();

        extCafeSession.sessionNumber = closeEvent.getSessionNumber();
        extCafeSession.dateTimeOpened = closeEvent.getOpenDate();
        extCafeSession.dateTimeClosed = closeEvent.getCloseDate();
        // Cashiers are exported as the mapping's external keys, which may be non-numeric. A
        // missing user leaves the field as it was.
        if (closeEvent.getManager() != null){
            extCafeSession.cashierOpenedId = mapping.getExternalKey(closeEvent.getManager());
        }
        if (closeEvent.getResponsibleUser() != null){
            extCafeSession.cashierClosedId = mapping.getExternalKey(closeEvent.getResponsibleUser());
        }
        // Replaces any previous orders so that repeated fills do not accumulate orders from
        // earlier calls.
        extCafeSession.orders = newArrayList();
        if (closeEvent.getDepartment()!=null) {
            extCafeSession.departmentId = closeEvent.getDepartment().getDepartmentId();
        } else if (!EditionManager.INSTANCE.current().isChain()) {
            ReplicationDao dao = RestoServiceLocator.get(ReplicationDao.class);
            extCafeSession.departmentId = dao.getRmsDepartment().getDepartmentId();
        }
        // Exported so that a later import can keep the same session id.
        extCafeSession.nativeId = closeEvent.getSessionId();
        extCafeSession.operDay = new DateInfo(closeEvent.getDate());
    }


    /**
     * Same result shape as the other toExternal, but the orders and pay events come from the sales
     * data passed in, with no storage query. The pay types are filtered by the same rules.
     */
    public static ExternalCafeSession toExternal(CafeSessionSalesData cafeSessionSalesData, ExportContext mapping) {
        ExternalCafeSession extCafeSession = new ExternalCafeSession();
        CloseSessionEvent closeEvent = cafeSessionSalesData.getSessionEvent();
        fillExternalCafeSession(closeEvent, mapping, extCafeSession);
        fillOrders(mapping, extCafeSession, cafeSessionSalesData);
        for (PayInOutEvent payEvent : cafeSessionSalesData.getPayInOutEvents()) {
            if (payEvent.getType() == TransactionType.PAYIN) {
                if (extCafeSession.payIns ==null){
                    extCafeSession.payIns = newArrayList();
                }
                extCafeSession.payIns.add(new ExternalPayInOut(payEvent.getDate(), payEvent.getSum()));
            } else if (payEvent.getType() == TransactionType.PAYOUT  || payEvent.getType() == TransactionType.PAY_COLLECTION){
                if (extCafeSession.payOuts ==null){
                    extCafeSession.payOuts = newArrayList();
                }
                extCafeSession.payOuts.add(new ExternalPayInOut(payEvent.getDate(), payEvent.getSum()));
            }
        }
        return extCafeSession;
    }

    public String getDepartmentId() {
        return departmentId;
    }

    public DateInfo getOperDay() {
        return operDay;
    }

    public void setOperDay(DateInfo operDay) {
        this.operDay = operDay;
    }

    public String getConceptionCode() {
        return conceptionCode;
    }

    public void setConceptionCode(String conceptionCode) {
        this.conceptionCode = conceptionCode;
    }
}
