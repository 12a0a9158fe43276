/*
 * Carries one outgoing invoice line in external form: the inherited product, amount and store
 * data, plus price, sum and VAT values. Export-only markers record the operation type, the
 * write-off type and the target dish of ingredient rows. toExternal copies price, sum after
 * discount, VAT sum and VAT percent from an internal line. toInternal rebuilds an
 * OutgoingInvoiceItem inside a given invoice, resolving product, store and unit through the
 * strategy and deriving any missing price or VAT values.
 */
package resto.transfer.documents;

import java.math.BigDecimal;

import org.jetbrains.annotations.NotNull;

import resto.DisplayableException;
import resto.back.store.AbstractInvoiceItem;
import resto.back.store.MeasureUnit;
import resto.back.store.OutgoingInvoice;
import resto.back.store.OutgoingInvoiceItem;
import resto.back.store.Product;
import resto.back.store.ProductSizeConstants;
import resto.back.store.Store;
import resto.back.store.StoreUtil;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.DefaultNull;
import resto.utils.ProductHelper;

@DataClass
public class ExternalOutgoingInvoiceItem extends ExternalProductDocumentItem {

    /**
     * Price and sum including VAT; on export the sum is the line's sum after discount, and on
     * import the sum is required.
     */
    private BigDecimal priceWithNds;
    private BigDecimal sumWithNds;

    /**
     * VAT sum and rate; when present they override the values derived from the product on import.
     */
    private BigDecimal nds;
    private BigDecimal ndsPercent;

    /**
     * Set by ExternalOutgoingInvoice during export to tell ordinary lines from aggregated
     * ingredient rows; toInternal does not read them.
     */
    @DefaultNull
    private Integer operationType;
    @DefaultNull
    private Integer writeoffType;
    @DefaultNull
    private ExternalProductItem targetDish;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected ExternalOutgoingInvoiceItem() {
        super();
    }

    @NotNull
    public static ExternalOutgoingInvoiceItem toExternal(@NotNull OutgoingInvoiceItem item) {
        ExternalOutgoingInvoiceItem externalItem = new ExternalOutgoingInvoiceItem();

        externalItem.setProduct(item.getProduct(), item.getAmount(), item.getContainerId());
        externalItem.setStore(item.getStore());
        externalItem.priceWithNds = item.getPrice();
        externalItem.sumWithNds = item.getSumAfterDiscount();

        externalItem.nds = item.getSumNds();
        externalItem.ndsPercent = item.getNdsPercent();

        return externalItem;
    }

    /**
     * Throws DisplayableException naming the invoice number when sum or amount is missing, before
     * any lookup is done.
     */
    @NotNull
    public OutgoingInvoiceItem toInternal(
            @NotNull OutgoingInvoice invoice,
            @NotNull DocumentResolvingStrategy strategy) {

        if (sumWithNds == null) {
            throw new DisplayableException(
                    "sumWithNds=null for invoice: " + invoice.getDocumentNumber());
        }

        if (amount == null) {
            throw new DisplayableException(
                    "amount=null for invoice: " + invoice.getDocumentNumber());
        }

        final Product product = strategy.resolveProduct(this);

        // todo Однозначное сопоставление с item.product или
        // todo использовать item.defaultStore?
        Store store = invoice.getDefaultStore();
        // The invoice's default store takes precedence; the item's own store code and name are
        // resolved only when the invoice has none.
        if (store == null) {
            store = strategy.resolveStore(getStoreCode(), getStoreName());

        }

        // Without an explicit price, calcPrice derives one from amount, sum and product.
        final BigDecimal price = getPriceWithNds() != null ?
                getPriceWithNds()
                : AbstractInvoiceItem.calcPrice(
                amount,
                sumWithNds,
                product,
                null);

        // todo Попробовать учитывать тару.
        // todo Сопоставление с единицами учета продукта.
        final MeasureUnit measureUnit = strategy.resolveMeasureUnit(this, product.getMainUnit());

        // The position index is the invoice's current item count, so lines numbered 0, 1, 2 result
        // only if each one is added to the invoice before the next is converted. Size and amount
        // factor are always the defaults.
        OutgoingInvoiceItem invoiceItem = new OutgoingInvoiceItem(
                invoice,
                invoice.getItems().size(),
                product,
                ProductSizeConstants.DEFAULT_PRODUCT_SIZE,
                ProductSizeConstants.DEFAULT_AMOUNT_FACTOR,
                store,
                price,
                getAmount(),
                getSumWithNds(),
                measureUnit,
                measureUnit,
                null,
                null
        );

        // Задание значения и ставки НДС
        if (ndsPercent != null) {
            // The VAT rate is set before the recompute below, which depends on it; a missing rate
            // falls back to the product's VAT rate.
            invoiceItem.setNdsPercent(ndsPercent);
        } else {
            invoiceItem.setNdsPercent(ProductHelper.getVatPercent(product));
        }
        // Надо пересчитать priceWithoutNds
        invoiceItem.recomputeAndUpdatePriceWithoutNds();
        // An explicit VAT sum is subtracted directly: sumWithNds 120 and nds 20 give 100.
        // Otherwise the amount is computed from the sum after discount and the rate.
        if (nds != null) {
            invoiceItem.setSumWithoutNds(sumWithNds.subtract(nds));
        } else {
            invoiceItem.setSumWithoutNds(
                    StoreUtil.getSumWithoutNds(
                            invoiceItem.getSumAfterDiscount(),
                            invoiceItem.getNdsPercent()));
        }

        return invoiceItem;
    }

    public BigDecimal getPriceWithNds() {
        return priceWithNds;
    }

    public void setPriceWithNds(BigDecimal priceWithNds) {
        this.priceWithNds = priceWithNds;
    }

    public BigDecimal getSumWithNds() {
        return sumWithNds;
    }

    public void setSumWithNds(BigDecimal sumWithNds) {
        this.sumWithNds = sumWithNds;
    }

    public BigDecimal getNds() {
        return nds;
    }

    public void setNds(BigDecimal nds) {
        this.nds = nds;
    }

    public BigDecimal getNdsPercent() {
        return ndsPercent;
    }

    public void setNdsPercent(BigDecimal ndsPercent) {
        this.ndsPercent = ndsPercent;
    }

    public Integer getOperationType() {
        return operationType;
    }

    public void setOperationType(int operationType) {
        this.operationType = operationType;
    }

    public Integer getWriteoffType() {
        return writeoffType;
    }

    public void setWriteoffType(Integer writeoffType) {
        this.writeoffType = writeoffType;
    }

    public void setTargetDish(ExternalProductItem targetDish) {
        this.targetDish = targetDish;
    }
}
