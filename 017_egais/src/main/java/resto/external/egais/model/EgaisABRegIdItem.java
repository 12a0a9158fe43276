package resto.external.egais.model;

import org.jetbrains.annotations.Nullable;

/**
 * An item that names the form A (certificate) and form B (register record) of its product.
 */
public interface EgaisABRegIdItem {

    /**
     * Either reference may be null, so callers must check each before use.
     */
    @Nullable
    String getARegId();

    @Nullable
    String getBRegId();
}
