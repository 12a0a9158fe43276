/*
 * Snapshot of one delivery order item or modifier: id, amount, product, optional group and size,
 * and for items a list of modifier snapshots. equals decides whether two snapshots describe the
 * same dish. They must have the same product, a matching size when this one has a size, and the
 * same modifiers by product and amount. A product that sells from balance never matches another
 * object. hashCode uses only the product id.
 */
package resto.delivery.services.history;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.List;

import org.hibernate.annotations.Type;
import org.jetbrains.annotations.NotNull;

import resto.back.store.Product;
import resto.back.store.ProductGroup;
import resto.back.store.ProductSize;
import resto.caller.Arg;
import resto.db.DataClass;
import resto.db.Guid;
import resto.delivery.order.DeliveryOrderItem;
import resto.delivery.order.DeliveryOrderItemModifier;

/**
 * Предпочитаемое блюдо клиента, в котором хранятся данные по элементу заказа доставки.
 */
@DataClass
public class PreferredDishesItem {

    @NotNull
    private final Guid id;

    @NotNull
    private final BigDecimal amount;

    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    @NotNull
    private final Product product;

    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    private final ProductGroup productGroup;

    @Type(type = "resto.db.hibernate.type.ReferenceEntityType")
    private final ProductSize productSize;

    @NotNull
    private final List<PreferredDishesItem> modifiers;

    /**
     * Gives a fresh Guid, a zero amount, a null product, group and size, and an empty modifier
     * list.
     */
    protected PreferredDishesItem() {
        this.modifiers = Lists.newArrayList();
        this.id = Guid.next();
        this.amount = BigDecimal.ZERO;
        this.product = null;
        this.productGroup = null;
        this.productSize = null;
    }

    public PreferredDishesItem(@Arg("item") @NotNull final DeliveryOrderItem item) {
        modifiers = Lists.newArrayList();
        this.id = item.getId();
        this.amount = item.getAmount();
        this.product = item.getProduct();

        // Each modifier becomes a child snapshot through the modifier constructor, which leaves
        // its own modifier list empty, so nesting stops one level deep.
        for (DeliveryOrderItemModifier modifierOrigin : item.getModifiers()) {
            modifiers.add(new PreferredDishesItem(modifierOrigin));
        }

        // Item snapshots carry no group; only snapshots built from a modifier take one, from
        // getModifierGroup.
        this.productGroup = null;
        this.productSize = item.getSize();
    }

    public PreferredDishesItem(@Arg("item") @NotNull final DeliveryOrderItemModifier item) {
        modifiers = Lists.newArrayList();
        this.id = item.getId();
        this.amount = item.getAmount();
        this.product = item.getProduct();
        this.productGroup = item.getModifierGroup();
        this.productSize = item.getSize();
    }

    @NotNull
    public BigDecimal getAmount() {
        return amount;
    }

    @NotNull
    public Product getProduct() {
        return product;
    }

    @NotNull
    public ProductGroup getProductGroup() {
        // Returns null for snapshots built from a DeliveryOrderItem or by the no-arg constructor,
        // despite the @NotNull marker.
        return productGroup;
    }

    @NotNull
    public List<PreferredDishesItem> getModifiers() {
        return modifiers;
    }

    @NotNull
    public Guid getId() {
        return id;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if ((obj == null) || (obj.getClass() != this.getClass())) {
            return false;
        }
        PreferredDishesItem dishParameter = (PreferredDishesItem) obj;

        //Не анализируем позиции с готовыми блюдами
        if (this.product.isUseBalanceForSell()) {
            // Such a product makes this object unequal to everything except itself, which the
            // identity check above still catches.
            return false;
        }

        if (!this.product.equals(dishParameter.getProduct())) {
            return false;
        }

        // Size counts only when this object has one. Example: if this size is null and the other's
        // is L, the check passes; if this size is L and the other's is null, it fails.
        if (productSize != null) {
            if (dishParameter.productSize == null) {
                return false;
            }

            if (!productSize.equals(dishParameter.productSize)) {
                return false;
            }
        }

        // Equal counts plus the containment loop below do not demand a one-to-one match. Example:
        // this has modifiers [A×1, A×1] and the other has [A×1, B×2]; both counts are 2 and each A
        // is found, so the result is true.
        if (modifiers.size() != dishParameter.getModifiers().size()) {
            return false;
        }

        for (PreferredDishesItem modifier : modifiers) {
            if (!containModifier(dishParameter, modifier)) {
                return false;
            }
        }

        return true;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Depends on the product id alone, so snapshots that differ in size or modifiers still
        // share a hash.
        hash = 31 * hash + this.product.getId().hashCode();
        return hash;
    }

    /**
     * Scans the other object's modifiers for one with an equal product and a numerically equal
     * amount; compareTo treats 1.0 and 1.00 as equal, unlike BigDecimal.equals. The size and group
     * of a modifier are not compared.
     */
    private boolean containModifier(final PreferredDishesItem dishParameter,
                                    final PreferredDishesItem modifier) {
        boolean isFound = false;
        for (PreferredDishesItem modifierInResult : dishParameter.getModifiers()) {
            if (modifier.getProduct().equals(modifierInResult.getProduct())
                    && (modifier.getAmount().compareTo(modifierInResult.getAmount()) == 0)) {
                isFound = true;
                break;
            }
        }
        if (isFound) {
            return true;
        }
        return false;
    }


}
