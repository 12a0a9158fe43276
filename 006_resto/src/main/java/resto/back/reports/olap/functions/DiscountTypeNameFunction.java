/*
 * Gives the name of the discount's type, or an empty string when there is no discount.
 */
package resto.back.reports.olap.functions;

import java.util.function.Function;

import org.jetbrains.annotations.Nullable;

import resto.front.order.discount.ItemSaleEventDiscount;

/**
 * Возвращает имя типа скидки или пустую строку, если скидки нет.
 */
public class DiscountTypeNameFunction implements Function<ItemSaleEventDiscount, Comparable> {
    /**
     * The interface declares Comparable as the result type; narrowing it to String here is legal
     * because String implements Comparable.
     */
    @Override
    public String apply(@Nullable ItemSaleEventDiscount itemSaleEventDiscount) {
        return itemSaleEventDiscount == null ? "" : itemSaleEventDiscount.getDiscountType().getName();
    }
}
