package resto.db;

import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.utils.Pair;

/**
 * Поставщик СУБД: JDBC-драйвер и разбор строки подключения.
 */
public enum DbVendor {

    /**
     * jdbc:sqlserver://host[\instance][:port][;key=value]...
     */
    MSSQL("com.microsoft.sqlserver.jdbc.SQLServerDriver") {
        @Override
        @NotNull
        public String getLocaleSafeUrl(@NotNull String url) {
            // Property names are matched by the driver without regard to case, so they are passed
            // already lower-cased by English rules and the driver's own conversion in the default
            // locale has no upper-case letters left to change.
            String[] parts = url.split(";", -1);
            // parts[0] is everything before the first ';' and is kept unchanged. The -1 limit
            // keeps trailing empty parts, so "a;b=1;" is rebuilt as "a;b=1;" with its last ';'.
            StringBuilder sb = new StringBuilder(parts[0]);
            for (int i = 1; i < parts.length; i++) {
                sb.append(';');
                String part = parts[i];
                int eq = part.indexOf('=');
                // A part with no '=' is copied as is, including the empty part between ";;".
                if (eq < 0) {
                    sb.append(part);
                } else {
                    // Only the name before the first '=' is lowered. The value keeps its case and
                    // any further '=', so "User=Sa" becomes "user=Sa".
                    sb.append(part.substring(0, eq).toLowerCase(Locale.ENGLISH)).append(part.substring(eq));
                }
            }
            return sb.toString();
        }

        @Override
        @NotNull
        public Properties getLocaleSafeProperties(@NotNull Properties properties) {
            // stringPropertyNames includes the defaults, so a chained Properties is flattened.
            Properties result = new Properties();
            // Names that differ only in case collapse into one key. Which value is kept then
            // depends on the set's iteration order.
            for (String name : properties.stringPropertyNames()) {
                result.setProperty(name.toLowerCase(Locale.ENGLISH), properties.getProperty(name));
            }
            return result;
        }

        @Override
        @Nullable
        public String getHost(@NotNull String url) {
            String server = getAfterPrefix(url);
            int end = server.indexOf(';');
            if (end >= 0) {
                server = server.substring(0, end);
            }
            if (server.isEmpty()) {
                server = getUrlProperty(url, "serverName");
                if (server == null) {
                    return null;
                }
            }
            // "host\instance:port" gives "host"
            int instance = server.indexOf('\\');
            if (instance >= 0) {
                server = server.substring(0, instance);
            }
            int port = server.indexOf(':');
            if (port >= 0) {
                server = server.substring(0, port);
            }
            return server;
        }

        @Override
        @Nullable
        public String getDbName(@NotNull String url) {
            // When both properties are given, databaseName wins over database.
            String name = getUrlProperty(url, "databaseName");
            return name != null ? name : getUrlProperty(url, "database");
        }

        @Nullable
        private String getUrlProperty(@NotNull String url, @NotNull String key) {
            // Parts start at 1, so the host part is never read as a property. eq > 0 skips a part
            // with an empty name. Names are compared trimmed and ignoring case, and the first
            // match wins. "databaseName=" gives "", not null.
            String[] parts = url.split(";");
            for (int i = 1; i < parts.length; i++) {
                int eq = parts[i].indexOf('=');
                if (eq > 0 && parts[i].substring(0, eq).trim().equalsIgnoreCase(key)) {
                    return parts[i].substring(eq + 1).trim();
                }
            }
            return null;
        }

        @Override
        @NotNull
        public Pair<String, Exception> getQueryString(@NotNull Statement statement) {
            // The driver gives no access to the statement text, so its own description is used.
            return Pair.create(statement.toString(), null);
        }
    },

