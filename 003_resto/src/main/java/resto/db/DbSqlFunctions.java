/*
 * Builds SQL expression text for the configured database vendor, which is read from
 * RestoCoreProperties through the service locator on every call. The arguments are inserted
 * unchanged as SQL fragments, and a vendor not listed in a switch throws IllegalStateException.
 */
package resto.db;

import resto.core.RestoCoreProperties;
import resto.core.RestoServiceLocator;

public final class DbSqlFunctions {
	private DbSqlFunctions() {}
	
	public static String stringToUUID(String expression) {
		RestoCoreProperties restoProperties = RestoServiceLocator.get(RestoCoreProperties.class);
					
		DbVendor dbVendor = restoProperties.getDbVendor();
		switch (dbVendor) {
		// Example: "t.id" becomes "t.id::uuid" on Postgres and "CONVERT(UNIQUEIDENTIFIER, t.id)"
		// on MSSQL.
		case POSTGRES: return expression + "::uuid";
		case MSSQL: return "CONVERT(UNIQUEIDENTIFIER, " + expression + ")";
		default: throw new IllegalStateException("Unknown db vendor:" + dbVendor); 
		} 	
	}
	
	public static String typeToString(String expression) {
		RestoCoreProperties restoProperties = RestoServiceLocator.get(RestoCoreProperties.class);
		DbVendor dbVendor = restoProperties.getDbVendor();
		switch (dbVendor) {
		case POSTGRES: return expression + "::VARCHAR(4096)";
		case MSSQL: return "CAST(" + expression + " AS VARCHAR(MAX))";		
		default: throw new IllegalStateException();
		} 
		
	}
	
    public static String dateAdd(String field, String augment, String expr) {
        DbVendor dbVendor = RestoServiceLocator.get(RestoCoreProperties.class).getDbVendor();
        switch (dbVendor) {
        // Postgres multiplies a one-unit interval by the amount: field "day", augment "3", expr
        // "d" gives "(d + (3) * INTERVAL '1 day')", while MSSQL gives "DATEADD(day, 3, d)".
        case POSTGRES: return String.format("(%s + (%s) * INTERVAL '1 %s')", expr, augment, field);
        case MSSQL: return String.format("DATEADD(%s, %s, %s)", field, augment, expr);
        default: throw new IllegalStateException();
        } 
    }

    public static String datePart(String expr, String partName) {
        DbVendor dbVendor = RestoServiceLocator.get(RestoCoreProperties.class).getDbVendor();
        switch (dbVendor) {
        // partName is quoted on Postgres but used as a function name on MSSQL, so it must work
        // both ways: "year" gives "DATE_PART('year', d)" or "year(d)".
        case POSTGRES: return String.format("DATE_PART('" + partName + "', %s)", expr);
        case MSSQL: return String.format("%s(%s)", partName, expr);
        default: throw new IllegalStateException();
        } 
    }
    
    public static String truncNumber(String expr) {
        DbVendor dbVendor = RestoServiceLocator.get(RestoCoreProperties.class).getDbVendor();
        switch (dbVendor) {
        case POSTGRES: return String.format("TRUNC(%s)", expr);
        // Both forms drop the fraction: TRUNC(2.7) and CAST(2.7 AS INT) both give 2.
        case MSSQL: return String.format("CAST(%s AS INT)", expr);
        default: throw new IllegalStateException();
        } 
    }    
}
