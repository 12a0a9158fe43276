/*
 * Converts one incoming-invoice line between the store's IncomingInvoiceItem and an exchange form.
 * The exchange form keeps the price and sum with VAT (nds), the VAT amount and rate, supplier
 * product data, a customs declaration number and the alcohol producer's legal details. toExternal
 * copies an existing item outward. fill reads a Properties row keyed by IncomingInvoiceField
 * names. toInternal builds a new IncomingInvoiceItem for a given invoice, resolving product, store
 * and measure unit through a DocumentResolvingStrategy. fill never sets priceWithNds or nds, so
 * after an import toInternal derives the price and the sum without VAT itself.
 */
package resto.transfer.documents;

import java.math.BigDecimal;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;

import resto.DisplayableException;
import resto.back.store.AbstractInvoiceItem;
import resto.back.store.IncomingInvoice;
import resto.back.store.IncomingInvoiceItem;
import resto.back.store.MeasureUnit;
import resto.back.store.Product;
import resto.back.store.Store;
import resto.back.store.StoreUtil;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.DefaultNull;
import resto.front.User;
import resto.transfer.documents.csv.ImportHelper;
import resto.transfer.documents.csv.IncomingInvoiceField;
import resto.utils.ProductHelper;

@DataClass
public class ExternalInvoiceItem extends ExternalProductDocumentItem {

    /**
     * When null, toInternal computes the item price from amount and sumWithNds instead.
     */
    private BigDecimal priceWithNds;
    /**
     * Required by toInternal, which throws a DisplayableException if it is null.
     */
    private BigDecimal sumWithNds;
    /**
     * VAT amount; when present, the sum without VAT is sumWithNds minus this value, e.g. 118 - 18
     * = 100.
     */
    private BigDecimal nds;
    /**
     * When null, toInternal falls back to the VAT rate of the resolved product.
     */
    private BigDecimal ndsPercent;

    // Код товара поставщика
    @SuppressWarnings({"UnusedDeclaration", "FieldCanBeLocal", "RedundantFieldInitialization"})
    private String outerProductCode;
    // Имя товара поставщика
    @SuppressWarnings({"UnusedDeclaration", "FieldCanBeLocal", "RedundantFieldInitialization"})
    private String outerProductName;

    @SuppressWarnings({"UnusedDeclaration"})
    @DefaultNull
    private String customsDeclarationNumber; // № таможенной декларации

    // Данные юрлица производителя алкоголя
    private String producerJurPersonName; // наименование производителя товарной партии
    private String producerJurPersonInn;  // ИНН производителя товарной партии
    private String producerJurPersonKpp;  // КПП производителя товарной партии
    /**
     * toExternal fills this from the product's alcohol class code when one exists; toInternal
     * passes it with the three producer fields to ProductProducerHelper.
     */
    private String alcoCategoryCode;      // Код вида продукции, который можно взять из справочника видов продукции