    /**
     * jdbc:postgresql://host[:port][,host2[:port]]/database[?key=value[&amp;key=value]...]
     */
    POSTGRES("org.postgresql.Driver") {
        @Override
        @NotNull
        public String getLocaleSafeUrl(@NotNull String url) {
            // Parameter names are case sensitive here and the driver compares them as given.
            return url;
        }

        @Override
        @NotNull
        public Properties getLocaleSafeProperties(@NotNull Properties properties) {
            return properties;
        }

        @Override
        @Nullable
        public String getHost(@NotNull String url) {
            // No "//" means the url has no host part.
            if (!url.contains("//")) {
                // "jdbc:postgresql:database" connects to the local server
                return "localhost";
            }
            String hosts = getAfterPrefix(url);
            // The host list ends at '/' before the database, or at '?' when parameters follow with
            // no database.
            int end = indexOfAny(hosts, "/?");
            if (end >= 0) {
                hosts = hosts.substring(0, end);
            }
            // only the first of several hosts is used
            int comma = hosts.indexOf(',');
            // "h1:5432,h2:5433" gives "h1:5432".
            String host = comma >= 0 ? hosts.substring(0, comma) : hosts;
            if (host.startsWith("[")) {
                // IPv6 literal: "[::1]:5432"
                int close = host.indexOf(']');
                // "[::1]:5432" gives "::1". With no ']', everything after '[' is kept.
                return close > 0 ? host.substring(1, close) : host.substring(1);
            }
            int port = host.indexOf(':');
            if (port >= 0) {
                host = host.substring(0, port);
            }
            return host.isEmpty() ? "localhost" : host;
        }

        @Override
        @Nullable
        public String getDbName(@NotNull String url) {
            String rest;
            if (url.contains("//")) {
                rest = getAfterPrefix(url);
                int slash = rest.indexOf('/');
                if (slash < 0) {
                    return null;
                }
                rest = rest.substring(slash + 1);
            } else {
                // "jdbc:postgresql:database"
                rest = url.substring(url.lastIndexOf(':') + 1);
            }
            int query = rest.indexOf('?');
            if (query >= 0) {
                rest = rest.substring(0, query);
            }
            return rest.isEmpty() ? null : rest;
        }

        @Override
        @NotNull
        public Pair<String, Exception> getQueryString(@NotNull Statement statement) {
            // Every failure still returns the statement's own text, with the error as the second
            // element. A ClassCastException from the cast is a RuntimeException and falls back the
            // same way.
            try {
                // The driver's statement prints its SQL with the bound parameters; a pooled
                // wrapper is unwrapped to reach it.
                Statement driverStatement = statement.isWrapperFor(org.postgresql.PGStatement.class)
                        ? (Statement) statement.unwrap(org.postgresql.PGStatement.class)
                        : statement;
                return Pair.create(driverStatement.toString(), null);
            } catch (SQLException | RuntimeException e) {
                return Pair.create(statement.toString(), e);
            } catch (AbstractMethodError e) {
                // A pool of the JDBC 3 era does not implement unwrapping
                return Pair.create(statement.toString(), new UnsupportedOperationException(e.toString()));
            }
        }
    };

    /**
     * Matches the value of a password given in the url, such as "password=secret".
     */
    private static final Pattern PATTERN_PASSWORD = Pattern.compile("(?i)(password\\s*=)[^;&]*");

    @NotNull
    private final String driverClassName;

    DbVendor(@NotNull String driverClassName) {
        this.driverClassName = driverClassName;
    }

    /**
     * The class is looked up by name, so a vendor whose driver is not on the class path fails
     * only when it is used.
     */
    @NotNull
    public Class<? extends Driver> getDriverClass() {
        try {
            // forName loads and initializes the class. A class that is not a Driver throws
            // ClassCastException from asSubclass, and that exception is not wrapped.
            return Class.forName(driverClassName).asSubclass(Driver.class);
        } catch (ClassNotFoundException e) {
            throw RestoException.wrap(e).format("JDBC driver of %s not found: %s", this, driverClassName);
        }
    }

    /**
     * Returns a url that the driver reads the same way whatever the default locale's case rules
     * are.
     */
    @NotNull
    public abstract String getLocaleSafeUrl(@NotNull String url);

    /**
     * Same as {@link #getLocaleSafeUrl(String)} for connection properties; the argument may be
     * returned as is.
     */
    @NotNull
    public abstract Properties getLocaleSafeProperties(@NotNull Properties properties);

    /**
     * @return the database server host named in the url, or null when the url names none
     */
    @Nullable
    public abstract String getHost(@NotNull String url);

    /**
     * @return the database named in the url, or null when the url names none
     */
    @Nullable
    public abstract String getDbName(@NotNull String url);

    /**
     * @return the text of the statement's query, and the exception that prevented reading it
     */
    @NotNull
    public abstract Pair<String, Exception> getQueryString(@NotNull Statement statement);

    @NotNull
    public Pair<String, Exception> getQueryString(@NotNull ResultSet resultSet) {
        // There are three outcomes. A failing getStatement gives (null, e). A result set with no
        // statement, as from database metadata, gives (null, null). Otherwise the vendor reads the
        // statement.
        Statement statement;
        try {
            statement = resultSet.getStatement();
        } catch (SQLException e) {
            return Pair.create(null, e);
        }
        if (statement == null) {
            return Pair.create(null, null);
        }
        return getQueryString(statement);
    }

    /**
     * Url with passwords replaced by asterisks, for messages and logs.
     */
    @Nullable
    public static String getMaskedUrl(@Nullable String url) {
        // The match is case-insensitive and not anchored, so "Password=" and names ending in
        // "password=" are masked too. "user=sa;password=abc;db=x" becomes
        // "user=sa;password=***;db=x". Only the value up to the next ';' or '&' is replaced.
        return url == null ? null : PATTERN_PASSWORD.matcher(url).replaceAll("$1***");
    }

    /**
     * "jdbc:vendor://rest" gives "rest".
     */
    @NotNull
    private static String getAfterPrefix(@NotNull String url) {
        // Only the first "//" counts. Without one, the whole url is returned.
        int start = url.indexOf("//");
        return start >= 0 ? url.substring(start + 2) : url;
    }

    /**
     * indexOfAny("h:5432/db?x", "/?") is 6. It returns -1 when no character matches.
     */
    private static int indexOfAny(@NotNull String s, @NotNull String chars) {
        for (int i = 0; i < s.length(); i++) {
            if (chars.indexOf(s.charAt(i)) >= 0) {
                return i;
            }
        }
        return -1;
    }
}
