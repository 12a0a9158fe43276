/*
 * Holds one side of a transformation document line for transfer, and operationType records which
 * side it is. toExternal builds the outgoing side from a TransformationDocumentItem, taking the
 * source container plus the source store's code, name and department. initIncome turns an existing
 * instance into the incoming side with its own product, amount, store and container. targetDish
 * has only a setter and is null by default.
 */
package resto.transfer.documents;

import java.math.BigDecimal;

import org.jetbrains.annotations.NotNull;

import resto.back.store.Product;
import resto.back.store.Store;
import resto.back.store.TransformationDocumentItem;
import resto.db.DataClass;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.transfer.MappingConst;

@DataClass
public class ExternalTransformationItem extends ExternalProductDocumentItem {
	private String storeOutcomeCode;
	private String storeOutcomeName;
	private int operationType;
	@DefaultNull
    private ExternalProductItem targetDish;
	
	/**
	 * Fills this instance in place rather than building a new one, so callers create the object
	 * first.
	 */
	public void initIncome(Product product, BigDecimal amount, Store storeIncome, Guid containerId) {
		operationType = MappingConst.TRANSFORMATION_DOCUMENT_INCOME.getId();
		setProduct(product, amount, containerId);
		setStore(storeIncome);
	}

	@NotNull
	public static ExternalTransformationItem toExternal(@NotNull TransformationDocumentItem item) {
		ExternalTransformationItem extDocumentItem = new ExternalTransformationItem();
		// The outgoing side never calls setStore; the source store appears only as outcome code,
		// name and department.
		extDocumentItem.operationType = MappingConst.TRANSFORMATION_DOCUMENT_OUTCOME.getId();
        extDocumentItem.setProduct(item.getProduct(), item.getAmount(), item.getContainerFromId());
		extDocumentItem.storeOutcomeCode = item.getDocument().getStoreFrom().getCode();
		extDocumentItem.storeOutcomeName = item.getDocument().getStoreFrom().getName();
		extDocumentItem.setDepatment(item.getDocument().getStoreFrom());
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
