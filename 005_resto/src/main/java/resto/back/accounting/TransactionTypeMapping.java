/*
 * Maps TransactionType to a VARCHAR column by its short code. The column length comes from
 * TransactionType.MAX_ID_LENGTH.
 */
package resto.back.accounting;

import java.sql.Types;

import resto.db.hibernate.type.EnumStringMapping;

/**
 * Хранит {@link TransactionType} его кодом в колонке VARCHAR.
 */
public final class TransactionTypeMapping extends EnumStringMapping<TransactionType> {

    /**
     * Name under which this mapping is referenced as a string, for example in a type annotation.
     */
    public static final String TYPE = "resto.back.accounting.TransactionTypeMapping";

    private static final int[] TYPES = {
            Types.VARCHAR
    };

    public TransactionTypeMapping() {
        super(TransactionType.class, TransactionType.MAX_ID_LENGTH);
    }

    @Override
    public int[] sqlTypes() {
        return TYPES;
    }
}
