/*
 * Maps EgaisShopWriteoffType to a single VARCHAR column through EnumStringMapping, with MAX_LENGTH
 * as the column width that the enum constructor also checks its ids against.
 */
package resto.external.egais.model.shop;

import java.sql.Types;

import resto.db.hibernate.type.EnumStringMapping;

public final class EgaisShopWriteoffTypeMapping extends EnumStringMapping<EgaisShopWriteoffType> {
    public EgaisShopWriteoffTypeMapping() {
        super(EgaisShopWriteoffType.class, MAX_LENGTH);
    }

    public static final int MAX_LENGTH = 40;

    private static final int[] TYPES = {
            Types.VARCHAR
    };

    @Override
    public int[] sqlTypes() {
        return TYPES;
    }

    /**
     * Equals this class's fully qualified name.
     */
    public static final String TYPE = "resto.external.egais.model.shop.EgaisShopWriteoffTypeMapping";
}
