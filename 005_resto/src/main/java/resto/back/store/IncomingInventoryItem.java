/*
 * Maps one inventory line and links it back to the inventory it belongs to.
 */
package resto.back.store;

import javax.persistence.Entity;
import javax.persistence.ManyToOne;

import org.hibernate.annotations.AccessType;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;

/**
 * A line of an inventory (table IncomingInventoryItem).
 */
@Entity
@AccessType("field")
public class IncomingInventoryItem extends AbstractIncomingInventoryItem {

    /**
     * Owning side of the link that IncomingInventory.items names through mappedBy "inventory".
     */
    @ManyToOne
    @Nullable
    private IncomingInventory inventory;

    @ConstructorWithoutArgs(publicInSharp = true)
    public IncomingInventoryItem() {
    }

    @Nullable
    public IncomingInventory getInventory() {
        return inventory;
    }
}
