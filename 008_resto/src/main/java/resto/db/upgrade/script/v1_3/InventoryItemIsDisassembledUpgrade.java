/*
 * Marks which incoming inventory items are disassembled. Before entities load, SQL normalises
 * recalculation numbers and clears every isdisassembled flag. After loading, each
 * IncomingInventory is fetched in turn inside one Hibernate session, its items are flagged, and it
 * is then saved, flushed and evicted. Within an inventory, the items of each disassembled product
 * are grouped by recalculation number and sorted by num. The first item whose count matches the
 * product's disassembled amount is flagged.
 */
package resto.db.upgrade.script.v1_3;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import resto.back.store.AbstractIncomingInventoryItem;
import resto.back.store.IncomingInventory;
import resto.back.store.IncomingInventoryItem;
import resto.back.store.Product;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.QueryBuilder;
import resto.db.hibernate.HibernateSession;
import resto.db.hibernate.HibernateUtil;
import resto.db.hibernate.RestrictionUtils;
import resto.db.upgrade.OldUpgradeScript;
import resto.utils.DecimalUtils;
import resto.utils.Pair;

public class InventoryItemIsDisassembledUpgrade extends OldUpgradeScript {
    @Override
    public void beforeLoadEntites() throws Exception{
        // Null recalculation numbers become 0 first, so the equality test in the next statement
        // can match them; in SQL a null equals nothing.
        executeUpdate(new QueryBuilder("UPDATE IncomingInventoryItem SET recalculationnumber = ? WHERE recalculationnumber IS NULL", 0));
        // items recalculated after a disassembled (status 2) item of the same product move to the next recalculation number
        executeUpdate(new QueryBuilder("UPDATE IncomingInventoryItem SET recalculationnumber = recalculationnumber+1 " +
                " FROM IncomingInventoryItem AS item1 WHERE status <> 2 AND exists " +
                "  (SELECT 1 FROM IncomingInventoryItem AS item2 WHERE item2.inventory_id = item1.inventory_id " +
                "  AND item2.product = item1.product AND item2.recalculationnumber=item1.recalculationnumber " +
                "  AND item2.status = 2)"));
        // Every flag is cleared, so afterLoadEntites recomputes all flags from scratch.
        executeUpdate(new QueryBuilder("UPDATE IncomingInventoryItem SET isdisassembled = ?", 0));
    }

    @Override
    public void afterLoadEntites(){
        HibernateSession.exec(() -> {
            List<Guid> inventoryIds = HibernateUtil.fetchAllIds(IncomingInventory.class, RestrictionUtils.TRUE_CRITERION);
            EntityManager entityManager = RestoServiceLocator.get(EntityManager.class);

            for (Guid inventoryId : inventoryIds) {
                IncomingInventory inventory = HibernateUtil.fetchByIdStrict(IncomingInventory.class, inventoryId);
                upgradeInventory(inventory);
                // Inventories the EntityManager already knows are merged through it; the others
                // are saved directly on the Hibernate session.
                if (entityManager.get(IncomingInventory.class, inventory.getId()) != null) {
                    entityManager.mergeSaveOrUpdate(inventory);
                } else {
                    HibernateSession.get().saveOrUpdate(inventory);
                }
                // Flushing and then evicting writes each inventory out and drops it from the
                // session, so the session does not keep every inventory loaded at once.
                HibernateSession.flush();
                HibernateSession.get().evict(inventory);
            }
        });
    }

    @NotNull
    @Override
    public String getId() {
        return "InventoryItemIsDisassembledUpgrade";
    }

    private static void upgradeInventory(IncomingInventory inventory) {
        // Maps each disassembled product to its amount; when the map is empty, the inventory is
        // left unchanged.
        Map<Product, BigDecimal> disassembledProducts = inventory.getDisassembledProducts();

        if (disassembledProducts.isEmpty()){
            return;
        }

        // Keyed by (product, recalculation number); items of products not in the map are never
        // grouped.
        Map<Pair<Product, Integer>, List<IncomingInventoryItem>> recalculationGroups =
                new HashMap<Pair<Product, Integer>, List<IncomingInventoryItem>>();

        for (IncomingInventoryItem item : inventory.getItems()){
            if (disassembledProducts.containsKey(item.getProduct())) {
                Pair<Product, Integer> productRecalcPair = Pair.create(item.getProduct(), item.getRecalculationNumber());
                if (!recalculationGroups.containsKey(productRecalcPair)) {
                    recalculationGroups.put(productRecalcPair, new ArrayList<IncomingInventoryItem>());
                }
                recalculationGroups.get(productRecalcPair).add(item);
            }
        }
        IncomingInventoryItemComparator itemsComparator = new IncomingInventoryItemComparator();
        for (List<IncomingInventoryItem> incomingInventoryItemGroups : recalculationGroups.values()){
             Collections.sort(incomingInventoryItemGroups, itemsComparator);
             for (AbstractIncomingInventoryItem inventoryItem : incomingInventoryItemGroups){
                 // The break means at most one item per group is flagged, and a group with no
                 // match gets no flag. For example, with nums 1, 2, 3 holding counts 5, 2, 2 and
                 // an amount of 2, only num 2 is flagged.
                 if (DecimalUtils.areEqual(inventoryItem.getCount(), disassembledProducts.get(inventoryItem.getProduct()), 3)){
                     inventoryItem.setDisassembled(true);
                     break;
                 }
             }
        }
    }

    /**
     * Orders items by ascending num, so the earliest item in a group is tested first.
     */
    private static class IncomingInventoryItemComparator implements Comparator<AbstractIncomingInventoryItem> {
        @Override
        public int compare(AbstractIncomingInventoryItem item1, AbstractIncomingInventoryItem item2) {
            return new Integer(item1.getNum()).compareTo(item2.getNum());
        }
    }
}
