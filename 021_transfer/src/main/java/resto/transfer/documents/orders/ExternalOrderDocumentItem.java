/*
 * Builds the export rows of closed orders, each tied to one order's payment event. Every static
 * factory fixes the row kind and copies the order number and close time through the private
 * constructor. It then fills only the fields of its own kind and leaves the rest null. The payment
 * row and the write-off-by-payment-type row share setPaymentType for the payment type's id, name
 * and group name. Dish and service-fee rows leave the factory bare, and their own fields are
 * filled afterwards through the public setters.
 */
package resto.transfer.documents.orders;

import java.math.BigDecimal;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.sales.OrderPaymentEvent;
import resto.db.DataClass;
import resto.db.DefaultNull;
import resto.front.User;
import resto.front.order.OrderSumCorrection;
import resto.front.order.RemovalType;
import resto.front.payment.PaymentType;
import resto.localization.LocalizationUtil;
import resto.transfer.documents.ExternalDocumentItem;
import resto.transfer.documents.ExternalProductItem;
import resto.transfer.employees.ExternalUser;

/**
 * A row of the exported orders of a session: a dish sold or written off, a service fee, a payment
 * or a discount of an order.
 */
@DataClass
public class ExternalOrderDocumentItem extends ExternalDocumentItem {
    /**
     * Set by every factory through the private constructor, together with orderNumber and
     * closeTime, so every row can be matched back to its order.
     */
    private ExternalOrderItemType type;
    private int orderNumber;
    /**
     * Copied from the order's payment event, so it may be null.
     */
    @DefaultNull
    private Date closeTime;

    /**
     * Fields of a dish row, filled through the setters after the factory; they stay null on
     * payment, fee and discount rows.
     */
    @DefaultNull
    private ExternalProductItem dish;
    @DefaultNull
    private ExternalProductItem soldWithDish;
    @DefaultNull
    private BigDecimal dishPrice;
    @DefaultNull
    private BigDecimal dishAmount;
    @DefaultNull
    private BigDecimal dishSumAfterDiscount;
    @DefaultNull
    private BigDecimal dishDiscount;
    /** The VAT percent of the dish. */
    @DefaultNull
    private BigDecimal soldWishNds;
    /**
     * The VAT amount of the dish, beside the percent kept in soldWishNds.
     */
    @DefaultNull
    private BigDecimal ndsSum;

    /**
     * Set only through setServiceFeeId and setServiceFeeName, for a row made by toServiceFeeItem.
     */
    @DefaultNull
    private String serviceFeeId;
    @DefaultNull
    private String serviceFeeName;

    /**
     * Filled by setPaymentType, both for a payment row and for an order written off by a payment
     * type.
     */
    @DefaultNull
    private String paymentTypeId;
    @DefaultNull
    private String paymentTypeName;
    @DefaultNull
    private String paymentGroupName;
    /**
     * For a payment row, the sum passed in; for a write-off by payment type, the whole order sum
     * after discount.
     */
    @DefaultNull
    private BigDecimal paymentSum;
    /**
     * Converted without an export context, so it carries the user's code and attributes but no
     * external id.
     */
    @DefaultNull
    private ExternalUser paymentCounteragent;
    @DefaultNull
    private String cardTypeName;

    /**
     * Set only by toDishWriteoffItem; the id is the removal type's local id written as text.
     */
    @DefaultNull
    private String removalTypeId;
    @DefaultNull
    private String removalTypeName;

    /**
     * Set only by toDiscountItem; discountSum is the amount passed in and is not worked out from
     * the percent.
     */
    @DefaultNull
    private String discountName;
    @DefaultNull
    private BigDecimal discountPercent;
    @DefaultNull
    private BigDecimal discountSum;

    /**
     * Leaves every field unset, the row kind included; the static factories are the way to a
     * filled row.
     */
    protected ExternalOrderDocumentItem() {
    }

    private ExternalOrderDocumentItem(@NotNull ExternalOrderItemType type, @NotNull OrderPaymentEvent order) {
        this.type = type;
        this.orderNumber = order.getOrderNum();
        this.closeTime = order.getCloseTime();
    }

    @NotNull
    public static ExternalOrderDocumentItem toDishSaleItem(@NotNull OrderPaymentEvent order) {
        // The dish fields are left for the caller to fill through the setters.
        return new ExternalOrderDocumentItem(ExternalOrderItemType.SALE_ITEM, order);
    }

    @NotNull
    public static ExternalOrderDocumentItem toServiceFeeItem(@NotNull OrderPaymentEvent order) {
        // The fee id and name are left for the caller to fill through the setters.
        return new ExternalOrderDocumentItem(ExternalOrderItemType.SERVICE_FEE, order);
    }

