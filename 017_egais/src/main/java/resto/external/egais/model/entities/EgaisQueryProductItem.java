/*
 * One line of a product information query, holding only its id, its line number and the product
 * info passed to the base item, with null as the last argument.
 */
package resto.external.egais.model.entities;

import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;

import resto.db.Guid;
import resto.external.egais.model.EgaisAbstractDocumentItem;
import resto.external.egais.model.EgaisProductInfo;

/**
 * Позиция запроса информации об алкогольной продукции.
 */
@Entity
@AccessType("field")
public class EgaisQueryProductItem extends EgaisAbstractDocumentItem {

    /**
     * Used only by Hibernate, which fills the inherited fields from the row.
     */
    protected EgaisQueryProductItem() {
    }

    public EgaisQueryProductItem(Guid id, int num, EgaisProductInfo egaisProductInfo) {
        super(id, num, egaisProductInfo, null);
    }
}
