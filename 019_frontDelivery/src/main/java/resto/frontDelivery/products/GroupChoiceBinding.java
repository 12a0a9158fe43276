package resto.frontDelivery.products;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import resto.back.store.ProductGroup;

/**
 * Holds a choice of modifiers from a product group: its children with their own limits, and the
 * amount limits and split flag of the group; values are stored as passed.
 */
public class GroupChoiceBinding {
    @NotNull
    private final ProductGroup productGroup;
    @NotNull
    private final List<ChildChoiceBinding> children;
    private final int freeOfChargeAmount;
    private final int minimumAmount;
    private final int maximumAmount;
    private final boolean isSplittable;

    /**
     * No checks are made here: the minimum is not compared with the maximum, nor the free amount
     * with either. The children list is kept by reference, not copied, so later changes to it show
     * through getChildren.
     */
    public GroupChoiceBinding(@NotNull ProductGroup productGroup, @NotNull List<ChildChoiceBinding> children, int freeOfChargeAmount,
                              int minimumAmount, int maximumAmount, boolean isSplittable) {
        this.productGroup = productGroup;
        this.children = children;
        this.freeOfChargeAmount = freeOfChargeAmount;
        this.minimumAmount = minimumAmount;
        this.maximumAmount = maximumAmount;
        this.isSplittable = isSplittable;
    }

    @NotNull
    public ProductGroup getProductGroup() {
        return productGroup;
    }

    /**
     * Returns the same list that was passed in; changing it changes this binding.
     */
    @NotNull
    public List<ChildChoiceBinding> getChildren() {
        return children;
    }

    public int getFreeOfChargeAmount() {
        return freeOfChargeAmount;
    }

    public int getMinimumAmount() {
        return minimumAmount;
    }

    public int getMaximumAmount() {
        return maximumAmount;
    }

    public boolean isSplittable() {
        return isSplittable;
    }
}
