package resto.back.store;

import javax.persistence.MappedSuperclass;

import org.hibernate.annotations.AccessType;
import org.jetbrains.annotations.Nullable;

import resto.chain.production.ProductContainerKey;
import resto.db.Guid;

/**
 * Строка документа с количеством товара, которое может быть задано в фасовке товара.
 */
@MappedSuperclass
@AccessType("field")
public abstract class AbstractProductWithUnitDocumentItem extends AbstractProductDocumentItem {

    protected AbstractProductWithUnitDocumentItem() {
    }

    /**
     * Id and line number are passed up to DocumentItem unchanged.
     */
    protected AbstractProductWithUnitDocumentItem(Guid id, int num) {
        super(id, num);
    }

    /** Id фасовки товара; null или пустой id - основная единица товара. */
    @Nullable
    public abstract Guid getContainerId();

    /** Товар и фасовка строки: ключ, по которому строки сопоставляются со строками заказа. */
    @org.jetbrains.annotations.NotNull
    public ProductContainerKey getProductContainerKey() {
        // Builds a new key on each call from the current product and container id; a null
        // container id goes into the key as is.
        return new ProductContainerKey(getProduct(), getContainerId());
    }
}
