/*
 * Holds one row of the purchasing report. The row is identified by its product, supplier, store,
 * prices, incoming document and container, and it keeps running totals of sum, VAT and quantity.
 * The public constructor fixes the identifying values, and add then folds matching invoice items
 * into the totals, so several items can feed one record. Supplier price and the deviation fields
 * start null and change only through their setters. A protected no-argument constructor leaves the
 * required fields null until setters fill them.
 */
package resto.back.reports.purchasing;

import java.math.BigDecimal;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.IncomingInvoiceItem;
import resto.back.store.Product;
import resto.back.store.Store;
import resto.db.DataClass;
import resto.db.Guid;
import resto.front.User;
import resto.utils.DateUtils;

/**
 * Запись отчета о закупках
 */
@DataClass
@SuppressWarnings("UnusedDeclaration")
public class PurchasingReportRecord {

    /**
     * The comparator reads the name and id of this product without a null check.
     */
    @NotNull
    private Product product;

    @org.hibernate.validator.NotNull
    @NotNull
    private Date date;

    //номер документа прихода
    @NotNull
    private String documentNumber;

    //идентификатор документа прихода
    @org.hibernate.validator.NotNull
    @NotNull
    private Guid documentId;

    /**
     * The comparator reads the name and id of the supplier without a null check.
     */
    @NotNull
    private User supplier;

    /**
     * When this is null, the comparator sorts by an empty name and by the product's own id.
     */
    @Nullable
    private Product supplierProduct;

    @Nullable
    private Store store;

    /**
     * This zero default is replaced by the public constructor, and the no-argument constructor
     * sets it to null.
     */
    @org.hibernate.validator.NotNull
    @NotNull
    private BigDecimal price = BigDecimal.ZERO;

    @org.hibernate.validator.NotNull
    @NotNull
    private BigDecimal priceWithoutVat = BigDecimal.ZERO;

    /**
     * This field is package-private and has no setter, so only the constructor or code in this
     * package assigns it; the comparator uses it as its last key.
     */
    @Nullable
    Guid containerId;

    /**
     * Цена, по которой ранее закупался данный продукт поставщику
     */
    @Nullable
    private BigDecimal supplierPrice;

    /**
     * Детвиация в денежном выражении
     */
    @Nullable
    private BigDecimal deviation;

    /**
     * Детвиация в процентах
     */
    @Nullable
    private BigDecimal deviationPercent;

    /**
     * Детвиация в денежном выражении без НДС
     */
    @Nullable
    private BigDecimal deviationWithoutVat;

    /**
     * Детвиация в процентах без НДС
     */
    @Nullable
    private BigDecimal deviationPercentWithoutVat;

    /**
     * Сумма
     */
    @org.hibernate.validator.NotNull
    @NotNull
    private BigDecimal sum = BigDecimal.ZERO;

    /**
     * Сумма НДС
     */
    @org.hibernate.validator.NotNull
    @NotNull
    private BigDecimal vatSum = BigDecimal.ZERO;

    /**
     * Количество
     */
    @org.hibernate.validator.NotNull
    @NotNull
    private BigDecimal amount = BigDecimal.ZERO;


    /**
     * Only the identifying fields are set here. The sum, VAT sum and amount stay at zero until add
     * runs, and the supplier price and deviations stay null.
     */
    public PurchasingReportRecord(
            @NotNull Product product,
            @NotNull User supplier,
            @Nullable Store store,
            @NotNull BigDecimal price,
            @NotNull BigDecimal    priceWithoutVat,
            @Nullable Product supplierProduct,
            @NotNull Date date,
            @NotNull String documentNumber,
            @NotNull Guid documentId,
            @Nullable Guid containerId
    ) {
        this.product = product;
        this.supplier = supplier;
        this.store = store;
        this.price = price;
        this.priceWithoutVat = priceWithoutVat;
        this.supplierProduct = supplierProduct;
        this.date = DateUtils.copyDateNotNull(date);
        this.documentNumber = documentNumber;
        this.documentId = documentId;
        this.containerId = containerId;
    }

