/*
 * Holds a finished order for the front as a plain mutable record. A builder creates it with the
 * order id, then fills it through setters and add methods. Only the group link and the list of
 * other group orders can be read back here. Positions go into one of three lists, depending on
 * which add method the caller picks, and payments and hotel-system transactions go into their own
 * lists. Every collection starts empty and is never null: two setters replace theirs with a fresh
 * copy, while the group order list is handed out live so callers fill it in place.
 */
package resto.front.order.pastorder;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.sales.OrderType;
import resto.config.RestaurantSection;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.DefaultBool;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.devices.CashRegister;
import resto.front.User;
import resto.utils.DateUtils;

/**
 * Прошлый (оплаченный) заказ, собранный из событий продаж, оплат и транзакций для фронта.
 */
@DataClass
public class PastOrder {

    /**
     * Required identity of the order. The public constructor always sets it, and only the
     * framework no-arg constructor leaves it null.
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private Guid orderId;

    @DefaultNull
    @Nullable
    private PastOrderGroupInfo groupOrder;

    @DefaultNull
    @Nullable
    private PastOrderSourceInfo sourceOrder;

    /**
     * Primitive fields such as this one, cafeSessionNumber and tableNumber read 0 until their
     * setter is called, so a real 0 cannot be told apart from an unset value.
     */
    private int number;

    @DefaultNull
    @Nullable
    private String externalNumber;

    @DefaultNull
    @Nullable
    private Date openTime;

    @DefaultNull
    @Nullable
    private Date closeTime;

    @DefaultNull
    @Nullable
    private User cashier;

    @DefaultNull
    @Nullable
    private User waiter;

    @DefaultNull
    @Nullable
    private CashRegister cashRegister;

    private int cafeSessionNumber;

    @DefaultNull
    @Nullable
    private Guid cafeSessionId;

    @DefaultNull
    @Nullable
    private Date cafeSessionOpenTime;

    /**
     * Starts as an empty list, and setFiscalChequeNumbers swaps in a new ArrayList instead of
     * keeping the caller's list.
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private List<Integer> fiscalChequeNumbers = new ArrayList<>();

    private int tableNumber;

    @DefaultNull
    @Nullable
    private RestaurantSection restaurantSection;

    @DefaultNull
    @Nullable
    private OrderType orderType;

    /**
     * This flag and the two below start false and change only through their setters; nothing here
     * ties storned or deleted to the item lists.
     */
    @DefaultBool(false)
    private boolean hasVatInvoice;

    @DefaultBool(false)
    private boolean storned;

    @DefaultBool(false)
    private boolean deleted;

    @DefaultNull
    @Nullable
    private String writeoffReason;

    @NotNull
    @org.jetbrains.annotations.NotNull
    private Map<String, String> publicExternalData = new HashMap<>();

    @DefaultNull
    @Nullable
    private String originName;

    /** Неудалённые позиции. */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private List<PastOrderItem> items = new ArrayList<>();

    /**
     * Filled only by addDeletedWithoutWriteoff, so it stays separate from
     * deletedWithWriteoffItems.
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private List<PastOrderItem> deletedWithoutWriteoffItems = new ArrayList<>();

    @NotNull
    @org.jetbrains.annotations.NotNull
    private List<PastOrderItem> deletedWithWriteoffItems = new ArrayList<>();

    @NotNull
    @org.jetbrains.annotations.NotNull
    private List<PastOrderPayment> payments = new ArrayList<>();

    @NotNull
    @org.jetbrains.annotations.NotNull
    private List<PastOrderHrsTransaction> hrsTransactions = new ArrayList<>();

    /** Другие заказы той же группы. */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private List<PastOrder> groupPastOrders = new ArrayList<>();

