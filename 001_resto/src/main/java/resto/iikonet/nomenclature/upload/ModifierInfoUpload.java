/*
 * Mutable settings for one modifier attached to an uploaded product. The modifier's UUID is fixed
 * at construction, while the amount limits, the default amount and the two flags are filled in
 * afterwards through setters.
 */
package resto.iikonet.nomenclature.upload;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

public class ModifierInfoUpload {
    @NotNull
    private final UUID modifierId;
    /**
     * Amounts start at 0 and the flags at false until they are set; no setter compares min,
     * default and max, so a caller can store, for example, min 3 with max 1.
     */
    private int minAmount;
    private int maxAmount;
    private int defaultAmount;
    /**
     * Only the flag is stored here; nothing in this class compares any amount with defaultAmount.
     */
    private boolean hideIfDefaultAmount;
    private boolean required;

    public ModifierInfoUpload(@NotNull UUID modifierId) {
        this.modifierId = modifierId;
    }

    @NotNull
    public UUID getModifierId() {
        return this.modifierId;
    }

    public int getMinAmount() {
        return this.minAmount;
    }

    public void setMinAmount(int minAmount) {
        this.minAmount = minAmount;
    }

    public int getMaxAmount() {
        return this.maxAmount;
    }

    public void setMaxAmount(int maxAmount) {
        this.maxAmount = maxAmount;
    }

    public int getDefaultAmount() {
        return this.defaultAmount;
    }

    public void setDefaultAmount(int defaultAmount) {
        this.defaultAmount = defaultAmount;
    }

    public boolean isHideIfDefaultAmount() {
        return this.hideIfDefaultAmount;
    }

    public void setHideIfDefaultAmount(boolean hideIfDefaultAmount) {
        this.hideIfDefaultAmount = hideIfDefaultAmount;
    }

    public boolean isRequired() {
        return this.required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }
}
