/*
 * XmlCache that does not cache. Every get converts the entity again, blanking the password hash on
 * a deep clone for User entities, and remove does nothing.
 */
package resto.db;

import resto.utils.reflect.ReflectionUtil;

public class DummyXmlCache<T extends PersistedEntity> implements XmlCache<T> {

    private XMLConverter<?, ?> converter;

    public DummyXmlCache(XMLConverter<?, ?> converter) {
        this.converter = converter;
    }

    @Override
    public String get(T entity, Class<? extends PersistedEntity> rootClass) {
        if ("User".equals(EntityRecord.getTypeName(TypesUtil.getDataClass(entity)))) {
            T copy = XMLConverter.INSTANCE.deepClone(entity, false);
            ReflectionUtil.callMethodByReflection(copy, "setPasswordHash", "");
            return converter.getXml((Class) rootClass, copy);
        } else {
            return converter.getXml((Class) rootClass, entity);
        }
    }

    @Override
    public void remove(T entity) {
    }
}
