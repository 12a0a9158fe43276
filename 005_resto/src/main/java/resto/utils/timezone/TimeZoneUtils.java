package resto.utils.timezone;

import java.io.IOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.DateTimeException;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.time.zone.ZoneRulesProvider;
import java.util.List;
import java.util.TimeZone;
import java.util.jar.Manifest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTimeZone;

import resto.RestoException;
import resto.core.BaseSystemEnvironment;
import resto.delivery.terminal.DeliveryTerminal;
import resto.delivery.terminal.DeliveryTerminalTimeZoneCheckInfo;
import resto.delivery.terminal.DeliveryTerminalTimeZoneInfo;
import resto.utils.log4j.RestoLogger;

/**
 * Keeps the time zone rules of joda-time in line with the JRE's and the JRE's default zone in line
 * with the operating system's: dates written with rules that differ from the JRE's or the OS's end
 * up shifted in the database.
 */
public class TimeZoneUtils {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * A tzdata version, e.g. "2024a"; builds add suffixes ("2024agtz").
     */
    private static final Pattern TZDATA_VERSION = Pattern.compile("^(\\d{4}[a-z]+?)(gtz)?$");

    /**
     * Manifest attribute of the joda-time jar that names its bundled tzdata.
     */
    private static final String JODA_TZDATA_ATTRIBUTE = "Time-Zone-Database-Version";

    /**
     * Volatile because assertTzDataVersionMatches reads it without the lock that
     * installCustomTzProvider holds while setting it.
     */
    @Nullable
    private static volatile JreConformingJodaTimeZoneInfoProvider provider;

    private TimeZoneUtils() {
    }

    /**
     * Makes joda-time use the tzdata of the JRE's version when it is on the class path, its bundled
     * tzdata otherwise.
     */
    public static synchronized void installCustomTzProvider() {
        // Installs only once; later calls keep the first provider.
        if (provider != null) {
            return;
        }
        final JreConformingJodaTimeZoneInfoProvider newProvider = new JreConformingJodaTimeZoneInfoProvider(getJreTzDataVersion(), getJodaBundledTzDataVersion());
        // Joda-time gets the provider before the field is set, so a non-null field always means
        // joda-time already uses it.
        DateTimeZone.setProvider(newProvider);
        provider = newProvider;
    }

    /**
     * Fails when joda-time uses other tzdata than the JRE.
     */
    public static void assertTzDataVersionMatches(@NotNull BaseSystemEnvironment environment) {
        final JreConformingJodaTimeZoneInfoProvider currentProvider = provider;
        // Without the custom provider, joda-time uses its bundled tzdata, so that is the version
        // to compare.
        final String jodaVersion = currentProvider == null ? getJodaBundledTzDataVersion() : currentProvider.getJodaTimeTzDataVersion();
        final String jreVersion = getJreTzDataVersion();
        // Build suffixes are dropped: "2024agtz" and "2024a" both give "2024a". A version the
        // pattern does not match, such as "unknown", is compared as it is and so fails the check.
        if (!normalizeVersion(jreVersion).equals(normalizeVersion(jodaVersion))) {
            throw RestoException.format("Time zone data of the JRE (%s) and of joda-time (%s) differ. Put joda-time tzdata %s on the class path "
                            + "(org/joda/time/tz/data/tzdata%s) or run on a JRE with tzdata %s; only if dates of all used time zones are known to agree, "
                            + "set timezone-checks-enabled=false in %s/config/resto.properties",
                    jreVersion, jodaVersion, jreVersion, jreVersion, jodaVersion, environment.getRestoServerHome());
        }
        LOG.info.format("Time zone data of the JRE and of joda-time match: %s", jreVersion);
    }

    /**
     * Fails when the JRE's default time zone has other rules than the zone the operating system is
     * set to. The OS zone is taken from TZ, /etc/timezone or the /etc/localtime link; when none
     * names it, the check is skipped.
     */
    public static void assertSystemTimeZoneMappedCorrectly(@NotNull BaseSystemEnvironment environment) {
        final String osZoneId = getOsTimeZoneId();
        final TimeZone jreZone = TimeZone.getDefault();
        if (osZoneId == null) {
            LOG.warn.format("Cannot determine the time zone of the operating system; the JRE uses %s", jreZone.getID());
            return;
        }
        final TimeZone osZone = TimeZone.getTimeZone(osZoneId);
        // getTimeZone returns GMT for an id it does not know, so the id comparison catches an OS
        // zone the JRE lacks. hasSameRules compares offsets and daylight rules, so an alias with
        // the same rules passes.
        if (!osZone.getID().equals(osZoneId) || !osZone.hasSameRules(jreZone)) {
            throw RestoException.format("The JRE time zone %s (user.timezone=%s) differs from the operating system time zone %s. "
                            + "To run servers in different time zones on one host, set timezone-checks-os-enabled=false and user.timezone",
                    jreZone.getID(), environment.getProperty("user.timezone"), osZoneId);
        }
        LOG.info.format("Time zone of the JRE %s matches the operating system time zone %s", jreZone.getID(), osZoneId);
    }

