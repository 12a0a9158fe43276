/*
 * Holds one row of a purchases deviations report, joining an order line (order, department,
 * product, ordered amount) with the internal transfer, the outgoing invoice and the incoming
 * invoice that followed it, plus precomputed deviation figures. Every value arrives through the
 * full constructor, and the getters return it unchanged. The supplier is the only field a setter
 * can replace afterwards. Nothing in the class derives one value from another, so the caller that
 * builds an item is responsible for keeping its amounts and deviations consistent.
 */
package resto.edi.deviationsreport;

import java.math.BigDecimal;
import java.util.Date;

import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.Product;
import resto.back.store.Store;
import resto.chain.corporation.DepartmentEntity;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.Guid;
import resto.front.User;

import static resto.utils.DateUtils.copyDate;

@DataClass
public class PurchasesDeviationsReportInternalItem {

    @NotNull
    @org.jetbrains.annotations.NotNull
    private Guid orderId;
    @NotNull
    @org.jetbrains.annotations.NotNull
    private String orderNum;
    @NotNull
    @org.jetbrains.annotations.NotNull
    private Date orderDate;
    @Nullable
    private Store store;
    @Nullable
    private User supplier;
    @NotNull
    @org.jetbrains.annotations.NotNull
    private DepartmentEntity departmentTo;
    @NotNull
    @org.jetbrains.annotations.NotNull
    private Product product;
    @NotNull
    @org.jetbrains.annotations.NotNull
    private BigDecimal orderAmount;
    @Nullable
    private Guid containerId;
    /**
     * The internal transfer's id, number and amount are separate nullable fields, so any subset
     * may be set. Nothing here checks that they describe the same document; the outgoing and
     * incoming invoice groups below work the same way.
     */
    @Nullable
    private Guid internalTransferId;
    @Nullable
    private String internalTransferNum;
    @Nullable
    private BigDecimal internalTransferAmount;
    @Nullable
    private Guid outgoingInvoiceId;
    @Nullable
    private String outgoingInvoiceNum;
    @Nullable
    private BigDecimal outgoingAmount;
    @Nullable
    private Guid incomingInvoiceId;
    @Nullable
    private String incomingInvoiceNum;
    @Nullable
    private BigDecimal incomingAmount;
    /**
     * Deviation amount and percent are taken from the constructor as given. This class never
     * computes them from the order, transfer or invoice amounts.
     */
    @Nullable
    private BigDecimal deviationAmount;
    @Nullable
    private BigDecimal deviationPercent;

    /**
     * Explicitly nulls the fields that carry not-null annotations, along with the two deviation
     * fields. The not-null contracts on the getters therefore do not hold for an instance made by
     * this constructor alone.
     */
    @ConstructorWithoutArgs
    protected PurchasesDeviationsReportInternalItem() {
        orderId = null;
        orderNum = null;
        orderDate = null;
        departmentTo = null;
        product = null;
        orderAmount = null;
        deviationAmount = null;
        deviationPercent = null;
    }

    /**
     * Stores each argument in its matching field without any null checks, whatever the annotations
     * on the parameters say.
     */
    public PurchasesDeviationsReportInternalItem(@org.jetbrains.annotations.NotNull Guid orderId,
                                                 @org.jetbrains.annotations.NotNull String orderNum,
                                                 @org.jetbrains.annotations.NotNull Date orderDate,
                                                 @Nullable Store store,
                                                 @Nullable User supplier,
                                                 @org.jetbrains.annotations.NotNull DepartmentEntity departmentTo,
                                                 @org.jetbrains.annotations.NotNull Product product,
                                                 @org.jetbrains.annotations.NotNull BigDecimal orderAmount,
                                                 @Nullable Guid containerId,
                                                 @Nullable Guid internalTransferId,
                                                 @Nullable String internalTransferNum,
                                                 @Nullable BigDecimal internalTransferAmount,
                                                 @Nullable Guid outgoingInvoiceId,
                                                 @Nullable String outgoingInvoiceNum,
                                                 @Nullable BigDecimal outgoingAmount,
                                                 @Nullable Guid incomingInvoiceId,
                                                 @Nullable String incomingInvoiceNum,
                                                 @Nullable BigDecimal incomingAmount,
                                                 @Nullable BigDecimal deviationAmount,
                                                 @Nullable BigDecimal deviationPercent) {
        this.orderId = orderId;
        this.orderNum = orderNum;
        // The order date alone is passed through copyDate; every other reference, including the
        // mutable BigDecimal-free entities, is stored exactly as passed in.
        this.orderDate = copyDate(orderDate);
        this.store = store;
        this.supplier = supplier;
        this.departmentTo = departmentTo;
        this.product = product;
        this.orderAmount = orderAmount;
        this.containerId = containerId;
        this.internalTransferId = internalTransferId;
        this.internalTransferNum = internalTransferNum;
        this.internalTransferAmount = internalTransferAmount;
        this.outgoingInvoiceId = outgoingInvoiceId;
        this.outgoingInvoiceNum = outgoingInvoiceNum;
        this.outgoingAmount = outgoingAmount;
        this.incomingInvoiceId = incomingInvoiceId;
        this.incomingInvoiceNum = incomingInvoiceNum;
        this.incomingAmount = incomingAmount;
        this.deviationAmount = deviationAmount;
        this.deviationPercent = deviationPercent;
    }

