/*
 * Builds Hibernate settings at most once per distinct property set while a built Settings is still
 * referenced, and hands later callers with equal properties the same object. Each newly built
 * Settings has its statement logger swapped for a SqlStatementStacktraceLogger made from the
 * logger Hibernate created.
 */
package resto.db.hibernate;

import com.google.common.collect.MapMaker;

import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.apache.log4j.Logger;
import org.hibernate.cfg.Settings;
import org.hibernate.cfg.SettingsFactory;

import resto.utils.reflect.ReflectionUtil;

/**
 * Caches built settings by their properties, so that equal configurations share one c3p0 pool,
 * and installs {@link SqlStatementStacktraceLogger} as the SQL statement logger.
 */
public class RestoHibernateSettingsFactory extends SettingsFactory {

    private static final Logger LOG = Logger.getLogger(RestoHibernateSettingsFactory.class);

    /**
     * Static, so it is shared by every factory instance; values are weak, so once no caller holds
     * a Settings its entry can vanish and the next build creates a new pool.
     */
    private static Map<String, Settings> cachedSettings = new MapMaker().weakValues().makeMap();

    @Override
    public Settings buildSettings(Properties props) {
        // Copying into a TreeMap sorts entries by key, so equal properties added in any order give
        // the same key string.
        final String hash = new TreeMap<>(props).toString();
        Settings settings = cachedSettings.get(hash);
        if (settings == null) {
            // Only the hash of the key is logged, which is short, but two different configurations
            // could print the same code.
            LOG.info(String.format("Creating new c3p0 pool: %08x", hash.hashCode()));
            settings = super.buildSettings(props);
            ReflectionUtil.setFieldByReflection(settings, "sqlStatementLogger", new SqlStatementStacktraceLogger(settings.getSqlStatementLogger()));
            // If another thread cached settings for this key first, its entry is kept, yet this
            // call still returns its own newly built settings.
            cachedSettings.putIfAbsent(hash, settings);
        } else {
            LOG.info(String.format("Using already existing c3p0 pool: %08x", hash.hashCode()));
        }
        return settings;
    }
}
