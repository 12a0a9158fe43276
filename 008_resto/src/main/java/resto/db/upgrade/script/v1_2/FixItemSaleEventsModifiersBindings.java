/*
 * Before entities load, rebinds item sale events whose soldWithItem points into another order to
 * an event from their own order and cooking place, skipping modifier dishes. Modifier ids are
 * collected first from Product entity records. Then one update runs, and the count of updated rows
 * is logged.
 */
package resto.db.upgrade.script.v1_2;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.criterion.MatchMode;
import org.jetbrains.annotations.NotNull;

import resto.db.EntityRecord;
import resto.db.Guid;
import resto.db.QueryBuilder;
import resto.db.hibernate.HibernateUtil;
import resto.db.upgrade.OldUpgradeScript;

public class FixItemSaleEventsModifiersBindings extends OldUpgradeScript {

    @Override
    public void beforeLoadEntites() throws Exception {
        log().info("Updating soldWithDish and soldWithItem in ItemSaleEvent");

        List<Guid> modifiers = HibernateUtil.fetchAll(EntityRecord.class, HibernateUtil.and(EntityRecord.TYPE.isEqualTo("Product"),
                EntityRecord.XML.like("<type>MODIFIER</type>", MatchMode.ANYWHERE)), EntityRecord.ID.typedValue());

        log().info("Found " + modifiers.size() + " modifiers");

        // With no modifiers, a fresh Guid is added to a copy of the list, so both not-in lists
        // bound below hold an id that matches no dish.
        if(modifiers.isEmpty()) {
            modifiers = new ArrayList<>(modifiers);
            modifiers.add(Guid.next());
        }

        // The same modifier list fills both placeholders. Rows with a null soldWithItem compare as
        // unknown in the where clause and are not updated.
        int res = executeUpdate(new QueryBuilder(
                "update ItemSaleEvent set soldWithDish = (select top 1 dishInfo from ItemSaleEvent e where ItemSaleEvent.cookingPlace=e.cookingPlace and ItemSaleEvent.orderId=e.orderId and e.dishInfo not in ?),\n" +
                        "soldWithItem = (select top 1 id from ItemSaleEvent e where ItemSaleEvent.cookingPlace=e.cookingPlace and ItemSaleEvent.orderId=e.orderId and e.dishInfo not in ?)" +
                        "where ItemSaleEvent.orderId <> (select e.orderId from ItemSaleEvent e where e.id=ItemSaleEvent.soldWithItem)",
                modifiers, modifiers));

        log().info("Updated " + res + " ItemSaleEvent's");
    }

    @Override
    @NotNull
    public String getId() {
        return "FixItemSaleEventsModifiersBindings";
    }
}
