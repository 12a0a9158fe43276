/*
 * Base of document lines that carry a product and an amount. It passes the id and line number to
 * DocumentItem and leaves the product and the amount for subclasses to supply.
 */
package resto.back.store;

import java.math.BigDecimal;

import javax.persistence.MappedSuperclass;

import org.hibernate.annotations.AccessType;

import resto.back.documents.DocumentItem;
import resto.db.Guid;

/**
 * Строка документа с количеством товара.
 */
@MappedSuperclass
@AccessType("field")
public abstract class AbstractProductDocumentItem extends DocumentItem implements ProductDocumentItem {

    protected AbstractProductDocumentItem() {
    }

    protected AbstractProductDocumentItem(Guid id, int num) {
        super(id, num);
    }

    @org.jetbrains.annotations.NotNull
    public abstract Product getProduct();

    /** Количество товара. */
    public abstract BigDecimal getAmount();
}
