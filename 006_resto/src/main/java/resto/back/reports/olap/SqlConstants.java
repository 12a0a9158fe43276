/*
 * Supplies SQL date-arithmetic fragments that differ between MSSQL and PostgreSQL. The dialect is
 * chosen from the configured database vendor each time a supplier is read, so the service locator
 * must be ready at that call rather than at class load.
 */
package resto.back.reports.olap;

import java.util.function.Supplier;

import org.apache.commons.lang3.NotImplementedException;

import resto.RestoProperties;
import resto.core.RestoServiceLocator;
import resto.db.DbVendor;

@Deprecated
public class SqlConstants {
    /**
     * Yields the seconds from the first bound parameter to the second, that is second minus first,
     * in both dialects. Other vendors get NotImplementedException.
     */
    public static final Supplier<String> DATEDIFF_SECONDS = () -> {
        DbVendor dbVendor = RestoServiceLocator.get(RestoProperties.class)
                .getDbVendor();
        switch (dbVendor) {
            case MSSQL:
                return "(DATEDIFF(SECOND, ?, ?))";
            case POSTGRES:
                return "(-EXTRACT(EPOCH FROM ?) + EXTRACT(EPOCH FROM ?))";
            default:
                throw new NotImplementedException(String.format("DATEDIFF not implemented for %s", dbVendor));
        }
    };

    /**
     * Takes one placeholder, the date to which one day is added; vendors other than MSSQL and
     * PostgreSQL get NotImplementedException.
     */
    public static final Supplier<String> DATEADDDAY = () -> {
        DbVendor dbVendor = RestoServiceLocator.get(RestoProperties.class)
                .getDbVendor();
        switch (dbVendor) {
            case MSSQL:
                return "(DATEADD(DAY, 1, ?))";
            case POSTGRES:
                return "(? + INTERVAL '1 DAY')";
            default:
                throw new NotImplementedException(String.format("DATEADD not implemented for %s", dbVendor));
        }
    };
}
