/*
 * Turns order-payment and cash-session-close events into type-00 lines of a fixed-width,
 * space-separated text export, with one Operation per event. The static factory functions build
 * instances from events. They take the department either from the event or from the local outlet,
 * and the order factory also looks up the session open date in a caller-supplied map.
 * typeOrderFunction and dateFunction supply sort keys. formatRecordBody, called through
 * Record.formatRecord, prints the fields in a fixed column order, with the label and key chosen by
 * operation type.
 */
package resto.transfer.th;

import com.google.common.base.Function;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Formatter;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import resto.back.sales.CloseSessionEvent;
import resto.back.sales.OrderPaymentEvent;
import resto.caller.TerminalSessionImpl;
import resto.chain.corporation.DepartmentEntity;
import resto.core.RestoServiceLocator;
import resto.db.Guid;
import resto.devices.CashRegister;
import resto.event.RestoEvent;
import resto.replication.ServerInstance;
import resto.replication.dao.ReplicationDao;
import resto.utils.DateUtils;

class Operation extends Record {

    private Date date; // Date/время

    private String stationId; // Идентификатор станции

    private int cashRegisterNum; // Номер ККМ

    private int orderNum; // N0 документа

    private String discountType = "0"; // тип скидки

    private OperationType operationType; // операция

    private int sessionNum; // номер смены

    private BigDecimal discountRate = BigDecimal.ZERO; // Размер скидки в %

    private Guid orderId; // Идентификатор документа

    private int cashier; // код кассира

    /**
     * Defaults to 1, and none of the factories here changes it; it fills the first two digits of
     * the session key.
     */
    private int thSessionNum = 1; // номер сменыТ

    private Date sessionDate; // дата смены Т

    /**
     * sessionDate starts equal to the event date; fromOrderFunction later replaces it with the
     * session open date.
     */
    Operation(OperationType operationType, Date date, String stationId, int cashRegisterNum, int sessionNum) {
        this.date = DateUtils.copyDate(date);
        this.sessionDate = DateUtils.copyDate(date);
        this.stationId = stationId;
        this.cashRegisterNum = cashRegisterNum;
        this.operationType = operationType;
        this.sessionNum = sessionNum;
    }

    @Override
    public byte getRecordTypeCode() {
        return 0x00;
    }

    @NotNull
    @Override
    public String formatRecordBody(Formatter formatter) {
        // %< reuses the previous argument, so the date is printed once as ddMMyyyy and then as
        // HHmm from the same value. Widths are minimums, so a longer station id or label widens
        // the line rather than being cut. The discount rate is negated, so a 10% discount prints
        // as -10.00.
        return formatter.format(
                "%td%<tm%<tY %<tH%<tM %3s %3s %3d %3d %5d %12s %2d %9d %8.2f %19s %10s %02d %7.2f",
                getDate(), // Date/время
                getStationId(), // Идентификатор станции
                getCashRegisterNum(), // Номер ККМ
                getReservedNumber(), // 000
                getCashier(), // код кассира
                getOrderNum(), // N0 документа
                getDiscountType(), // тип скидки
                getOperationType().getId(), // операция
                getSessionNum(), // номер смены
                getUnitCount(), // always = 1
                getOperationLabel(), // имя операции
                getSessionKey(), // ключ итога
                getReservedFlag(), // 0
                getDiscountRate().negate()   // Размер скидки в %
        ).toString();
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = DateUtils.copyDate(date);
    }

    public String getStationId() {
        return stationId;
    }

    public void setStationId(String stationId) {
        this.stationId = stationId;
    }

    public int getCashRegisterNum() {
        return cashRegisterNum;
    }

