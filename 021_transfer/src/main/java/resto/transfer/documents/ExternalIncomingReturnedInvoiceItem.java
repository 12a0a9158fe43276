/*
 * Holds one line of an exported customer return invoice. The base class keeps the product, amount,
 * container and store; this class adds prices, sums, VAT and producer details. toExternal copies
 * all of these from a native IncomingReturnedInvoiceItem. Accessors exist only for the four
 * VAT-related figures.
 */
package resto.transfer.documents;

import java.math.BigDecimal;

import org.jetbrains.annotations.NotNull;

import resto.back.store.IncomingReturnedInvoiceItem;
import resto.db.DataClass;
import resto.front.User;

@DataClass
public class ExternalIncomingReturnedInvoiceItem extends ExternalProductDocumentItem {
    /**
     * Цена прихода
     */
    private BigDecimal incomePrice;

    /**
     * Сумма прихода
     * <p/>
     * sumWithOutNds
     */
    private BigDecimal incomeSum;

    /**
     * Цена ВМЕСТЕ С НДС
     */
    private BigDecimal priceWithNds;

    /**
     * Сумма ВМЕСТЕ С НДС
     */
    private BigDecimal sumWithNds;

    /**
     * Сумма НДС.
     */
    private BigDecimal nds;

    /**
     * НДС %
     */
    private BigDecimal ndsPercent;

    /**
     * Наименование производителя продукта / юр лица.
     */
    private String producerJurPersonName;
    /**
     * Инн производителя продукта / юр лица.
     */
    private String producerJurPersonInn;

    /**
     * КПП производителя продукта / юр лица.
     */
    private String producerJurPersonKpp;

    /**
     * Идентификатор код алко-класса.
     */
    private String alcoCategoryCode;

    /**
     * Protected, so outside code obtains instances through toExternal.
     */
    protected ExternalIncomingReturnedInvoiceItem() {
    }

    @NotNull
    public static ExternalIncomingReturnedInvoiceItem toExternal(@NotNull IncomingReturnedInvoiceItem item) {
        final ExternalIncomingReturnedInvoiceItem externalItem = new ExternalIncomingReturnedInvoiceItem();

        externalItem.setProduct(item.getProduct(), item.getAmount(), item.getContainerId());
        externalItem.setStore(item.getStore());
        externalItem.incomePrice = item.getIncomePrice();
        externalItem.incomeSum = item.getIncomeSum();

        // The with-VAT price takes the native price, and the with-VAT sum takes the sum after
        // discount.
        externalItem.priceWithNds = item.getPrice();
        externalItem.sumWithNds = item.getSumAfterDiscount();

        // The VAT amount and the VAT percent are copied as given; nothing here checks that they
        // agree with the sums.
        externalItem.nds = item.getSumNds();
        externalItem.ndsPercent = item.getNdsPercent();

        // The alcohol category code is set only when the product has an alcohol class; otherwise
        // it stays null.
        if (item.getProduct().getAlcoholClass() != null) {
            externalItem.alcoCategoryCode = item.getProduct().getAlcoholClass().getCode();
        }

        final User producer = item.getProducer();
        // Without a producer, the name, INN and KPP all stay null; the KPP is read from the
        // accounting reason code.
        if (producer != null) {

            externalItem.producerJurPersonName = producer.getName();
            externalItem.producerJurPersonInn = producer.getTaxpayerIdNumber();

            externalItem.producerJurPersonKpp = producer.getAccountingReasonCode();
        }
        return externalItem;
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

}
