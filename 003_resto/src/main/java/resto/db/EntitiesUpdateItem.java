/*
 * Carries one entity change: an id, a type name, and either serialized XML, a wrapped persisted
 * entity or a deleted flag. Factories build items from ids and XML, from deletion records, from
 * raw persisted entities, or from live cached entities written under the "r" tag. A User's
 * password hash can be blanked on a deep copy before writing. readEntity turns the XML back into
 * an entity, deserializing over a clone of a cached instance when one exists. Otherwise it
 * deserializes a fresh object.
 */
package resto.db;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.IdentityHashMap;

import javax.persistence.Transient;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.hibernate.SessionFactory;
import org.hibernate.metadata.ClassMetadata;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.xml.sax.InputSource;

import resto.RestoException;
import resto.core.RestoServiceLocator;
import resto.db.deleted.DeletedEntityInfo;
import resto.db.hibernate.HibernateConfiguration;
import resto.db.metadata.ClassResolver;
import resto.rpc.ServiceMethodCallStatistic;
import resto.utils.Exceptions;
import resto.utils.reflect.ReflectionUtil;
import resto.xml.XmlInputStreamFactory;
import resto.xml.XmlOutputStreamFactory;

@DataClass
public class EntitiesUpdateItem {
	public static final EntitiesCutoffStrategy CACHED_ENTITY_STRATEGY = EntitiesCutoffStrategies
			.getByValueCachedEntityStrategy();

	protected EntitiesUpdateItem() {
		this.id = null;
		this.type = null;
		this.deleted = false;
	}

	private EntitiesUpdateItem(Guid id, String type, String xml, @Nullable PersistedEntity entity, boolean deleted) {
		// A live item needs something to read. For example, newRawItem with a null entity and
		// deleted false fails here, while a deleted item may have neither XML nor entity.
		if(!deleted && xml == null && entity == null) {
			throw Exceptions.illegalArgument("XML or entity must be specified for not deleted entity %s[%s]", type, id);
		}

		this.id = id;
		this.type = type;
		this.xml = xml;
		this.r = XmlCachedByValue.nullSafeWrap(entity);
		this.deleted = deleted;
	}

	public static EntitiesUpdateItem newItemNotNullXml(Guid id, String type,
			String xml, boolean deleted) {
		return new EntitiesUpdateItem(id, type, xml, null, deleted);
	}

	public static EntitiesUpdateItem newItem(Guid id, String type, String xml,
			boolean deleted) {
		// Unlike newItemNotNullXml, any XML passed for a deleted item is dropped, so the item
		// holds null XML.
		return new EntitiesUpdateItem(id, type, deleted ? null : xml, null, deleted);
	}

	public static EntitiesUpdateItem newDeletedItem(Guid id, String type) {
		return new EntitiesUpdateItem(id, type, null, null, true);
	}

	public static EntitiesUpdateItem newDeletedItem(DeletedEntityInfo entityInfo) {
		// The type name comes from resolving the recorded entity type through ClassResolver.
		return newDeletedItem(entityInfo.getDeletedEntityId(),
				RestoServiceLocator.get(ClassResolver.class).getName(entityInfo.getEntityType()));
	}

	public static EntitiesUpdateItem newLiveItemWithUserPasswordHash(CachedEntity e) {
		return newLiveItem(e.getId(), EntityRecord.getTypeName(TypesUtil.getDataClass(e)),
				getXml(e, false));
	}

	public static EntitiesUpdateItem newLiveItemWithoutUserPasswordHash(CachedEntity e) {
		return newLiveItem(e.getId(), EntityRecord.getTypeName(TypesUtil.getDataClass(e)),
				getXml(e, true));
	}

	private static EntitiesUpdateItem newLiveItem(Guid id, String type,
			@NotNull String xml) {
		return new EntitiesUpdateItem(id, type, xml, null, false);
	}

	public static EntitiesUpdateItem newRawItem(Guid id, String type, PersistedEntity entity, boolean deleted) {
		return new EntitiesUpdateItem(id, type, null, entity, deleted);
	}

	public static EntitiesUpdateItem newRawItem(Guid id, PersistedEntity entity, boolean deleted) {
		String type = EntityRecord.getTypeName(TypesUtil.getDataClass(entity));
		return newRawItem(id, type, entity, deleted);
	}

	public Guid getId() {
		return id;
	}

	public String getType() {
		return type;
	}

	public String getXml() {
		return xml;
	}

	public void setXml(String xml) {
		this.xml = xml;
		// Replacing the XML always marks the item as upgraded.
		this.xmlUpgraded = true;
	}

	@Nullable
	public PersistedEntity getEntity() {
		return (r == null ? null : r.value());
	}

	public void setEntity(PersistedEntity entity) {
		this.r = XmlCachedByValue.nullSafeWrap(entity);
	}

	public void setXmlUpgraded(boolean xmlUpgraded) {
		this.xmlUpgraded = xmlUpgraded;
	}

	public boolean isXmlUpgraded() {
		return xmlUpgraded;
	}

	public boolean isDeleted() {
		return deleted;
	}

	private final Guid id;

	private final String type;

	private String xml;

	private final boolean deleted;