    /**
     * Whether the JRE knows the time zone of the delivery terminal as the terminal does: the local
     * times of the zone for the instants the terminal checked are the ones its clock showed. Null
     * when they are (or the terminal reported no time zone), else what differs.
     */
    @Nullable
    public static String checkDeliveryTerminalTimeZoneMatchesJava(@NotNull DeliveryTerminal deliveryTerminal) {
        final DeliveryTerminalTimeZoneInfo timeZoneInfo = deliveryTerminal.getTimeZoneInfo();
        if (timeZoneInfo == null) {
            return null;
        }
        final ZoneId zone;
        try {
            // A null id becomes "null", which ZoneId.of rejects, so it is reported as an unknown
            // zone.
            zone = ZoneId.of(String.valueOf(timeZoneInfo.getTzId()));
        } catch (DateTimeException e) {
            final String result = String.format("Time zone %s (%s) of %s is not known to the server.",
                    timeZoneInfo.getTzId(), timeZoneInfo.getWindowsId(), deliveryTerminal);
            LOG.warn(result);
            return result;
        }
        // The current and the future instant are both checked; the first difference is returned.
        for (DeliveryTerminalTimeZoneCheckInfo check : new DeliveryTerminalTimeZoneCheckInfo[]{timeZoneInfo.getCurrent(), timeZoneInfo.getFuture()}) {
            // Truncated to seconds on both sides so a fraction in the terminal's string does not
            // count as a difference.
            final LocalDateTime serverLocal = LocalDateTime.ofInstant(Instant.ofEpochMilli(check.getUtc()), zone).truncatedTo(ChronoUnit.SECONDS);
            LocalDateTime terminalLocal;
            try {
                terminalLocal = LocalDateTime.parse(check.getLocal()).truncatedTo(ChronoUnit.SECONDS);
            } catch (DateTimeParseException e) {
                // A local time that cannot be parsed never equals the server's, so it is reported
                // as a difference.
                terminalLocal = null;
            }
            if (!serverLocal.equals(terminalLocal)) {
                final String result = String.format("Time zone %s of %s differs: at %s UTC the terminal's clock shows %s, the server's rules give %s.",
                        zone.getId(), deliveryTerminal, Instant.ofEpochMilli(check.getUtc()), check.getLocal(), serverLocal);
                LOG.warn(result);
                return result;
            }
        }
        return null;
    }

    @NotNull
    private static String getJreTzDataVersion() {
        // The versions come as a sorted map; the last key is the newest tzdata the JRE loaded.
        return ZoneRulesProvider.getVersions("UTC").lastKey();
    }

    @NotNull
    private static String getJodaBundledTzDataVersion() {
        // Only a jar connection has a manifest; classes loaded from a directory, or a jar without
        // the attribute, give "unknown".
        final URL classUrl = DateTimeZone.class.getResource(DateTimeZone.class.getSimpleName() + ".class");
        try {
            final URLConnection connection = classUrl == null ? null : classUrl.openConnection();
            if (connection instanceof JarURLConnection) {
                final Manifest manifest = ((JarURLConnection) connection).getManifest();
                final String version = manifest == null ? null : manifest.getMainAttributes().getValue(JODA_TZDATA_ATTRIBUTE);
                if (version != null) {
                    return version;
                }
            }
        } catch (IOException e) {
            LOG.warn.format(e, "Cannot read the tzdata version of joda-time");
        }
        return "unknown";
    }

    @NotNull
    private static String normalizeVersion(@NotNull String version) {
        final Matcher matcher = TZDATA_VERSION.matcher(version);
        return matcher.matches() ? matcher.group(1) : version;
    }

    @Nullable
    private static String getOsTimeZoneId() {
        final String tz = System.getenv("TZ");
        if (tz != null && !tz.isEmpty()) {
            // POSIX allows a leading colon: ":Europe/Berlin" gives "Europe/Berlin".
            return tz.startsWith(":") ? tz.substring(1) : tz;
        }
        try {
            final Path timezoneFile = Paths.get("/etc/timezone");
            if (Files.isReadable(timezoneFile)) {
                final List<String> lines = Files.readAllLines(timezoneFile, StandardCharsets.UTF_8);
                // Only the first line counts; an empty or blank one falls through to
                // /etc/localtime.
                if (!lines.isEmpty() && !lines.get(0).trim().isEmpty()) {
                    return lines.get(0).trim();
                }
            }
            final Path localtime = Paths.get("/etc/localtime");
            if (Files.isSymbolicLink(localtime)) {
                final String target = Files.readSymbolicLink(localtime).toString();
                // E.g. "/usr/share/zoneinfo/Europe/Berlin" gives "Europe/Berlin". A copied file
                // rather than a link gives null.
                final int index = target.indexOf("zoneinfo/");
                if (index >= 0) {
                    return target.substring(index + "zoneinfo/".length());
                }
            }
        } catch (IOException e) {
            // Both files are read in one try, so a failure on /etc/timezone skips /etc/localtime
            // as well.
            LOG.warn.format(e, "Cannot read the time zone of the operating system");
        }
        return null;
    }
}
