/*
 * Loads, once per report, every discount whose item sale event is among the rows the report's
 * criteria select, and indexes them by item sale event id. Callers check isDiscountsLoaded and
 * call loadDiscounts before reading getDiscounts, which stays null until then.
 */
package resto.back.reports.olap.custom.discounts;

import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;

import java.util.HashMap;
import java.util.List;

import org.hibernate.criterion.DetachedCriteria;
import org.jetbrains.annotations.Nullable;

import resto.back.reports.olap.engine.ReportBuilder;
import resto.db.Entity;
import resto.db.Guid;
import resto.db.hibernate.HibernateSession;
import resto.front.order.discount.ItemSaleEventDiscount;

class ItemSaleEventDiscountLoader {

    @Nullable
    private Multimap<Guid, ItemSaleEventDiscount> discountsByIse;

    public void loadDiscounts(ReportBuilder reportBuilder) {
        // Projects only the ids of the report's rows, so the discount query filters with a single
        // IN subquery rather than by loading the rows.
        DetachedCriteria subCriteria = reportBuilder.buildDetachedCriteria()
                .setProjection(Entity.ID.value());

        List<ItemSaleEventDiscount> allDiscounts =
                HibernateSession.get().createCriteria(ItemSaleEventDiscount.class)
                        .add(ItemSaleEventDiscount.ISE.isIn(subCriteria))
                        .list();
        // A null list becomes an empty multimap, so isDiscountsLoaded turns true and lookups
        // return empty collections; otherwise Multimaps.index groups discounts by their event id.
        discountsByIse = allDiscounts == null ? Multimaps.forMap(new HashMap<>()) : Multimaps.index(allDiscounts, discount -> discount.getItemSaleEventId());
    }

    public boolean isDiscountsLoaded() {
        return discountsByIse != null;
    }

    @Nullable
    public Multimap<Guid, ItemSaleEventDiscount> getDiscounts() {
        return discountsByIse;
    }
}