    /**
     * Explicitly sets orderId to null, so an object built this way has no id, unlike one from the
     * public constructor.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    protected PastOrder() {
        orderId = null;
    }

    public PastOrder(@org.jetbrains.annotations.NotNull Guid orderId) {
        this.orderId = orderId;
    }

    @Nullable
    public PastOrderGroupInfo getGroupOrder() {
        return groupOrder;
    }

    public void setGroupOrder(@Nullable PastOrderGroupInfo groupOrder) {
        this.groupOrder = groupOrder;
    }

    public void setSourceOrder(@Nullable PastOrderSourceInfo sourceOrder) {
        this.sourceOrder = sourceOrder;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setExternalNumber(@Nullable String externalNumber) {
        this.externalNumber = externalNumber;
    }

    /**
     * Stores the result of DateUtils.copyDate rather than the argument itself; closeTime and
     * cafeSessionOpenTime go the same way.
     */
    public void setOpenTime(@Nullable Date openTime) {
        this.openTime = DateUtils.copyDate(openTime);
    }

    public void setCloseTime(@Nullable Date closeTime) {
        this.closeTime = DateUtils.copyDate(closeTime);
    }

    public void setCashier(@Nullable User cashier) {
        this.cashier = cashier;
    }

    public void setWaiter(@Nullable User waiter) {
        this.waiter = waiter;
    }

    public void setCashRegister(@Nullable CashRegister cashRegister) {
        this.cashRegister = cashRegister;
    }

    public void setCafeSessionNumber(int cafeSessionNumber) {
        this.cafeSessionNumber = cafeSessionNumber;
    }

    public void setCafeSessionId(@Nullable Guid cafeSessionId) {
        this.cafeSessionId = cafeSessionId;
    }

    public void setCafeSessionOpenTime(@Nullable Date cafeSessionOpenTime) {
        this.cafeSessionOpenTime = DateUtils.copyDate(cafeSessionOpenTime);
    }

    /**
     * new ArrayList<>(...) copies the elements, so later changes to the caller's list do not reach
     * this order. A null argument throws NullPointerException from the ArrayList constructor.
     */
    public void setFiscalChequeNumbers(@org.jetbrains.annotations.NotNull List<Integer> fiscalChequeNumbers) {
        this.fiscalChequeNumbers = new ArrayList<>(fiscalChequeNumbers);
    }

    public void setTableNumber(int tableNumber) {
        this.tableNumber = tableNumber;
    }

    public void setRestaurantSection(@Nullable RestaurantSection restaurantSection) {
        this.restaurantSection = restaurantSection;
    }

    public void setOrderType(@Nullable OrderType orderType) {
        this.orderType = orderType;
    }

    public void setHasVatInvoice(boolean hasVatInvoice) {
        this.hasVatInvoice = hasVatInvoice;
    }

    public void setStorned(boolean storned) {
        this.storned = storned;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setWriteoffReason(@Nullable String writeoffReason) {
        this.writeoffReason = writeoffReason;
    }

    /**
     * Same copying as for fiscal cheque numbers: the entries go into a new HashMap, so the order
     * keeps its own map.
     */
    public void setPublicExternalData(@org.jetbrains.annotations.NotNull Map<String, String> publicExternalData) {
        this.publicExternalData = new HashMap<>(publicExternalData);
    }

    public void setOriginName(@Nullable String originName) {
        this.originName = originName;
    }

    /**
     * Appends without checking for duplicates, and the list keeps positions in the order of calls.
     */
    public void addItem(@org.jetbrains.annotations.NotNull PastOrderItem item) {
        items.add(item);
    }

    public void addDeletedWithoutWriteoff(@org.jetbrains.annotations.NotNull PastOrderItem item) {
        deletedWithoutWriteoffItems.add(item);
    }

    /**
     * Which list a position lands in is decided only by which add method the caller uses.
     */
    public void addDeletedWithWriteoff(@org.jetbrains.annotations.NotNull PastOrderItem item) {
        deletedWithWriteoffItems.add(item);
    }

    public void addPayment(@org.jetbrains.annotations.NotNull PastOrderPayment payment) {
        payments.add(payment);
    }

    public void addHrsTransaction(@org.jetbrains.annotations.NotNull PastOrderHrsTransaction transaction) {
        hrsTransactions.add(transaction);
    }

    /** Изменяемый список других заказов группы. */
    @org.jetbrains.annotations.NotNull
    public List<PastOrder> getGroupPastOrders() {
        // Returns the field itself, not a copy, so adding to the result changes this order. Since
        // there is no setter, this is the way to attach the other orders of the group.
        return groupPastOrders;
    }
}