    @org.jetbrains.annotations.NotNull
    public Guid getOrderId() {
        return orderId;
    }

    @org.jetbrains.annotations.NotNull
    public String getOrderNum() {
        return orderNum;
    }

    @org.jetbrains.annotations.NotNull
    public Date getOrderDate() {
        // Returns the stored Date object itself rather than a copy. A caller that mutates the
        // result changes this item's date.
        return orderDate;
    }

    @Nullable
    public Store getStore() {
        return store;
    }

    @Nullable
    public User getSupplier() {
        return supplier;
    }

    /**
     * The only mutator in the class, so the supplier can be assigned or cleared after construction
     * while every other field stays fixed.
     */
    public void setSupplier(@Nullable User supplier) {
        this.supplier = supplier;
    }

    @org.jetbrains.annotations.NotNull
    public DepartmentEntity getDepartmentTo() {
        return departmentTo;
    }

    @org.jetbrains.annotations.NotNull
    public Product getProduct() {
        return product;
    }

    @org.jetbrains.annotations.NotNull
    public BigDecimal getOrderAmount() {
        return orderAmount;
    }

    @Nullable
    public Guid getContainerId() {
        return containerId;
    }

    @Nullable
    public Guid getInternalTransferId() {
        return internalTransferId;
    }

    @Nullable
    public String getInternalTransferNum() {
        return internalTransferNum;
    }

    @Nullable
    public BigDecimal getInternalTransferAmount() {
        return internalTransferAmount;
    }

    @Nullable
    public Guid getOutgoingInvoiceId() {
        return outgoingInvoiceId;
    }

    @Nullable
    public String getOutgoingInvoiceNum() {
        return outgoingInvoiceNum;
    }

    @Nullable
    public BigDecimal getOutgoingAmount() {
        return outgoingAmount;
    }

    @Nullable
    public Guid getIncomingInvoiceId() {
        return incomingInvoiceId;
    }

    @Nullable
    public String getIncomingInvoiceNum() {
        return incomingInvoiceNum;
    }

    @Nullable
    public BigDecimal getIncomingAmount() {
        return incomingAmount;
    }

    @Nullable
    public BigDecimal getDeviationAmount() {
        return deviationAmount;
    }

    @Nullable
    public BigDecimal getDeviationPercent() {
        return deviationPercent;
    }

    @Override
    public String toString() {
        // Puts single quotes around the four String fields so that empty or blank numbers are
        // visible. Any null field is printed as the text null.
        return "PurchasesDeviationsReportInternalItem{" +
                "orderId=" + orderId +
                ", orderNum='" + orderNum + '\'' +
                ", orderDate=" + orderDate +
                ", store=" + store +
                ", supplier=" + supplier +
                ", departmentTo=" + departmentTo +
                ", product=" + product +
                ", orderAmount=" + orderAmount +
                ", containerId=" + containerId +
                ", internalTransferId=" + internalTransferId +
                ", internalTransferNum='" + internalTransferNum + '\'' +
                ", internalTransferAmount=" + internalTransferAmount +
                ", outgoingInvoiceId=" + outgoingInvoiceId +
                ", outgoingInvoiceNum='" + outgoingInvoiceNum + '\'' +
                ", outgoingAmount=" + outgoingAmount +
                ", incomingInvoiceId=" + incomingInvoiceId +
                ", incomingInvoiceNum='" + incomingInvoiceNum + '\'' +
                ", incomingAmount=" + incomingAmount +
                ", deviationAmount=" + deviationAmount +
                ", deviationPercent=" + deviationPercent +
                '}';
    }

}
