/*
 * Memoizes the XML form of persisted entities in a map supplied by the caller. On a miss it
 * converts the entity through XMLConverter, and static counters shared by every instance record
 * hits and misses. get returns any string stored under an equal key without checking it again, so
 * remove is the only way to force a fresh conversion.
 */
package resto.db;

import java.text.MessageFormat;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import resto.core.RestoServiceLocator;
import resto.utils.log4j.RestoLogger;
import resto.utils.reflect.ReflectionUtil;

public class DefaultXmlCache<TEntity extends PersistedEntity> implements XmlCache<TEntity> {
    private static final RestoLogger LOG = RestoLogger.getLogger();

    private Map<TEntity, String> cache;
    private XMLConverter converter;
    private static AtomicLong cacheHits = new AtomicLong(0);
    private static AtomicLong cacheMisses = new AtomicLong(0);

    public DefaultXmlCache(Map<TEntity, String> cache, XMLConverter converter) {
        this.cache = cache;
        this.converter = converter;
    }

    @Override
    public String get(TEntity entity, Class<? extends PersistedEntity> rootClass) {
        String xml = cache.get(entity);

        if (xml == null) {
            // Entities whose type name is User are serialized from a deep clone whose password
            // hash is set to an empty string. This keeps the hash out of the XML and leaves the
            // original entity untouched.
            if ("User".equals(EntityRecord.getTypeName(TypesUtil.getDataClass(entity)))) {
                TEntity copy = XMLConverter.INSTANCE.deepClone(entity, false);
                ReflectionUtil.callMethodByReflection(copy, "setPasswordHash", "");
                xml = converter.getXml(rootClass, copy);
            } else {
                xml = converter.getXml(rootClass, entity);
            }
            // The key is the entity itself, so lookups depend on the entity's equals and hashCode.
            cache.put(entity, xml);
            cacheMisses.incrementAndGet();
        } else {
            cacheHits.incrementAndGet();
        }
        return xml;
    }

    @Override
    public void remove(TEntity entity) {
        cache.remove(entity);
    }

    public static String printCacheSuccessRate() {
        if (LOG.isDebugEnabled()) {
            long totalRequests = cacheHits.get() + cacheMisses.get();
            // The reported size comes from the XmlCacheHolder service, not from this instance's
            // map.
            XmlCacheHolder cacheHolder = RestoServiceLocator.get(XmlCacheHolder.class);
            String message = MessageFormat.format("DefaultXmlCache cache success ratio {0}% ({1} picks total), cache size {2}",
                100L * cacheHits.get() / (totalRequests == 0 ? 1L : totalRequests), totalRequests, cacheHolder.getCache().size());
            LOG.debug(message);
            return message;
        } else {
            return "";
        }
    }

    public static long getCacheHits() {
        return cacheHits.get();
    }

    public static long getCacheMisses() {
        return cacheMisses.get();
    }

}
