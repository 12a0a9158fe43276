/*
 * Line item of a shop incoming; it inherits its data from the base item and only supplies the
 * source B reg id required by EgaisSourceBRegIdItem.
 */
package resto.external.egais.model.shop;

import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.external.egais.model.EgaisAbstractDocumentItem;
import resto.external.egais.model.EgaisSourceBRegIdItem;

@Entity
@AccessType("field")
public class EgaisShopIncomingItem extends EgaisAbstractDocumentItem implements EgaisSourceBRegIdItem {
    @ConstructorWithoutArgs(publicInSharp = true)
    protected EgaisShopIncomingItem() {
    }

    @Override
    public @Nullable String getSourceBRegId() {
        // Always null, so repeal items built from these lines carry no source reg id.
        return null;
    }
}
