/*
 * Holds one inventory line for transfer: store, product and amount through the parent item, plus
 * the change in amount and in cost taken from a stock transaction, which stay null for lines that
 * no transaction backs.
 */
package resto.transfer.documents;

import java.math.BigDecimal;

import resto.back.store.Product;
import resto.back.store.Store;
import resto.db.DataClass;

@DataClass
public class ExternalInventoryItem extends ExternalProductDocumentItem {

    private BigDecimal diffAmount;
    private BigDecimal diffCost;

    protected ExternalInventoryItem() {
    }

    public ExternalInventoryItem(Store store, Product product, BigDecimal amount) {
        setStore(store);
        setProduct(product, amount, null);
    }

    public BigDecimal getDiffAmount() {
        return diffAmount;
    }

    public void setDiffAmount(BigDecimal diffAmount) {
        this.diffAmount = diffAmount;
    }

    public BigDecimal getDiffCost() {
        return diffCost;
    }

    public void setDiffCost(BigDecimal diffCost) {
        this.diffCost = diffCost;
    }
}
