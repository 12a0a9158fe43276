/*
 * Shared base for the items of sale documents. It adds two integer codes, an operation type and a
 * write-off type, plus optional links to a target dish and to a dish the product was sold with.
 */
package resto.transfer.documents;

import org.jetbrains.annotations.Nullable;

import resto.db.DataClass;
import resto.db.DefaultNull;

@DataClass
public class ExternalSaleBaseItem extends ExternalProductDocumentItem {

    /**
     * Both codes default to 0. ExternalSaleDocumentItem sets them from MappingConst ids.
     */
    private int operationType;

    private int writeoffType;

    /**
     * The dish links are null unless set.
     */
    @DefaultNull
    private ExternalProductItem targetDish;

    @DefaultNull
    private ExternalProductItem soldWithDish;


    public void setTargetDish(ExternalProductItem targetDish) {
        this.targetDish = targetDish;
    }

    @Nullable
    public ExternalProductItem getSoldWithDish() {
        return soldWithDish;
    }

    public void setSoldWithDish(ExternalProductItem soldWithDish) {
        this.soldWithDish = soldWithDish;
    }

    @Nullable
    public ExternalProductItem getTargetDish() {
        return targetDish;
    }

    public int getWriteoffType() {
        return writeoffType;
    }

    public void setWriteoffType(int writeoffType) {
        this.writeoffType = writeoffType;
    }

    public int getOperationType() {
        return operationType;
    }

    public void setOperationType(int operationType) {
        this.operationType = operationType;
    }
}
