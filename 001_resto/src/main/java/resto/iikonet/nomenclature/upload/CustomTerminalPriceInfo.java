/*
 * Immutable price of a product on one terminal, optionally tied to a price category, with the
 * project's Guid values converted to plain UUIDs when it is built.
 */
package resto.iikonet.nomenclature.upload;

import java.math.BigDecimal;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.Guid;

public class CustomTerminalPriceInfo {
    @NotNull
    private final UUID terminalId;
    @NotNull
    private final BigDecimal price;
    @Nullable
    private final UUID priceCategory;

    public CustomTerminalPriceInfo(@NotNull Guid terminalId, @NotNull BigDecimal price, @Nullable Guid categoryId) {
        // Conversion happens once here, so the getters hand out UUIDs; a null terminalId fails
        // with a NullPointerException.
        this.terminalId = terminalId.toUUID();
        this.price = price;
        // A missing category stays null instead of being converted.
        this.priceCategory = categoryId == null ? null : categoryId.toUUID();
    }

    @NotNull
    public UUID getTerminalId() {
        return this.terminalId;
    }

    @NotNull
    public BigDecimal getPrice() {
        return this.price;
    }

    @Nullable
    public UUID getPriceCategory() {
        return this.priceCategory;
    }
}
