/*
 * Holds one product together with its default, free-of-charge, minimum and maximum amounts and a
 * restrictions flag. Every value is written only by the constructor and read back through getters,
 * because the class has no setters.
 */
package resto.frontDelivery.products;

import org.jetbrains.annotations.NotNull;

import resto.back.store.Product;

public class ChildChoiceBinding {

    @NotNull
    private Product product;
    private int defaultAmount;
    private int freeOfChargeAmount;
    private int minimumAmount;
    private int maximumAmount;
    private boolean isNotContainOwnRestrictions;

    /**
     * Stores each argument as given and enforces no ordering between the four amounts, so the
     * caller must pass consistent values. The product is marked non-null.
     */
    public ChildChoiceBinding(@NotNull Product product, int defaultAmount, int freeOfChargeAmount, int minimumAmount, int maximumAmount,
                              boolean isNotContainOwnRestrictions) {
        this.product = product;
        this.defaultAmount = defaultAmount;
        this.freeOfChargeAmount = freeOfChargeAmount;
        this.minimumAmount = minimumAmount;
        this.maximumAmount = maximumAmount;
        this.isNotContainOwnRestrictions = isNotContainOwnRestrictions;
    }

    @NotNull
    public Product getProduct() {
        return product;
    }

    public int getDefaultAmount() {
        return defaultAmount;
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

    public boolean isNotContainOwnRestrictions() {
        return isNotContainOwnRestrictions;
    }
}
