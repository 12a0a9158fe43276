package resto.back.pricing;

/**
 * Where the VAT percent of a priced item comes from.
 */
public enum VatValueSource {
    /** The percent set on the item itself. */
    CUSTOM
}
