/*
 * Checks DbVendor's handling of connection urls: taking the host and database name out of
 * PostgreSQL and SQL Server urls, masking passwords, and lower-casing SQL Server urls and
 * properties while a Turkish default locale is set.
 */
package resto.db;

import java.util.Locale;
import java.util.Properties;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Connection urls as SQLServerConnectionProperties reads them.
 */
public class DbVendorTest {

    @Test
    public void postgresHostAndDatabase() {
        // The host is the text between // and the port, and the database is the path segment
        // before '?'.
        String url = "jdbc:postgresql://127.0.0.1:5432/resto?ssl=false";
        assertEquals("127.0.0.1", DbVendor.POSTGRES.getHost(url));
        assertEquals("resto", DbVendor.POSTGRES.getDbName(url));

        // A url with no //host part falls back to localhost, and the name is whatever follows the
        // colon.
        assertEquals("localhost", DbVendor.POSTGRES.getHost("jdbc:postgresql:resto"));
        assertEquals("resto", DbVendor.POSTGRES.getDbName("jdbc:postgresql:resto"));
    }

    @Test
    public void sqlServerHostAndDatabase() {
        // Neither the instance name after the backslash nor the port is part of the host; the
        // database comes from the DatabaseName entry in the ';'-separated list.
        String url = "jdbc:sqlserver://sql1\\SQLEXPRESS:1433;DatabaseName=resto;user=sa";
        assertEquals("sql1", DbVendor.MSSQL.getHost(url));
        assertEquals("resto", DbVendor.MSSQL.getDbName(url));
    }

    @Test
    public void passwordIsMasked() {
        // Only the password value becomes ***; the key's spelling, the other parameters and the
        // '&' or ';' separators stay as they were.
        assertEquals("jdbc:postgresql://h/resto?user=a&password=***&ssl=true",
                DbVendor.getMaskedUrl("jdbc:postgresql://h/resto?user=a&password=secret&ssl=true"));
        assertEquals("jdbc:sqlserver://h;Password=***;databaseName=resto",
                DbVendor.getMaskedUrl("jdbc:sqlserver://h;Password=secret;databaseName=resto"));
    }

    /**
     * Under a Turkish default locale "I" lower-cases to a dotless i, so the names are lower-cased
     * by English rules beforehand, the properties' defaults included.
     */
    @Test
    public void sqlServerNamesAreLowerCasedByEnglishRules() {
        // The default locale is JVM-wide, so it is saved here and restored in finally so it cannot
        // leak into other tests.
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("tr", "TR"));
        try {
            // Keys are lower-cased, but the value Istanbul keeps its capital I.
            assertEquals("jdbc:sqlserver://h;integratedsecurity=true;databasename=Istanbul",
                    DbVendor.MSSQL.getLocaleSafeUrl("jdbc:sqlserver://h;IntegratedSecurity=true;DatabaseName=Istanbul"));

            // The value is set on a Properties object whose defaults layer is empty, and it is
            // read back under the lower-cased key.
            Properties properties = new Properties(new Properties());
            properties.setProperty("loginTimeout", "10");
            assertEquals("10", DbVendor.MSSQL.getLocaleSafeProperties(properties).getProperty("logintimeout"));
        } finally {
            Locale.setDefault(locale);
        }
    }
}
