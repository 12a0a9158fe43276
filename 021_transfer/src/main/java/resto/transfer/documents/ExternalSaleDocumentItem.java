/*
 * A sale line in external form, with price, sum with NDS, NDS amount and NDS percent. toExternal
 * builds one from a SalesDocumentItem, marked as a sale with the self write-off type. initWriteoff
 * instead turns an item into a write-off of a product, with zero money fields.
 */
package resto.transfer.documents;

import java.math.BigDecimal;

import org.jetbrains.annotations.NotNull;

import resto.back.store.Product;
import resto.back.store.SalesDocumentItem;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.DefaultNull;
import resto.transfer.MappingConst;

@DataClass
public class ExternalSaleDocumentItem extends ExternalSaleBaseItem {

    /**
     * All four money fields stay null until they are set by toExternal, initWriteoff or a setter.
     */
    @DefaultNull
    private BigDecimal priceWithNds;

    @DefaultNull
    private BigDecimal sumWithNds; // сумма ндс включена

    @DefaultNull
    private BigDecimal nds;

    @DefaultNull
    private BigDecimal ndsPercent;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected ExternalSaleDocumentItem() {
    }

    /**
     * Sets only the operation type. The write-off type keeps its current value, which is 0 on a
     * new object. ndsPercent is left untouched, and the item has no container.
     */
    public void initWriteoff(@NotNull Product product, @NotNull BigDecimal writeoffAmount) {
        setOperationType(MappingConst.SALE_DOCUMENT_WRITEOFF.getId());
        setProduct(product, writeoffAmount, null);
        priceWithNds = BigDecimal.ZERO;
        sumWithNds = BigDecimal.ZERO;
        nds = BigDecimal.ZERO;
    }

    @NotNull
    public static ExternalSaleDocumentItem toExternal(@NotNull SalesDocumentItem item) {
        ExternalSaleDocumentItem extSaleItem = new ExternalSaleDocumentItem();
        extSaleItem.setOperationType(MappingConst.SALE_DOCUMENT_SALE.getId());
        extSaleItem.setWriteoffType(MappingConst.SALE_DOCUMENT_WRITEOFF_SELF.getId());
        extSaleItem.setProduct(item.getProduct(), item.getAmount(), item.getContainerId());
        extSaleItem.setStore(item.getStore());
        extSaleItem.priceWithNds = item.getPrice();
        extSaleItem.sumWithNds = item.getSumAfterDiscount();
        extSaleItem.nds = item.getSumNds();
        extSaleItem.ndsPercent = item.getNdsPercent();
        return extSaleItem;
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
