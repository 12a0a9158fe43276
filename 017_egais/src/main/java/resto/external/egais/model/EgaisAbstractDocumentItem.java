/*
 * Persistent base for line items of EGAIS documents. It adds a required EgaisProductInfo to the
 * number and internal product that AbstractExternalDocumentItem already takes. The table index on
 * document_id supports fetching all items of one document.
 */
package resto.external.egais.model;

import javax.persistence.MappedSuperclass;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.Product;
import resto.db.Guid;
import resto.db.TableIndex;
import resto.db.TableIndexes;
import resto.external.AbstractExternalDocumentItem;

@MappedSuperclass
@AccessType("field")
@TableIndexes({
                      @TableIndex(columnNames = {"document_id"})
              })
public abstract class EgaisAbstractDocumentItem extends AbstractExternalDocumentItem {
    protected EgaisAbstractDocumentItem() {}

    // productInfo is required while internalProduct may be null, so an item can exist before it is
    // matched to a store product.
    protected EgaisAbstractDocumentItem(Guid id, int num, @org.jetbrains.annotations.NotNull EgaisProductInfo productInfo, @Nullable Product internalProduct) {
        super(id, num, internalProduct);
        this.productInfo = productInfo;
    }

    // The product info is persisted as one serialized column via XMLSerializableType; its
    // parameters identify this class and field.
    @NotNull
    @Type(
            type = "resto.db.hibernate.type.XMLSerializableType",
            parameters = {
                    @Parameter(name = "className", value = "EgaisAbstractDocumentItem"),
                    @Parameter(name = "fieldName", value = "productInfo")
            }
    )
    @org.jetbrains.annotations.NotNull
    private EgaisProductInfo productInfo;

    @org.jetbrains.annotations.NotNull
    public EgaisProductInfo getProductInfo() {
        return productInfo;
    }

    // Replaces the whole product info object; the stored column is written from whatever object
    // this field holds.
    public void setProductInfo(@org.jetbrains.annotations.NotNull EgaisProductInfo productInfo) {
        this.productInfo = productInfo;
    }
}
