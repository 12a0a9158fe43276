/*
 * One line item of a returned invoice in external form. toExternal fills it from an internal item
 * for export, and fill reads it from a CSV row for import. ExternalReturnedInvoice.toInternal
 * reads the amount, store code, sum with NDS, NDS percent and producer details back through the
 * getters to build the internal item. The two paths fill different fields: the price and the NDS
 * sum are set only on export, while the store code and product code on import come straight from
 * the row.
 */
package resto.transfer.documents;

import java.math.BigDecimal;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;

import resto.back.store.ReturnedInvoiceItem;
import resto.db.DataClass;
import resto.front.User;
import resto.transfer.documents.csv.ImportHelper;
import resto.transfer.documents.csv.ReturnedInvoiceField;

@DataClass
public class ExternalReturnedInvoiceItem extends ExternalProductDocumentItem {

    /**
     * Set only by toExternal, from the item's price. fill leaves it null.
     */
    private BigDecimal priceWithNds;

    /**
     * On export this is the item's sum after discount. On import it comes from the SUM_WITH_NDS
     * column and is passed to addItem.
     */
    private BigDecimal sumWithNds; // сумма ндс включена

    /**
     * The NDS amount is set only on export. On import only the percent is read, and the internal
     * item recomputes from that percent.
     */
    private BigDecimal nds;

    private BigDecimal ndsPercent;

    /**
     * The producer fields hold the producer's name, taxpayer id and accounting reason code.
     * toInternal uses them to resolve the producer of each internal item.
     */
    private String producerJurPersonName;

    private String producerJurPersonInn;

    private String producerJurPersonKpp;

    private String alcoCategoryCode;

    @NotNull
    public static ExternalReturnedInvoiceItem toExternal(@NotNull ReturnedInvoiceItem item) {
        ExternalReturnedInvoiceItem externalItem = new ExternalReturnedInvoiceItem();
        externalItem.setProduct(item.getProduct(), item.getAmount(), item.getContainerId());
        externalItem.setStore(item.getStore());
        externalItem.priceWithNds = item.getPrice();
        externalItem.sumWithNds = item.getSumAfterDiscount();
        externalItem.nds = item.getSumNds();
        externalItem.ndsPercent = item.getNdsPercent();
        if (item.getProduct().getAlcoholClass() != null) {
            externalItem.alcoCategoryCode = item.getProduct().getAlcoholClass().getCode();
        }
        User producer = item.getProducer();
        if (producer != null) {
            externalItem.producerJurPersonName = producer.getName();
            externalItem.producerJurPersonInn = producer.getTaxpayerIdNumber();
            externalItem.producerJurPersonKpp = producer.getAccountingReasonCode();
        }
        return externalItem;
    }

    @Override
    public void fill(Properties row) {
        sumWithNds = ImportHelper.getSum(row.getProperty(ReturnedInvoiceField.SUM_WITH_NDS.getName()));
        amount = ImportHelper.getAmount(row.getProperty(ReturnedInvoiceField.AMOUNT.getName()));
        ndsPercent = ImportHelper.getNds(row.getProperty(ReturnedInvoiceField.NDS_PERCENT.getName()));
        productCode = ImportHelper.safeTrim(row.getProperty(ReturnedInvoiceField.PRODUCT_CODE.getName()));
        setStoreCode(ImportHelper.safeTrim(row.getProperty(ReturnedInvoiceField.STORE_CODE.getName())));
        // доп данные по алкоголю!
        setProducerJurPersonName(ImportHelper.safeTrim(row.getProperty(ReturnedInvoiceField.ALCO_PRODUCER_JUR_PERSON_NAME.getName())));
        setProducerJurPersonInn(ImportHelper.safeTrim(row.getProperty(ReturnedInvoiceField.ALCO_PRODUCER_INN.getName())));
        setProducerJurPersonKpp(ImportHelper.safeTrim(row.getProperty(ReturnedInvoiceField.ALCO_PRODUCER_KPP.getName())));
        setAlcoCategoryCode(ImportHelper.safeTrim(row.getProperty(ReturnedInvoiceField.ALCO_CATEGORY_CODE.getName())));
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
