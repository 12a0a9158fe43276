/*
 * Holds one markup percentage, which cannot be changed once the object is built.
 */
package resto.back.store;

import java.math.BigDecimal;

import org.hibernate.validator.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;
import resto.db.DefaultNumber;

/**
 * Price markup of a product (or a product group) set for one department.
 */
@DataClassEntityField
public class ProductMarkupSettings {

    /**
     * Zero both as the field value and as the stored default, so settings made by the no-arg
     * constructor mean no markup.
     */
    @NotNull
    @DefaultNumber(0)
    @org.jetbrains.annotations.NotNull
    private BigDecimal markupPercent = BigDecimal.ZERO;

    @ConstructorWithoutArgs
    protected ProductMarkupSettings() {
    }

    /**
     * Keeps the given percent unchecked, so a negative value is stored as well.
     */
    public ProductMarkupSettings(@org.jetbrains.annotations.NotNull BigDecimal markupPercent) {
        this.markupPercent = markupPercent;
    }

    @org.jetbrains.annotations.NotNull
    public BigDecimal getMarkupPercent() {
        return markupPercent;
    }
}
