package resto.back.store;

import java.math.BigDecimal;

import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;
import resto.db.DefaultBool;
import resto.db.DefaultNull;

/**
 * Store balance level of a product set for one store. A level that is not assigned means that
 * the product's default level applies to the store; an assigned null means no level at all.
 */
@DataClassEntityField
public class StoreLevelValue {

    /**
     * Keeps an unassigned level apart from an assigned null. The no-argument constructor leaves it
     * false.
     */
    @DefaultBool(false)
    private boolean valueAssigned;

    @DefaultNull
    @Nullable
    private BigDecimal value;

    @ConstructorWithoutArgs(publicInSharp = true)
    public StoreLevelValue() {
    }

    public StoreLevelValue(@Nullable BigDecimal value) {
        // Any value counts as assigned here, null included.
        this.valueAssigned = true;
        this.value = value;
    }

    public boolean isValueAssigned() {
        return valueAssigned;
    }

    @Nullable
    public BigDecimal getValue() {
        return value;
    }
}