    public void setCashRegisterNum(int cashRegisterNum) {
        this.cashRegisterNum = cashRegisterNum;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    public String getDiscountType() {
        return discountType;
    }

    public void setDiscountType(String discountType) {
        this.discountType = discountType;
    }

    public int getSessionNum() {
        return sessionNum;
    }

    public void setSessionNum(int sessionNum) {
        this.sessionNum = sessionNum;
    }

    private int getReservedNumber() {
        return 0;
    }

    private int getCashier() {
        return cashier;
    }

    public OperationType getOperationType() {
        return operationType;
    }

    public void setOperationType(OperationType operationType) {
        this.operationType = operationType;
    }

    private BigDecimal getUnitCount() {
        return BigDecimal.ONE;
    }

    /**
     * OT13 lines carry the operation date as a 12-character ddMMyyyyHHmm stamp, which fills the
     * %12s column exactly; other non-closure types leave the column blank-padded.
     */
    private String getOperationLabel() {
        switch (getOperationType()) {
            case OT13:
                return String.format("%td%<tm%<tY%<tH%<tM", getDate());
            case SESSION_CLOSE:
                return "closure";
            default:
                return "";
        }
    }

    /**
     * Both branches give ten characters: ten zeros for a session close, otherwise the two-digit
     * session number followed by ddMMyyyy of the session date, e.g. thSessionNum 1 yields "01"
     * plus eight date digits.
     */
    private String getSessionKey() {
        switch (getOperationType()) {
            case SESSION_CLOSE: return String.format("%010d", 0);
            default: return String.format("%02d%td%<tm%<tY", getThSessionNum(), getSessionDate());
        }
    }

    private byte getReservedFlag() {
        return 0;
    }

    public BigDecimal getDiscountRate() {
        return discountRate;
    }

    public void setDiscountRate(BigDecimal discountRate) {
        this.discountRate = discountRate;
    }

    /**
     * The sort key is the enum declaration order (SALE 0, WRITEOFF 1, OT13 2, SESSION_CLOSE 3),
     * not the printed id, so sales sort first and the closure last; reordering the constants
     * changes the sort.
     */
    static Function<Operation, Integer> typeOrderFunction() {
        return (Operation operation) -> operation.getOperationType().ordinal();
    }

    static Function<Operation, Date> dateFunction() {
        return Operation::getDate;
    }

    /**
     * The closure line gets the closed session's number plus one, e.g. closing session 7 yields 8,
     * while the OT13 line built by fromSessionToOT13Function keeps 7.
     */
    public static Function<CloseSessionEvent, Operation> fromSessionFunction() {
        return (closeSessionEvent) -> new Operation(
                OperationType.SESSION_CLOSE,
                closeSessionEvent.getCloseDate(),
                getDepartmentId(closeSessionEvent),
                closeSessionEvent.getCashRegNumber(),
                closeSessionEvent.getSessionNumber() + 1);
    }

    public static Function<CloseSessionEvent, Operation> fromSessionToOT13Function() {
        return (closeSessionEvent) -> new Operation(
                OperationType.OT13,
                closeSessionEvent.getCloseDate(),
                getDepartmentId(closeSessionEvent),
                closeSessionEvent.getCashRegNumber(),
                closeSessionEvent.getSessionNumber());
    }

    public Guid getOrderId() {
        return orderId;
    }

    public void setOrderId(Guid orderId) {
        this.orderId = orderId;
    }

    /**
     * Each order becomes a SALE or, for write-offs, a WRITEOFF operation numbered by the order's
     * own session.
     */
    public static Function<OrderPaymentEvent, Operation> fromOrderFunction(final Map<Guid, CloseSessionEvent> sessions) {
        return (order) ->  {

            // When the event has no cash register, this falls back to the register of the current
            // terminal session.
            final CashRegister cashRegister = order.getCashRegister() != null ?
                    order.getCashRegister() :
                    TerminalSessionImpl.get().getTerminal().getCashRegister();

            Operation operation = new Operation(
                    order.isWriteoff() ? OperationType.WRITEOFF : OperationType.SALE,
                    order.getCloseTime(),
                    getDepartmentId(order),
                    cashRegister.getNumber(),
                    order.getSession().getNumber()
            );


            operation.setOrderId(order.getOrderId());

            operation.setOrderNum(order.getOrderNum());

            // A cashier code is parsed as a decimal int, so a non-numeric code throws
            // NumberFormatException; an order with no cashier gives 0.
            operation.setCashier(order.getCashier() != null ?
                    Integer.parseInt(order.getCashier().getCode()) : 0);

            // Without a discount the defaults stay: type "0" and rate zero, printed as 0.00.
            if (order.getDiscount() != null) {
                operation.setDiscountType(order.getDiscount().getType().getShortNameLocal());
                operation.setDiscountRate(order.getDiscount().getPercent());
            }

            // sessions must hold an entry for every order's session id; a missing key makes get
            // return null, and getOpenDate then throws a NullPointerException inside the function.
            operation.setSessionDate(
                    sessions.get(order.getSessionId()).getOpenDate()
            );

            return operation;

        };
    }

    /**
     * Supplies the station id column: in a chain, the event's department; otherwise, this server's
     * own department regardless of the event.
     */
    private static String getDepartmentId(RestoEvent restoEvent) {
        DepartmentEntity departmentEntity;

        if (ServerInstance.isChain()) {
            // для сети получаем по документу
            departmentEntity = restoEvent.getDepartment();
        } else {
            // для outlet получаем свой (в рамках которого мы работаем) outlet
            departmentEntity = RestoServiceLocator.get(
                    ReplicationDao.class
            ).getRmsDepartment();
        }

        return departmentEntity.getDepartmentId();
    }

    public void setCashier(int cashier) {
        this.cashier = cashier;
    }

    public int getThSessionNum() {
        return thSessionNum;
    }

    public void setThSessionNum(int thSessionNum) {
        this.thSessionNum = thSessionNum;
    }

    public Date getSessionDate() {
        return sessionDate;
    }

    public void setSessionDate(Date sessionDate) {
        this.sessionDate = DateUtils.copyDate(sessionDate);
    }
}