    /** A dish written off with the removal type. */
    @NotNull
    public static ExternalOrderDocumentItem toDishWriteoffItem(@NotNull OrderPaymentEvent order, @NotNull RemovalType removalType) {
        ExternalOrderDocumentItem item = new ExternalOrderDocumentItem(ExternalOrderItemType.WRITOFF_ITEM, order);
        // The local id is turned into a string, as every id field of this row is text.
        item.removalTypeId = String.valueOf(removalType.getLocalId());
        item.removalTypeName = removalType.getName();
        return item;
    }

    /** An order written off as a whole by the payment type (of the write-off kind). */
    @NotNull
    public static ExternalOrderDocumentItem toWriteoffPaymentItem(@NotNull OrderPaymentEvent order, @NotNull PaymentType paymentType) {
        ExternalOrderDocumentItem item = new ExternalOrderDocumentItem(ExternalOrderItemType.WRITOFF_ITEM, order);
        // Unlike toDishWriteoffItem, this row names no dish and no removal type.
        item.setPaymentType(paymentType);
        // The amount written off is the whole order's sum after discount, not a sum passed in.
        item.paymentSum = order.getSumAfterDiscount();
        return item;
    }

    /** A payment of the order. */
    @NotNull
    public static ExternalOrderDocumentItem toPaymentItem(@NotNull OrderPaymentEvent order, @NotNull PaymentType paymentType,
                                                          @NotNull BigDecimal sum, @Nullable User counteragent,
                                                          @Nullable String cardTypeName) {
        ExternalOrderDocumentItem item = new ExternalOrderDocumentItem(ExternalOrderItemType.PAYMENT_ITEM, order);
        item.setPaymentType(paymentType);
        item.paymentSum = sum;
        // A null counteragent leaves the field null rather than holding an empty user.
        item.paymentCounteragent = counteragent == null ? null : ExternalUser.toExternal(counteragent, null);
        item.cardTypeName = cardTypeName;
        return item;
    }

    /** A discount (or, with a negative sum, an increase) of the order. */
    @NotNull
    public static ExternalOrderDocumentItem toDiscountItem(@NotNull OrderPaymentEvent order, @NotNull OrderSumCorrection discount,
                                                           @NotNull BigDecimal discountSum) {
        ExternalOrderDocumentItem item = new ExternalOrderDocumentItem(ExternalOrderItemType.DISCOUNT_ITEM, order);
        // The visible name of the correction is the one exported.
        item.discountName = discount.getVisibleName();
        item.discountPercent = discount.getPercent();
        item.discountSum = discountSum;
        return item;
    }

    private void setPaymentType(@NotNull PaymentType paymentType) {
        // The local id is written as text, like the removal type id.
        paymentTypeId = String.valueOf(paymentType.getLocalId());
        paymentTypeName = paymentType.getName();
        // The group goes out as the name LocalizationUtil gives the enum value, not as the
        // constant itself.
        paymentGroupName = LocalizationUtil.getEnumName(paymentType.getPaymentGroup());
    }

    @NotNull
    public ExternalOrderItemType getType() {
        return type;
    }

    public int getOrderNumber() {
        return orderNumber;
    }

    public void setDish(@Nullable ExternalProductItem dish) {
        this.dish = dish;
    }

    public void setSoldWithDish(@Nullable ExternalProductItem soldWithDish) {
        this.soldWithDish = soldWithDish;
    }

    public void setDishPrice(@Nullable BigDecimal dishPrice) {
        this.dishPrice = dishPrice;
    }

    public void setDishAmount(@Nullable BigDecimal dishAmount) {
        this.dishAmount = dishAmount;
    }

    @Nullable
    public BigDecimal getDishSumAfterDiscount() {
        // Null until setDishSumAfterDiscount is called; the only dish value that can be read back.
        return dishSumAfterDiscount;
    }

    public void setDishSumAfterDiscount(@Nullable BigDecimal dishSumAfterDiscount) {
        this.dishSumAfterDiscount = dishSumAfterDiscount;
    }

    public void setDishDiscount(@Nullable BigDecimal dishDiscount) {
        this.dishDiscount = dishDiscount;
    }

    /**
     * Takes the VAT percent, not a sum; the sum goes through setNdsSum.
     */
    public void setSoldWishNds(@Nullable BigDecimal soldWishNds) {
        this.soldWishNds = soldWishNds;
    }

    public void setNdsSum(@Nullable BigDecimal ndsSum) {
        this.ndsSum = ndsSum;
    }

    public void setServiceFeeId(@Nullable String serviceFeeId) {
        this.serviceFeeId = serviceFeeId;
    }

    public void setServiceFeeName(@Nullable String serviceFeeName) {
        this.serviceFeeName = serviceFeeName;
    }
}