    /**
     * Every field starts null, so toInternal rejects the instance until sumWithNds and amount are
     * set, for example by fill.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    public ExternalInvoiceItem() {
    }

    @NotNull
    public static ExternalInvoiceItem toExternal(@NotNull IncomingInvoiceItem invoiceItem) {

        ExternalInvoiceItem extInvoice = new ExternalInvoiceItem();
        // Product, amount and container go through the inherited setter, so they are not kept in
        // this class's own fields.
        extInvoice.setProduct(invoiceItem.getProduct(), invoiceItem.getAmount(), invoiceItem.getContainerId());
        extInvoice.setStore(invoiceItem.getStore());

        extInvoice.priceWithNds = invoiceItem.getPrice();
        // The exported sum is the sum after discount, not a plain price times amount.
        extInvoice.sumWithNds = invoiceItem.getSumAfterDiscount();
        extInvoice.nds = invoiceItem.getSumNds();
        extInvoice.ndsPercent = invoiceItem.getNdsPercent();
        extInvoice.customsDeclarationNumber = invoiceItem.getCustomsDeclarationNumber();
        // The product itself is used without a null check; only its alcohol class may be absent.
        if (invoiceItem.getProduct().getAlcoholClass() != null){
            extInvoice.alcoCategoryCode = invoiceItem.getProduct().getAlcoholClass().getCode();
        }

        User producer = invoiceItem.getProducer();
        // Without a producer, all three producer fields stay null.
        if(producer != null) {
            extInvoice.producerJurPersonName = producer.getName();
            extInvoice.producerJurPersonInn = producer.getTaxpayerIdNumber();
            extInvoice.producerJurPersonKpp = producer.getAccountingReasonCode();
        }

        if (invoiceItem.getSupplierProduct() != null) {
            extInvoice.outerProductCode = invoiceItem.getSupplierProduct().getNum();
            extInvoice.outerProductName = invoiceItem.getSupplierProduct().getName();
        }

        return extInvoice;
    }

    @NotNull
    public IncomingInvoiceItem toInternal(@NotNull IncomingInvoice invoice,
                                          @NotNull DocumentResolvingStrategy strategy) {
        // sumWithNds is checked before amount; each message names the invoice's document number to
        // locate the bad row.
        if (sumWithNds == null) {
            throw new DisplayableException("sumWithNds=null for invoice: " + invoice.getDocumentNumber());
        } else if (amount == null) {
            throw new DisplayableException("amount=null for invoice: " + invoice.getDocumentNumber());
        }

        Product product = strategy.resolveProduct(this);
        // The invoice's default store wins; the strategy is consulted only when the invoice has
        // none.
        Store store = invoice.getDefaultStore();

        if (store == null) {
            store = strategy.resolveStore(getStoreCode(), getStoreName());
        }

        // An explicit price is used as given; otherwise AbstractInvoiceItem.calcPrice derives it
        // from amount and sum, with null as its last argument.
        BigDecimal price = getPriceWithNds() != null ?
                getPriceWithNds() :
                AbstractInvoiceItem.calcPrice(amount, sumWithNds, product, null);

        // The product's main unit is offered to the strategy as the default, and the resulting
        // unit is passed for both unit arguments below.
        MeasureUnit measureUnit = strategy.resolveMeasureUnit(this, product.getMainUnit());

        // The current item count becomes the new item's index, e.g. 3 for an invoice already
        // holding three items.
        IncomingInvoiceItem invoiceItem = new IncomingInvoiceItem(
                invoice,
                invoice.getItems().size(),
                product,
                store,
                price,
                getAmount(),
                getSumWithNds(),
                measureUnit,
                measureUnit
        );

        // установка фактического количества
        invoiceItem.setActualAmount(invoiceItem.getAmount());

        // Установка ставки НДС
        if (ndsPercent != null) {
            // The rate has to be set first, because the price and sum without VAT below are both
            // derived from it.
            invoiceItem.setNdsPercent(ndsPercent);
        } else {
            invoiceItem.setNdsPercent(ProductHelper.getVatPercent(product));
        }

        // Установка цены без НДС
        invoiceItem.recomputeAndUpdatePriceWithoutNds();

        // Установка суммы без НДС
        if (nds != null) {
            invoiceItem.setSumWithoutNds(sumWithNds.subtract(nds));
        } else {
            // Without an explicit VAT amount, the sum without VAT is computed from the item's sum
            // after discount and the rate set above.
            invoiceItem.setSumWithoutNds(StoreUtil.getSumWithoutNds(invoiceItem.getSumAfterDiscount(), invoiceItem.getNdsPercent()));
        }

        // Номер таможенной декларации
        invoiceItem.setCustomsDeclarationNumber(customsDeclarationNumber);
        // Данные юрлица производителя алкоголя
        invoiceItem.setProducer(ProductProducerHelper.resolveProducerOfProduct(
                invoice.getDocumentNumber(), product, producerJurPersonName, producerJurPersonInn, producerJurPersonKpp, alcoCategoryCode
        ));

        return invoiceItem;
    }

    /**
     * Reads only amount, sum with VAT, product code, VAT rate, store code, customs number and
     * producer data; price, VAT amount, store name and supplier product fields are left untouched.
     */
    @Override
    public void fill(Properties row) {
        // Amount, sum and VAT rate are parsed by ImportHelper, while text columns are passed
        // through safeTrim.
        this.setAmount(ImportHelper.getAmount(row.getProperty(IncomingInvoiceField.AMOUNT.getName())));
        this.setSumWithNds(ImportHelper.getSum(row.getProperty(IncomingInvoiceField.SUM_WITH_NDS.getName())));
        this.setProductCode(ImportHelper.safeTrim(row.getProperty(IncomingInvoiceField.PRODUCT_CODE.getName())));

        this.setNdsPercent(ImportHelper.getNds(row.getProperty(IncomingInvoiceField.NDS_PERCENT.getName())));
        this.setStoreCode(ImportHelper.safeTrim(row.getProperty(IncomingInvoiceField.STORE_CODE.getName())));

        // These columns end up in toInternal, where the four alcohol values decide the producer
        // set on the internal item.
        this.setCustomsDeclarationNumber(ImportHelper.safeTrim(row.getProperty(IncomingInvoiceField.CUSTOMS_DECLARATION_NUMBER.getName())));
        this.setProducerJurPersonName(ImportHelper.safeTrim(row.getProperty(IncomingInvoiceField.ALCO_PRODUCER_JUR_PERSON_NAME.getName())));
        this.setProducerJurPersonInn(ImportHelper.safeTrim(row.getProperty(IncomingInvoiceField.ALCO_PRODUCER_INN.getName())));
        this.setProducerJurPersonKpp(ImportHelper.safeTrim(row.getProperty(IncomingInvoiceField.ALCO_PRODUCER_KPP.getName())));
        this.setAlcoCategoryCode(ImportHelper.safeTrim(row.getProperty(IncomingInvoiceField.ALCO_CATEGORY_CODE.getName())));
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

    public String getCustomsDeclarationNumber() {
        return customsDeclarationNumber;
    }

    public void setCustomsDeclarationNumber(String customsDeclarationNumber) {
        this.customsDeclarationNumber = customsDeclarationNumber;
    }

    public String getProducerJurPersonName() {
        return producerJurPersonName;
    }

    public void setProducerJurPersonName(String producerJurPersonName) {
        this.producerJurPersonName = producerJurPersonName;
    }

    public String getProducerJurPersonInn() {
        return producerJurPersonInn;
    }

    public void setProducerJurPersonInn(String producerJurPersonInn) {
        this.producerJurPersonInn = producerJurPersonInn;
    }

    public String getProducerJurPersonKpp() {
        return producerJurPersonKpp;
    }

    public void setProducerJurPersonKpp(String producerJurPersonKpp) {
        this.producerJurPersonKpp = producerJurPersonKpp;
    }

    public String getAlcoCategoryCode() {
        return alcoCategoryCode;
    }

    public void setAlcoCategoryCode(String alcoCategoryCode) {
        this.alcoCategoryCode = alcoCategoryCode;
    }
}
