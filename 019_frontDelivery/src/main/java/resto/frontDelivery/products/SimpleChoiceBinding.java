/*
 * Holds one product together with its default, free-of-charge, minimum and maximum amounts and a
 * splittable flag. All of them are set once by the constructor and read back only through getters.
 */
package resto.frontDelivery.products;

import org.jetbrains.annotations.NotNull;

import resto.back.store.Product;

public class SimpleChoiceBinding {
    @NotNull
    private Product product;
    private int defaultAmount;
    private int freeOfChargeAmount;
    private int minimumAmount;
    private int maximumAmount;
    private boolean isSplittable;

    /**
     * Keeps every argument unchanged. No range check ties minimum, default and maximum together
     * here, so keeping them consistent is up to whoever builds the binding.
     */
    public SimpleChoiceBinding(@NotNull Product product, int defaultAmount, int freeOfChargeAmount, int minimumAmount, int maximumAmount,
                               boolean isSplittable) {
        this.product = product;
        this.defaultAmount = defaultAmount;
        this.freeOfChargeAmount = freeOfChargeAmount;
        this.minimumAmount = minimumAmount;
        this.maximumAmount = maximumAmount;
        this.isSplittable = isSplittable;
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

    public boolean isSplittable() {
        return isSplittable;
    }
}
