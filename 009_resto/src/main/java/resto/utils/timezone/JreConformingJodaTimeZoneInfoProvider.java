package resto.utils.timezone;

import java.io.IOException;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.joda.time.DateTimeZone;
import org.joda.time.tz.Provider;
import org.joda.time.tz.ZoneInfoProvider;

/**
 * Wrapper "tries" to load tzdata of version matching JRE version on best-effort basis
 * <br/>
 * This class has to be registered as Joda-time Time-zone provider factory method to actually have any effect!
 */
public class JreConformingJodaTimeZoneInfoProvider implements Provider {

    private static final Logger LOG = Logger.getLogger(JreConformingJodaTimeZoneInfoProvider.class);

    private Provider provider = null;

    private String jodaTimeTzDataVersion = "bundled"; // default value

    public JreConformingJodaTimeZoneInfoProvider(String jreTzdataVersion, String bundledTzdataVersion) {

        // First attempt to load joda-time tzdata version matching system JRE from the classpath
        try {
            if (provider == null) {
                // ZoneInfoProvider reads its ZoneInfoMap from this classpath prefix and throws if
                // it is absent, so a missing tzdata folder for this JRE version lands in the catch
                // below.
                provider = new ZoneInfoProvider("org/joda/time/tz/data/tzdata" + jreTzdataVersion);
                // Set only after the provider loaded, so the reported version always matches the
                // data in use.
                jodaTimeTzDataVersion = jreTzdataVersion;
                LOG.info(String.format("Loaded joda time tzdata %s matching JRE version", jodaTimeTzDataVersion));
            }
        } catch (Exception e) {
            // When the JRE version equals the bundled one, the failed lookup is expected and
            // logged at TRACE only; any other mismatch is a WARN.
            LOG.log(bundledTzdataVersion.equals(jreTzdataVersion) ? Level.TRACE : Level.WARN,
                    String.format("Failed to load joda-time timezone data of version %s, falling back to bundled %s", jreTzdataVersion, bundledTzdataVersion), e);
        }

        // Fall back to regular ZoneInfoProvider constructor, using default resource path (bundled joda-time tzdata)
        try {
            // Reached only when the JRE-matching load threw; provider is never null after this
            // block, or construction fails with RuntimeException.
            if (provider == null) {
                provider = new ZoneInfoProvider("org/joda/time/tz/data");
                jodaTimeTzDataVersion = bundledTzdataVersion;
            }
        } catch (IOException e) {
            throw new RuntimeException("Failed to initialize joda-time timezone data", e);
        }
    }

    @Override
    public DateTimeZone getZone(String id) {
        return provider.getZone(id);
    }

    @Override
    public Set<String> getAvailableIDs() {
        return provider.getAvailableIDs();
    }

    public String getJodaTimeTzDataVersion() {
        return jodaTimeTzDataVersion;
    }
}