    /**
     * Adds one invoice item to the totals. For example, items with sums 100 and 50, VAT 18 and 9
     * and amounts 2 and 1 leave the record at sum 150, VAT sum 27 and amount 3. The item's
     * product, supplier and store are not compared with the record's, so the caller must group
     * items correctly.
     */
    public void add(IncomingInvoiceItem incomingInvoiceItem){
        // BigDecimal is immutable, so each total must be reassigned. The sum taken is the one
        // after discount.
        sum = sum.add(incomingInvoiceItem.getSumAfterDiscount());
        vatSum = vatSum.add(incomingInvoiceItem.getSumNds());
        amount = amount.add(incomingInvoiceItem.getAmount());
    }

    @NotNull
    public Product getProduct() {
        return product;
    }

    public void setProduct(@NotNull Product product) {
        this.product = product;
    }

    @NotNull
    public Date getDate() {
        return date;
    }

    public void setDate(@NotNull Date date) {
        this.date = DateUtils.copyDateNotNull(date);
    }

    @NotNull
    public String getDocumentNumber() {
        return documentNumber;
    }

    public void setDocumentNumber(@NotNull String documentNumber) {
        this.documentNumber = documentNumber;
    }

    @NotNull
    public Guid getDocumentId() {
        return documentId;
    }

    public void setDocumentId(@NotNull Guid documentId) {
        this.documentId = documentId;
    }

    @NotNull
    public User getSupplier() {
        return supplier;
    }

    public void setSupplier(@NotNull User supplier) {
        this.supplier = supplier;
    }

    @Nullable
    public Product getSupplierProduct() {
        return supplierProduct;
    }

    public void setSupplierProduct(@Nullable Product supplierProduct) {
        this.supplierProduct = supplierProduct;
    }

    @Nullable
    public Store getStore() {
        return store;
    }

    public void setStore(@Nullable Store store) {
        this.store = store;
    }

    @NotNull
    public BigDecimal getPrice() {
        return price;
    }

    public void setPrice(@NotNull BigDecimal price) {
        this.price = price;
    }

    @NotNull
    public BigDecimal getPriceWithoutVat() {
        return priceWithoutVat;
    }

    public void setPriceWithoutVat(@NotNull BigDecimal priceWithoutVat) {
        this.priceWithoutVat = priceWithoutVat;
    }

    /**
     * There is no matching setter, so after construction this value changes only through direct
     * field access within the package.
     */
    @Nullable
    public Guid getContainerId() {
        return containerId;
    }

    @Nullable
    public BigDecimal getSupplierPrice() {
        return supplierPrice;
    }

    public void setSupplierPrice(@Nullable BigDecimal supplierPrice) {
        this.supplierPrice = supplierPrice;
    }

    @Nullable
    public BigDecimal getDeviation() {
        return deviation;
    }

    public void setDeviation(@Nullable BigDecimal deviation) {
        this.deviation = deviation;
    }

    @Nullable
    public BigDecimal getDeviationPercent() {
        return deviationPercent;
    }

    public void setDeviationPercent(@Nullable BigDecimal deviationPercent) {
        this.deviationPercent = deviationPercent;
    }

    @Nullable
    public BigDecimal getDeviationWithoutVat() {
        return deviationWithoutVat;
    }

    public void setDeviationWithoutVat(@Nullable BigDecimal deviationWithoutVat) {
        this.deviationWithoutVat = deviationWithoutVat;
    }

    @Nullable
    public BigDecimal getDeviationPercentWithoutVat() {
        return deviationPercentWithoutVat;
    }

    public void setDeviationPercentWithoutVat(@Nullable BigDecimal deviationPercentWithoutVat) {
        this.deviationPercentWithoutVat = deviationPercentWithoutVat;
    }

    @NotNull
    public BigDecimal getSum() {
        return sum;
    }

    public void setSum(@NotNull BigDecimal sum) {
        this.sum = sum;
    }

    @NotNull
    public BigDecimal getVatSum() {
        return vatSum;
    }

    public void setVatSum(@NotNull BigDecimal vatSum) {
        this.vatSum = vatSum;
    }

    @NotNull
    public BigDecimal getAmount() {
        return amount;
    }

    public void setAmount(@NotNull BigDecimal amount) {
        this.amount = amount;
    }

    /**
     * Only the fields with a NotNull annotation and no zero default are nulled here; sum, vatSum
     * and amount keep their zero initializers, while price and priceWithoutVat become null.
     */
    protected PurchasingReportRecord() {
        product = null;
        date = null;
        documentNumber = null;
        documentId = null;
        supplier = null;
        price = null;
        priceWithoutVat = null;
    }

}