	@Nullable
	private XmlCachedByValue<PersistedEntity> r;

	/**
	 * The annotation and keyword keep this flag out of JPA persistence and Java serialization.
	 */
	@Transient
	private transient boolean xmlUpgraded = false;

	public static String getXml(CachedEntity e, boolean withoutPasswordHash) {
		try {
			// Only entities whose type name is User are copied. The hash is blanked on the deep
			// clone by reflection, so the caller's entity keeps its value.
			if (("User".equals(EntityRecord.getTypeName(TypesUtil.getDataClass(e)))) && withoutPasswordHash) {
				CachedEntity copy = XMLConverter.INSTANCE.deepClone(e, false);
				ReflectionUtil.callMethodByReflection(copy, "setPasswordHash", new Object[] { "" });
				e = copy;
			}
			StringWriter w = new StringWriter();
			XMLStreamWriter xmlWriter = XmlOutputStreamFactory.createWriter(w);
			// Each call uses a fresh InternalEntitiesCache together with the by-value cutoff
			// strategy.
			XMLConverter.INSTANCE.writeWithTag(CachedEntity.class, xmlWriter, e, "r", new InternalEntitiesCache(),
					CACHED_ENTITY_STRATEGY);
			// The document is ended and the writer closed before the StringWriter is read, so all
			// written output is in the returned string.
			xmlWriter.writeEndDocument();
			xmlWriter.close();
			return w.toString();
		} catch (XMLStreamException e1) {
			throw RestoException.rethrow(e1);
		}
	}

	public <T extends CachedEntity> T readEntity(
			UpdatableConversionContext context, Class<T> cls, EntitiesCutoffStrategy cutoffStrategy) {
		EntityManager em = RestoServiceLocator.get(EntityManager.class);
		SessionFactory sf = RestoServiceLocator.get(HibernateConfiguration.class).getSessionFactory();
		ClassMetadata clsMeta = sf.getClassMetadata(cls);

		T entityFromCache = null;
		// Only Hibernate-mapped classes or PersistedEntity subtypes are looked up in the entity
		// manager. Other classes always take the fresh-deserialization branch.
		if ((clsMeta != null) || PersistedEntity.class.isAssignableFrom(cls)) {
			entityFromCache = em.get(cls, getId());
		}

		final T entity;
		if (entityFromCache != null) {
			CompoundConverter<T> compoundConverter = XMLConverter.INSTANCE.getCompoundConverter(cls);
			IdentityHashMap<Object, Object> clonedObjs = new IdentityHashMap<>();
			// The clone, not the cached instance, is overwritten, so the entity manager's copy is
			// left unchanged. clonedObjs records each object created by the clone.
			entity = compoundConverter.deepClone(entityFromCache, clonedObjs,
					UpdatableConversionContext.newInstance(em), cutoffStrategy, false, false);

			HashMap<Guid, Entity> childEntities = new HashMap<>();
			// Cloned entities are indexed by id and handed to deserialize, so it can reuse them
			// for child entities.
			for (Object o : clonedObjs.values()) {
				if (o instanceof Entity) {
					Entity childEntity = (Entity) o;
					childEntities.put(childEntity.getId(), childEntity);
				}
			}
			// Only the deserialize step is timed, and the nanosecond difference is logged.
			long timeStart = System.nanoTime();
			compoundConverter.deserialize(XmlInputStreamFactory.createReader(getXml()), entity, childEntities, context, cutoffStrategy);
			long timeFinish = System.nanoTime();
			ServiceMethodCallStatistic.logDeserializationTime(timeFinish - timeStart);
		} else {
			InputSource inputSource = new InputSource(new StringReader(getXml()));
			Object obj = XMLConverter.INSTANCE.deserialize(cls, inputSource, new HashMap(), context, cutoffStrategy);
			entity = cls.cast(obj);
		}
		return entity;
	}

	@NotNull
	public Class<? extends CachedEntity> getEntityClass() {
		Class<?> itemType = RestoServiceLocator.get(ClassResolver.class).forName(getType());
		//noinspection ConstantConditions
		return itemType.asSubclass(CachedEntity.class);
	}

	@Nullable
	public Class<? extends CachedEntity> tryGetEntityClass() {
		// Returns null when the type name resolves to no class; asSubclass still throws if the
		// class is not a CachedEntity.
		Class<?> itemType = RestoServiceLocator.get(ClassResolver.class).forNameNonStrict(getType());
		return (itemType != null ? itemType.asSubclass(CachedEntity.class) : null);
	}

	public String formatFull(int index1) {
		return deleted ? String.format("%s: deleted", formatHeader(index1)) :
				String.format("%s: %s", formatHeader(index1), xml);
	}

	/**
	 * For example, type Order, index 3 and null XML give a suffix of ",h=00000000,i=3"; otherwise
	 * h is the XML string's hashCode in eight hex digits.
	 */
	public String formatHeader(int index1) {
		// deleted items carry no xml
		return String.format("%s@%s,h=%08x,i=%d", type, id, xml == null ? 0 : xml.hashCode(), index1);
	}

	@Override
	public String toString() {
		return deleted ? String.format("%s@%s: deleted", type, id) :
				String.format("%s@%s: %s", type, id, xml);
	}

}
