/*
 * Holds JDBC settings for the user and master databases, taken from RestoCoreProperties and fixed
 * at construction, and opens connections with them. When the default locale's case conversion is
 * not English-compatible, the URLs and property sets are replaced by DbVendor's locale-safe
 * variants. Each connection opened here is initialized with a language and a statement timeout.
 * Monitoring connections use a property set that adds login and socket timeouts. Connection
 * failures are rethrown as RestoException carrying the masked URL, with the resolved host address
 * attached as a suppressed exception.
 */
package resto.db.mssql;

import com.google.common.base.MoreObjects;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLTimeoutException;
import java.util.Locale;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;

import resto.RestoException;
import resto.core.RestoCoreProperties;
import resto.core.RestoServiceLocator;
import resto.db.DBUtil;
import resto.db.DbVendor;
import resto.localization.RestoLocale;

public class SQLServerConnectionProperties {
    private final RestoCoreProperties restoProperties;
    private final DbVendor dbVendor;
    private final String userConnectionUrl;
    private final String masterConnectionUrl;
    private final Properties defaultProperties;
    /**
     * Property set for monitoring connections. It uses defaultProperties as its defaults and adds
     * only the timeout keys.
     */
    private final Properties withMonitoringTimeout;

    private SQLServerConnectionProperties(RestoCoreProperties restoProperties,
                                          DbVendor dbVendor,
                                          String userConnectionUrl,
                                          String masterConnectionUrl,
                                          int monitoringTimeoutSec) {
        this.restoProperties = restoProperties;
        this.dbVendor = dbVendor;
        // The locale is checked once here. When it is incompatible, the converted URLs are what
        // get stored, so the getters and getUserDbName also see the converted form.
        boolean caseCompatible = RestoLocale.isCaseConversionEnglishCompatible(Locale.getDefault());
        if (caseCompatible) {
            this.userConnectionUrl = userConnectionUrl;
            this.masterConnectionUrl = masterConnectionUrl;
        } else {
            this.userConnectionUrl = dbVendor.getLocaleSafeUrl(userConnectionUrl);
            this.masterConnectionUrl = dbVendor.getLocaleSafeUrl(masterConnectionUrl);
        }

        Properties newDefaultProperties = new Properties();
        defaultProperties = caseCompatible ? newDefaultProperties : dbVendor.getLocaleSafeProperties(newDefaultProperties);

        // Lookups fall back to defaultProperties, and setProperty changes only this new object.
        // With a timeout of 5, loginTimeout and socketTimeout become "5", and connectTimeout is
        // also set to "5" for POSTGRES.
        Properties newWithMonitoringTimeout = new Properties(defaultProperties);
        newWithMonitoringTimeout.setProperty("loginTimeout", String.valueOf(monitoringTimeoutSec));
        newWithMonitoringTimeout.setProperty("socketTimeout", String.valueOf(monitoringTimeoutSec));
        if (dbVendor == DbVendor.POSTGRES) {
            newWithMonitoringTimeout.setProperty("connectTimeout", String.valueOf(monitoringTimeoutSec));
        }
        if (caseCompatible) {
            withMonitoringTimeout = newWithMonitoringTimeout;
        } else {
            withMonitoringTimeout = dbVendor.getLocaleSafeProperties(newWithMonitoringTimeout);
        }

        try {
            // The driver class is loaded so that DriverManager can find it. If it is missing, the
            // constructor fails with a RuntimeException.
            Class.forName(dbVendor.getDriverClass().getName());
        } catch (ClassNotFoundException ex) {
            throw new RuntimeException(ex);
        }
    }

    public static SQLServerConnectionProperties getInstance(RestoCoreProperties restoProperties) {
        return new SQLServerConnectionProperties(
                restoProperties,
                restoProperties.getDbVendor(),
                restoProperties.getDbUserConnectionUrl(),
                restoProperties.getDbMasterConnectionUrl(),
                restoProperties.getDbMonitoringQueryTimeoutSec());
    }

    /**
     * Like the other overload, this builds a new instance on every call.
     */
    public static SQLServerConnectionProperties getInstance() {
        return getInstance(RestoServiceLocator.get(RestoCoreProperties.class));
    }

    @NotNull
    public Connection createUserConnection() {
        return createConnection(userConnectionUrl, defaultProperties);
    }

    @NotNull
    public Connection createMasterConnection() {
        // Declared outside the try so that a connection already opened can be closed when
        // setAutoCommit fails, before the error is rethrown.
        Connection connMaster = null;
        try {
            connMaster = createConnection(masterConnectionUrl, defaultProperties);
            connMaster.setAutoCommit(true);
            return connMaster;
        } catch (Exception ex) {
            DBUtil.close(connMaster);
            throw RestoException.rethrow(ex);
        }
    }

    @NotNull
    public Connection createUserMonitoringConnection() throws SQLTimeoutException {
        return createConnection(userConnectionUrl, withMonitoringTimeout);
    }

    private Connection createConnection(String connectionURL, Properties properties) {
        // The locale is checked again only to say in the error message whether the URL was used as
        // given or case-converted.
        boolean caseCompatible = RestoLocale.isCaseConversionEnglishCompatible(Locale.getDefault());
        try {
            Connection connection = DriverManager.getConnection(connectionURL, properties);
            initConnection(connection);
            return connection;

        } catch (SQLException ex) {
            // The message shows the URL as returned by DbVendor.getMaskedUrl rather than
            // connectionURL itself.
            RestoException exception = RestoException.wrap(ex).format(
                    "Cannot create JDBC connection. Url (%s): %s",
                    caseCompatible ? "original" : String.format("case converted to work around locale '%s'", Locale.getDefault()),
                    DbVendor.getMaskedUrl(connectionURL));
            addResolvedIpSuppressedException(exception, connectionURL);
            throw exception;
        }
    }

    /**
     * Sets the language first and then the statement timeout. Every connection created here passes
     * through this method before it is returned.
     */
    public void initConnection(Connection connection) {
        SqlServerHelper.changeLanguage(connection, restoProperties);
        SqlServerHelper.setStatementTimeout(connection, restoProperties);
    }

    public void addResolvedIpSuppressedException(@NotNull Throwable throwable, @NotNull String connectionURL) {
        // Nothing is added when the failure's cause chain already contains an
        // UnknownHostException.
        if (RestoException.hasCauseOfType(throwable, UnknownHostException.class)) { return; }
        try {
            String host = dbVendor.getHost(connectionURL);
            // Host "." is skipped without a lookup.
            if (".".equals(host)) { return; }
            InetAddress ip = InetAddress.getByName(host);
            throwable.addSuppressed(RestoException.format("Failed to connect to %s", ip));
        } catch (UnknownHostException | RuntimeException ignored) {
            throwable.addSuppressed(RestoException.wrap(ignored).format("Failed to resolve address we failed to connect"));
        }
    }

    public DbVendor getDbVendor() {
        return dbVendor;
    }

    /**
     * The name is parsed from the stored user URL, which may be the case-converted form.
     */
    public String getUserDbName() {
        return dbVendor.getDbName(userConnectionUrl);
    }

    public String getUserConnectionUrl() {
        return userConnectionUrl;
    }

    public String getMasterConnectionUrl() {
        return masterConnectionUrl;
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("dbVendor", dbVendor)
                .add("userConnectionUrl", userConnectionUrl)
                .toString();
    }
}
