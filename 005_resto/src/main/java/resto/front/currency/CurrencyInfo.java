package resto.front.currency;

import org.jetbrains.annotations.NotNull;

/**
 * A currency as its ISO 4217 code: the corporation's currency or a currency of payments.
 */
public interface CurrencyInfo {

    /**
     * Both Currency and CurrencyEntity implement this, so callers can take either.
     */
    @NotNull
    String getIsoName();
}
