/*
 * Hibernate user type that stores EgaisShopIncomingType as a single VARCHAR column of up to
 * MAX_LENGTH characters. The entity field refers to it by the TYPE class-name string.
 */
package resto.external.egais.model.shop;

import java.sql.Types;

import resto.db.hibernate.type.EnumStringMapping;

public final class EgaisShopIncomingTypeMapping extends EnumStringMapping<EgaisShopIncomingType> {
    /**
     * Also checked by the EgaisShopIncomingType constructor, so changing it changes which ids are
     * accepted.
     */
    public static final int MAX_LENGTH = 40;

    public static final String TYPE = "resto.external.egais.model.shop.EgaisShopIncomingTypeMapping";

    private static final int[] TYPES = new int[] { Types.VARCHAR };

    public EgaisShopIncomingTypeMapping() {
        super(EgaisShopIncomingType.class, MAX_LENGTH);
    }

    @Override
    public int[] sqlTypes() {
        return TYPES;
    }
}
