package resto.back.pricing;

import resto.db.DataClass;

/**
 * Where the VAT percent of a priced item comes from.
 */
@DataClass
public enum VatValueSource {
    /** The percent set on the item itself. */
    CUSTOM
}
