package resto.db.hibernate.type;

import resto.core.RestoCoreProperties;
import resto.db.DbVendor;

/**
 * Этот класс послужит способом установки значений присваиваемых типам в зависимость от СУБД.
 */
public class DbSpecificTypeInitializer {

    public DbSpecificTypeInitializer(RestoCoreProperties restoProperties) {
        // The vendor from configuration is pushed into static state of the type classes, so this
        // must run before those types map values.
        final DbVendor dbVendor = restoProperties.getDbVendor();
        GuidType.setDbVendor(dbVendor);
        ReferenceEntityType.setDbVendor(dbVendor);
    }

}
