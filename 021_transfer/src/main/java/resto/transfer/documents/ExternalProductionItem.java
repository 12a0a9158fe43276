/*
 * Represents one line of an exported production document, marked by operationType as either income
 * (the produced product entering the target store) or outcome (an ingredient written off from the
 * source store). toExternal builds income lines from a ProductionDocumentItem. initOutcome fills a
 * fresh instance as an outcome line. setTargetDish links an outcome line to the dish it was
 * written off for.
 */
package resto.transfer.documents;

import java.math.BigDecimal;

import org.jetbrains.annotations.NotNull;

import resto.back.store.Product;
import resto.back.store.ProductionDocumentItem;
import resto.back.store.Store;
import resto.db.DataClass;
import resto.db.DefaultNull;

import static resto.transfer.MappingConst.PRODUCTION_DOCUMENT_INCOME;
import static resto.transfer.MappingConst.PRODUCTION_DOCUMENT_OUTCOME;

@DataClass
public class ExternalProductionItem extends ExternalProductDocumentItem {

    private String storeOutcomeCode;
    private String storeOutcomeName;

    /**
     * Holds the id of PRODUCTION_DOCUMENT_INCOME or PRODUCTION_DOCUMENT_OUTCOME.
     */
    private int operationType;

    /**
     * In the code shown, only outcome lines receive a target dish.
     */
    @DefaultNull
    private ExternalProductItem targetDish;

    //for write off
    public void initOutcome(Product product, BigDecimal amount, Store storeOutcome) {
        operationType = PRODUCTION_DOCUMENT_OUTCOME.getId();
        // Outcome lines pass no container id, so their container fields stay unset. The store must
        // be non-null, because its code and name are read directly.
        setProduct(product, amount, null);
        storeOutcomeCode = storeOutcome.getCode();
        storeOutcomeName = storeOutcome.getName();
        setDepatment(storeOutcome);
    }

    @NotNull
    public static ExternalProductionItem toExternal(@NotNull ProductionDocumentItem item) {

        ExternalProductionItem extDocumentItem = new ExternalProductionItem();

        extDocumentItem.operationType = PRODUCTION_DOCUMENT_INCOME.getId();
        // Income lines carry the item's container id, so container name, code and count can be
        // filled.
        extDocumentItem.setProduct(item.getProduct(), item.getAmount(), item.getContainerId());
        // The destination is the target store of the item's own document, not a store passed in.
        extDocumentItem.setStore(item.getDocument().getStoreTo());

        return extDocumentItem;
    }

    public String getStoreOutcomeCode() {
        return storeOutcomeCode;
    }

    public void setStoreOutcomeCode(String storeOutcomeCode) {
        this.storeOutcomeCode = storeOutcomeCode;
    }

    public String getStoreOutcomeName() {
        return storeOutcomeName;
    }

    public void setStoreOutcomeName(String storeOutcomeName) {
        this.storeOutcomeName = storeOutcomeName;
    }

    public int getOperationType() {
        return operationType;
    }

    public void setOperationType(int operationType) {
        this.operationType = operationType;
    }

    public void setTargetDish(ExternalProductItem targetDish) {
        this.targetDish = targetDish;
    }
}
