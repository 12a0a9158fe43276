/*
 * Converts Java values to XML text and back, and also deep-clones object graphs, prunes references
 * to entities that were never defined, and walks the entities an object refers to. Every operation
 * first picks a FieldConverter for a Type and then hands the work to it. Atomic types use a fixed
 * table of text parsers filled in the constructor. Other types get a converter that is built once
 * and cached in concurrent maps: id references for CachedEntity, enums, factory-annotated classes,
 * collections, iterators, maps, or a field-by-field CompoundConverter. Serialized trees use a root
 * element "r" and item elements "i", mark nulls with a "null" attribute and record subclasses in a
 * "cls" attribute, and deserialize reads these same markers back. The EntitiesCutoffStrategy
 * passed along each call decides whether a CachedEntity is written out in full or only as a
 * reference.
 */
package resto.db;

import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.sql.Time;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.stream.Collectors;

import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.apache.commons.codec.binary.Base64;
import org.dom4j.Document;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalTime;
import org.xml.sax.InputSource;

import resto.RestoException;
import resto.core.RestoServiceLocator;
import resto.db.metadata.ClassResolver;
import resto.utils.DateUtils;
import resto.utils.DecimalUtils;
import resto.utils.Exceptions;
import resto.utils.caching.ObjectsCacheRegistry;
import resto.utils.collect.IdentityHashSet;
import resto.utils.math.Decimal;
import resto.utils.reflect.GenericType;
import resto.utils.reflect.ReflectionUtil;
import resto.xml.XMLStreamUtils;
import resto.xml.XMLStreamWriterWrapper;
import resto.xml.XmlInputStreamFactory;
import resto.xml.XmlOutputStreamFactory;

/**
 * Класс для преобразования сущностей БД в XML
 * и обратно.
 */

public class XMLConverter<TEntity extends Entity, SId> {

  /**
   * Shared converter for CachedEntity keyed by Guid; every compound converter made by
   * createCompoundConverter is given this instance, whichever converter created it.
   */
  public static final XMLConverter<CachedEntity, Guid> INSTANCE = new XMLConverter<CachedEntity, Guid>();

  /**
   * Written with NULL_ATTR_VALUE on the element of a null value; deserialize returns null for any
   * non-empty value of this attribute, so "1" is only the marker that gets written.
   */
  public final static String NULL_ATTR = "null";

  public static final String NULL_ATTR_VALUE = "1";

  public final static String ID_ATTR = "eid";

  /**
   * Holds the ClassResolver name of the runtime class when it differs from the declared type, so
   * that reading can pick the subclass converter.
   */
  public final static String CLASSNAME_ATTR = "cls";

  /**
   * Appended after each element, and before collection items, only when the strategy asks for
   * pretty printing.
   */
  public static final String EOL = System.lineSeparator();

  /**
   * Charset used to turn base64 characters into bytes and back for byte[] values; base64 output is
   * ASCII, so the text is the same in any ASCII-compatible charset.
   */
  private static final String BASE64_ENCODING = "windows-1251";

  /**
   * The atom table is filled before initCache hands this converter to OptionalXmlCache, so atom
   * lookups work by the time the cache can use it.
   */
  protected XMLConverter() {
    setupAtomConverters();
    initCache();
  }

  /**
   * Keyed by exact class, with primitive and boxed forms registered separately; it is written only
   * from the constructor and read afterwards.
   */
  private final Map<Class, AtomConverter<TEntity, SId>> atomConverters = new HashMap<>();

  /**
   * Keyed by the full Type, so List<A> and List<B> get separate converters even though they share
   * a raw class.
   */
  private final ConcurrentMap<Type, FieldConverter<TEntity, SId>> converters = new ConcurrentHashMap<>();

  /**
   * Keyed by raw class; each converter stored here has had validate() called once, at the moment
   * it won the putIfAbsent.
   */
  private final ConcurrentMap<Class, CompoundConverter> compoundConverters = new ConcurrentHashMap<>();

  // нет финала - инициализируется лениво в getCacheRegistry
  @Nullable private volatile ObjectsCacheRegistry cacheRegistry;
  /**
   * Supplies ready-made XML for XmlCachedByValue values in writeWithTag.
   */
  private XmlCache<PersistedEntity> xmlCache;

  /**
   * For a CachedEntity subtype that the strategy wants processed recursively, this returns the
   * compound converter so all fields are written. Otherwise the type-based converter is used,
   * which for CachedEntity is CachedEntityToIdConverter, so only a reference is written. The same
   * class can therefore be serialized differently depending on the strategy.
   */
  public synchronized FieldConverter<TEntity, SId> getConverter(final Type type, final EntitiesCutoffStrategy strategy) {
    final Class rawType = getRawType(type);
    if (CachedEntity.class.isAssignableFrom(rawType) && strategy.needRecursiveProcessing(rawType))
      return getCompoundConverter(rawType);
    return getConverter(type);
  }

  private Class getRawType(final Type type) {
    return GenericType.of(type).getRawType();
  }

  /**
   * Under contention createConverter may run more than once for the same type, but putIfAbsent
   * keeps only the first stored converter, and get returns that one to every caller.
   */
  public FieldConverter<TEntity, SId> getConverter(final Type type) {
    if (!converters.containsKey(type))
      converters.putIfAbsent(type, createConverter(type));
    return converters.get(type);
  }

  public <T> CompoundConverter<? extends T> getCompoundConverterForObject(T object) {
    Class<? extends T> cls = TypesUtil.getDataClass(object);
    return getCompoundConverter(cls);
  }

  /**
   * Object has no fields from which a concrete type could be derived, so reaching here with Object
   * usually means the XML lacked a cls attribute. Only the converter that actually got stored is
   * validated; a losing duplicate from a concurrent call is discarded.
   */
  public <T> CompoundConverter getCompoundConverter(Class<T> cls) {
    if (!compoundConverters.containsKey(cls)) {
      if (Object.class.equals(cls))
        throw RestoException.format("Cannot serialize or deserialize instance of java.lang.Object. "
          + "Probably a type cannot be derived and '" + CLASSNAME_ATTR + "' attribute is missed.");
      CompoundConverter converter = createCompoundConverter(cls);
      CompoundConverter oldConverter = compoundConverters.putIfAbsent(cls, converter);
      if (oldConverter == null)
        converter.validate();
    }
    return compoundConverters.get(cls);
  }

  /**
   * Subclasses can override this to supply other compound converters; the default one is built
   * around the shared INSTANCE.
   */
  protected <T> CompoundConverter<T> createCompoundConverter(Class<T> cls) {
    return new CompoundConverter<T>(INSTANCE, cls, true);
  }

  /**
   * Registers a text parser for every atomic type. Entries that override only parse take their
   * text output from AtomParser's own write.
   */
  private void setupAtomConverters() {
    addAtomConverter(int.class, new AtomParser<Integer>() {
      @Override public Integer parse(String val) {
        return Integer.parseInt(val);
      }
    });
    addAtomConverter(Integer.class, new AtomParser<Integer>() {
      @Override public Integer parse(String val) {
        return Integer.parseInt(val);
      }
    });
    addAtomConverter(double.class, new AtomParser<Double>() {
      @Override public Double parse(String val) {
        return Double.parseDouble(val);
      }
    });
    addAtomConverter(Double.class, new AtomParser<Double>() {
      @Override public Double parse(String val) {
        return Double.parseDouble(val);
      }
    });
    addAtomConverter(long.class, new AtomParser<Long>() {
      @Override public Long parse(String val) {
        return Long.valueOf(val);
      }
    });
    addAtomConverter(Long.class, new AtomParser<Long>() {
      @Override public Long parse(String val) {
        return Long.valueOf(val);
      }
    });
    addAtomConverter(String.class, new AtomParser<String>() {
      @Override public String parse(String val) {
        return val;
      }
    });
    addAtomConverter(BigDecimal.class, new AtomParser<BigDecimal>() {
      @Override public BigDecimal parse(String val) {
        // The value is first rounded half-up to the default numeric scale and then interned
        // through the registry cache, so equal amounts can share one instance. With a scale of 2,
        // for example, "1.005" would become 1.01.
        final BigDecimal decimal = DecimalUtils.newBigDecimal(val).setScale(DecimalUtils.DEFAULT_NUMERIC_SCALE, BigDecimal.ROUND_HALF_UP);
        return getCacheRegistry().getBigDecimalsCache().get(decimal);
      }
    });
    addAtomConverter(Decimal.class, new AtomParser<Decimal>() {
      @Override public Decimal parse(String val) {
        return Decimal.valueOf(val);
      }
    });
    addAtomConverter(boolean.class, new AtomParser<Boolean>() {
      @Override public Boolean parse(String val) {
        return Boolean.valueOf(val);
      }
    });
    addAtomConverter(Boolean.class, new AtomParser<Boolean>() {
      @Override public Boolean parse(String val) {
        return Boolean.valueOf(val);
      }
    });

    // java.sql.Date, Timestamp, java.time LocalDateTime, joda DateTime and joda LocalDateTime all
    // go through this parser via epoch milliseconds, so they share one text format.
    final AtomParser<Date> dateParser = new DateParser();
    addAtomConverter(Date.class, dateParser);

    addAtomConverter(java.sql.Date.class, new AtomParser<java.sql.Date>() {
      @Override
      public java.sql.Date parse(final String val) {
        return new java.sql.Date(dateParser.parse(val).getTime());
      }

      @Override
      public String write(final java.sql.Date value) {
        return dateParser.write(value);
      }
    });
    addAtomConverter(Timestamp.class, new AtomParser<Timestamp>() {
      @Override
      public Timestamp parse(final String val) {
        return new Timestamp(dateParser.parse(val).getTime());
      }

      @Override
      public String write(final Timestamp value) {
        return dateParser.write(value);
      }
    });
    addAtomConverter(LocalDateTime.class, new AtomParser<LocalDateTime>() {
      @Override
      public LocalDateTime parse(final String val) {
        return DateUtils.toLocalDateTime(dateParser.parse(val));
      }

      @Override
      public String write(final LocalDateTime value) {
        return dateParser.write(DateUtils.toDate(value));
      }
    });
    addAtomConverter(LocalDate.class, new AtomParser<LocalDate>() {
      @Override
      public LocalDate parse(final String val) {
        // Only the text before the first "T" is parsed, so both a plain ISO date and a full
        // date-time written by dateParser are accepted; write outputs the date part only.
        final String datePart = val.split("T")[0];
        return LocalDate.parse(datePart);
      }

      @Override
      public String write(final LocalDate value) {
        return value.toString();
      }
    });
    addAtomConverter(DateTime.class, new AtomParser<DateTime>() {
      @Override
      public DateTime parse(final String val) {
        return new DateTime(dateParser.parse(val).getTime());
      }

      @Override
      public String write(final DateTime value) {
        return dateParser.write(value.toDate());
      }
    });
    addAtomConverter(org.joda.time.LocalDateTime.class, new AtomParser<org.joda.time.LocalDateTime>() {
      @Override
      public org.joda.time.LocalDateTime parse(final String val) {
        return new org.joda.time.LocalDateTime(dateParser.parse(val).getTime());
      }

      @Override
      public String write(final org.joda.time.LocalDateTime value) {
        return dateParser.write(value.toDate());
      }
    });
    addAtomConverter(org.joda.time.LocalDate.class, new AtomParser<org.joda.time.LocalDate>() {
      @Override
      public org.joda.time.LocalDate parse(final String val) {
        // Same rule as the java.time LocalDate entry: any time part after "T" is dropped before
        // parsing.
        final String datePart = val.split("T")[0];
        return new org.joda.time.LocalDate(datePart);
      }

      @Override
      public String write(final org.joda.time.LocalDate value) {
        return value.toString();
      }
    });
    addAtomConverter(Time.class, new AtomParser<Time>() {
      @Override
      public Time parse(final String val) {
        // The time of day becomes epoch milliseconds; for example, "10:30" gives 37,800,000 ms.
        // write reads those milliseconds back in UTC, which yields "10:30:00.000", so the round
        // trip does not depend on the local zone.
        return new Time(LocalTime.parse(val).getMillisOfDay());
      }

      @Override
      public String write(final Time value) {
        return new LocalTime(value.getTime(), DateTimeZone.UTC).toString();
      }
    });
    addAtomConverter(java.time.LocalTime.class, new AtomParser<java.time.LocalTime>() {
      @Override
      public java.time.LocalTime parse(final String val) {
        return java.time.LocalTime.parse(val);
      }

      @Override
      public String write(final java.time.LocalTime value) {
        return value.toString();
      }
    });
    addAtomConverter(LocalTime.class, new AtomParser<LocalTime>() {
      @Override
      public LocalTime parse(final String val) {
        return new LocalTime(val);
      }

      @Override
      public String write(final LocalTime value) {
        return value.toString();
      }
    });
    addAtomConverter(Guid.class, new AtomParser<Guid>() {
      @Override protected Guid parse(String val) {
        final Guid parsed = Guid.parseUUID(val);
        // parseUUID may return null, and then null is returned as the value; otherwise the Guid is
        // interned through the guids cache.
        return parsed == null ? null : getCacheRegistry().getGuidsCache().get(parsed);
      }

      @Override public String write(final Guid value) {
        return Guid.formatUUID(value);
      }
    });
    addAtomConverter(Class.class, new AtomParser<Class>() {
      // Both directions go through ClassResolver, so the names written by write are the ones parse
      // accepts.
      @Override Class parse(String val) {
        return RestoServiceLocator.get(ClassResolver.class).forName(val);
      }

      @Override public String write(final Class value) {
        return RestoServiceLocator.get(ClassResolver.class).getName(value);
      }
    });
    addAtomConverter(Field.class, new AtomParser<Field>() {
      @Override Field parse(String val) {
        // The expected form is "<class name>.<field>", split at the last dot; for example,
        // "a.b.C.x" gives class "a.b.C" and field "x". A value with no dot, or with only a leading
        // dot, is rejected.
        int lastDotPos = val.lastIndexOf('.');
        if (lastDotPos <= 0)
          throw Exceptions.illegalArgument("Illegal field name: %s", val);
        String className = val.substring(0, lastDotPos);
        String fieldName = val.substring(lastDotPos + 1);
        Class cls = RestoServiceLocator.get(ClassResolver.class).forName(className);
        try {
          // Only fields declared directly on that class are found, not inherited ones.
          // setAccessible lets private fields be used.
          Field field = cls.getDeclaredField(fieldName);
          field.setAccessible(true);
          return field;
        } catch (NoSuchFieldException e) {
          throw RestoException.wrap(e).format("Field not found: %s", val);
        }
      }

      @Override
      public String write(final Field value) {
        return RestoServiceLocator.get(ClassResolver.class).getName(value.getDeclaringClass()) + "." + value.getName();
      }
    });
    addAtomConverter(byte[].class, new AtomParser<byte[]>() {
      @Override
      byte[] parse(final String val) {
        try {
          // An unsupported charset is rethrown unchecked, so callers never see a checked
          // exception.
          return new Base64().decode(val.getBytes(BASE64_ENCODING));
        } catch (UnsupportedEncodingException e) {
          throw RestoException.rethrow(e);
        }
      }

      @Override
      public String write(final byte[] value) {
        try {
          return new String(new Base64().encode(value), BASE64_ENCODING);
        } catch (UnsupportedEncodingException e) {
          throw RestoException.rethrow(e);
        }
      }
    });
  }

  private void initCache() {
    // The holder comes from the service locator and is wrapped together with this converter in an
    // OptionalXmlCache.
    XmlCacheHolder<PersistedEntity, String> xmlCacheHolder =
            RestoServiceLocator.get(XmlCacheHolder.class);
    xmlCache = new OptionalXmlCache<>(xmlCacheHolder, this);
  }

  /**
   * The registry is looked up on first use rather than in the constructor; the volatile field
   * makes the stored reference visible to other threads.
   */
  @NotNull private ObjectsCacheRegistry getCacheRegistry() {
    if (cacheRegistry == null)
      cacheRegistry = RestoServiceLocator.get(ObjectsCacheRegistry.class);
    return cacheRegistry;
  }

  private <T> void addAtomConverter(Class<T> cls, AtomParser<T> parser) {
    // A later registration for the same class replaces the earlier one.
    atomConverters.put(cls, new AtomConverter<>(parser));
  }

  public FieldConverter getConverter(Field field) {
    try {
      // Any failure is rethrown with the field in the message, so a broken mapping names the
      // member that caused it.
      return getConverter(field.getGenericType());
    } catch (Exception e) {
      throw RestoException.wrap(e).format("Cannot create converter for %s", field);
    }
  }

  /**
   * The order of the checks matters. Exact atom types come first, then CachedEntity as an id
   * reference, then enums, annotated factories, Collection, Iterator and Map. After that, any
   * remaining interface and primitive float are rejected, and everything else falls through to a
   * compound converter. For example, List<String> passes the first four checks and becomes a
   * CollectionConverter with element type String.
   */
  private FieldConverter<TEntity, SId> createConverter(Type type) {
    GenericType helper = GenericType.of(type);
    Class cls = helper.getRawType();
    ParameterizedType ptype = helper.getParameterizedType();
    FieldConverter<TEntity, SId> converter = atomConverters.get(cls);
    if (converter != null)
      return converter;

    if (CachedEntity.class.isAssignableFrom(cls))
      return (FieldConverter<TEntity, SId>) new CachedEntityToIdConverter(cls);

    if (ReflectionUtil.isEnum(cls)) {
      Class<? extends Enum<?>> enumClass = cls;
      // An enum constant with a body has an anonymous subclass for which isEnum() is false, so the
      // loop climbs to the declaring enum class.
      while (!enumClass.isEnum())
        enumClass = (Class) enumClass.getSuperclass();
      return new EnumConverter(enumClass);
    }

    if (cls.isAnnotationPresent(XMLConverterFactory.class)) {
      XMLConverterFactory ann = (XMLConverterFactory)cls.getAnnotation(XMLConverterFactory.class);
      try {
        // A new factory is created through its no-argument constructor for each type it handles,
        // and it receives this converter and the full generic type.
        return ((FieldConverterFactory)ann.value().newInstance()).createConverter(this, type);
      } catch (Exception e) {
        throw new RuntimeException("Cannot create custom converter for " + cls, e);
      }
    }

    if (Collection.class.isAssignableFrom(cls)) {
      Type elemType = ReflectionUtil.elemType(ptype);
      Class collCls = ReflectionUtil.normalizeClass(cls);
      return new CollectionConverter(this, elemType, collCls);
    }

    if (Iterator.class.isAssignableFrom(cls)) {
      Type elemType = ReflectionUtil.elemType(ptype);
      return new IteratorConverter(this, elemType);
    }

    if (Map.class.isAssignableFrom(cls)) {
      Type keyType;
      Type valueType;
      // A raw Map, or one without type arguments, gets Object keys and values, so each entry must
      // carry a cls attribute to be read back. A map type with another number of arguments, such
      // as one, is rejected.
      if (ptype == null) {
        keyType = Object.class;
        valueType = Object.class;
      } else {
        Type[] args = ptype.getActualTypeArguments();
        if (args.length == 0) {
          keyType = Object.class;
          valueType = Object.class;
        } else if (args.length != 2) {
          throw RestoException.format("Element type not specified for a map variable %s", ptype);
        } else {
          keyType = args[0];
          valueType = args[1];
        }
      }
      Class mapCls = ReflectionUtil.normalizeClass(cls);
      return new MapConverter(this, keyType, valueType, mapCls);
    }
    // An interface that is not a Collection, Iterator or Map and has no factory annotation cannot
    // be instantiated field by field.
    if (cls.isInterface()) {
      throw RestoException.format("Cannot create converter for interface: %s", cls.getName());
    }
    // Primitive float is refused here, and BigDecimal is required instead.
    if (cls == Float.TYPE)
      throw RestoException.format("Float is not supported, use BigDecimal");

    return getCompoundConverter(cls);
  }

  /**
   * Deserializes object from the XML, that was written using the {@link #writeWithTag}
   */
  @Nullable
  public Object deserialize(Type baseType, InputSource source, Map<Guid, Entity> childEntities,
      ConversionContext<TEntity, SId> tEntitySIdConversionContext, EntitiesCutoffStrategy strategy) {
    // Builds a stream reader over the source and reads one value from it.
    return deserialize(baseType, XmlInputStreamFactory.createReader(source), childEntities, tEntitySIdConversionContext,
        strategy);
  }

  @Nullable
  public Object deserialize(Type baseType, XMLStreamReader reader, Map<Guid, Entity> childEntities,
      ConversionContext<TEntity, SId> conversionContext, EntitiesCutoffStrategy strategy) {
    try {
      // The reader is moved to the element first so that its attributes can be read.
      XMLStreamUtils.findElement(reader);
      String isNull = reader.getAttributeValue(null, NULL_ATTR);
      // An empty null attribute does not count as null; only a non-empty value does.
      if (isNull != null && !isNull.isEmpty())
        return null;
      GenericType genericType = GenericType.of(baseType);
      Class rawType = genericType.getRawType();
      Type concreteType = baseType;
      String className = reader.getAttributeValue(null, CLASSNAME_ATTR);
      // The cls attribute is ignored when the declared type is a collection, map, iterator or
      // ByValue. Otherwise the named class must be assignable to the declared type. A primitive
      // declared type is boxed first, because int.class.isAssignableFrom(Integer.class) is false.
      // For example, a declared Shape with cls naming Circle is read with Circle's converter.
      if (className != null && !isCollectionType(rawType) && rawType != ByValue.class) {
        Class<?> concreteClass = RestoServiceLocator.get(ClassResolver.class).forName(className);

        if (rawType.isPrimitive())
          rawType = ReflectionUtil.getPrimitiveWrapper(rawType);

        if (!rawType.isAssignableFrom(concreteClass))
          throw RestoException.format("Class %s is not derived from %s", concreteClass, rawType);
        concreteType = concreteClass;
      }

      // The strategy decides whether a CachedEntity is read in full or resolved from its
      // reference.
      FieldConverter<TEntity, SId> converter = getConverter(concreteType, strategy);
      return converter.read(reader, childEntities, conversionContext, strategy);
    } catch (XMLStreamException e) {
      throw RestoException.wrap(e).format("Unable to deserialize object fom xml");
    }
  }

  private static boolean isCollectionType(Class<?> concreteClass) {
    return Collection.class.isAssignableFrom(concreteClass) ||
        Map.class.isAssignableFrom(concreteClass) ||
        Iterator.class.isAssignableFrom(concreteClass);
  }

  public <T> T fromXmlString(Class<? extends T> cls, String xml) {
    return fromInputSource(cls, new InputSource(new StringReader(xml)));
  }

  public <T> T fromInputSource(Class<? extends T> cls, InputSource source) {
    // Each call gets a fresh context from the EntityManager and uses the by-value persisted-entity
    // strategy. If any entity was referenced but never defined in the XML, the call fails and
    // lists those entities instead of returning a partial graph.
    UpdatableConversionContext cache = UpdatableConversionContext.newInstance(
        RestoServiceLocator.get(EntityManager.class));
    final Object value = deserialize(cls, source, new HashMap<>(),
        (ConversionContext<TEntity, SId>) (ConversionContext) cache,
        EntitiesCutoffStrategies.getByValuePersistedEntityStrategy());
    if (!cache.getUninitializedEntities().isEmpty())
      throw RestoException.format("Undefined entities in XML: %s", cache.formatUninitializedEntities());
    return (T)value;
  }

  public <T> T fromXmlStream(Class<? extends T> cls, InputStream stream) {
    return fromInputSource(cls, new InputSource(stream));
  }

  public <T> void deepCloneCopy(T source, T target, EntitiesCutoffStrategy strategy,
      ConversionContext<TEntity, SId> conversionContext, boolean newGuids,
      boolean onlyResolveReferences )
  {
    //noinspection unchecked
    Class<T> cls = TypesUtil.getDataClass(source);
    // Source and target must have the same data class, because one compound converter copies the
    // fields of both.
    if (cls != TypesUtil.getDataClass(target))
      throw RestoException.format("Cannot copy data between objects of different classes: %s and %s",
          cls.getName(), TypesUtil.getDataClass(target).getName());
    // A CachedEntity target is put into the context before copying starts.
    putIfCachedEntity(conversionContext, target);
    CompoundConverter<T> converter = getCompoundConverter(cls);
    converter.deepCloneCopy(source, target, strategy, conversionContext, newGuids, onlyResolveReferences);
  }

  private void putIfCachedEntity(ConversionContext<TEntity, SId> cache, Object entity) {
    // Values that are not CachedEntity are left out of the context.
    if (entity instanceof CachedEntity) {
      ((ConversionContext) cache).putCachedEntity((Entity) entity);
    }
  }

  /**
   * Convert an object to XML representation and write it to the XML stream.
   * If the object is an entity with identity, the tag would have the given name
   * and will have an attribute with entity ID. Unlike the vanilla JAXB there is
   * no need to explicitly register entities and to refer to them using XmlIDREF
   * and XmlID annotations.
   * @param baseType defines how the field is defined in the entity java class.
   *        In the case of inheritance there may be an optional attribute with
   *        the concrete class name added to the XML
   * @param stream the stream to write XML to
   * @param value the object to serialize
   * @param childEntities returns the map of entities that are directly referenced by property of an entity
   */
  public void writeInternalXml(
    Type baseType, XMLStreamWriter stream, Object value, InternalEntitiesCache<Entity> childEntities,
    EntitiesCutoffStrategy strategy) throws XMLStreamException
  {
    // This writes only an attribute or content into an element the caller has already opened, as
    // writeWithTag does.
    if (value == null) {
      stream.writeAttribute(NULL_ATTR, NULL_ATTR_VALUE);
    } else {
      Type concreteType = writeConcreteTypeInfo(stream, baseType, value);
      FieldConverter<TEntity, SId> converter = getConverter(concreteType, strategy);
      converter.write(stream, value, childEntities, strategy);
    }
  }

  public Type writeConcreteTypeInfo(XMLStreamWriter stream, Type baseType, Object value) throws XMLStreamException {
    Class realClass;
    Type concreteType = baseType;
    // Declared and runtime classes are both normalized before comparing, so classes that normalize
    // to the same class count as equal and get no cls attribute. For example, a String value in a
    // field declared as Object is written with cls set to the resolver name of String and uses the
    // String atom converter.
    Class rawType = ReflectionUtil.normalizeClass(getRawType(baseType));
    realClass = TypesUtil.getDataClass(value);
    realClass = ReflectionUtil.normalizeClass(realClass);
    if (rawType != realClass) {
      concreteType = realClass;

      ClassResolver resolver = RestoServiceLocator.get(ClassResolver.class);
      // Even when the classes differ, no cls attribute is written for collection or enum declared
      // types or for ByValue values, and deserialize ignores cls for the collection and ByValue
      // cases.
      if (!ReflectionUtil.isCollection(rawType) && realClass != ByValue.class && !ReflectionUtil.isEnum(rawType))
        stream.writeAttribute(CLASSNAME_ATTR,  resolver.getName(realClass));
    }
    return concreteType;
  }

  /**
   * Создание строки Xml текста из объекта
   * @param cls Класс объекта
   * @param value объект
   * @return XML строку
   */
  public <T> String getXml(Class<T> cls, T value) {
    // serialize closes the XML writer, so the string is complete when it is read.
    StringWriter w = new StringWriter();
    serialize(w, cls, value);
    return w.toString();
  }

  public String getXml(Object value) {
    return getXml(TypesUtil.getDataClass(value), value);
  }

  public Document getDocument(Type baseType, Object value) {
    // Serializes with the same "r" root and strategy as getXml, but builds a dom4j Document
    // instead of text.
    DomBuilder domBuilder = new DomBuilder();
    serialize(domBuilder, baseType, value);
    return domBuilder.getDocument();
  }

  /**
   * Convert an object to XML representation and write it to the XML stream.
   * If the object is an entity with identity, the tag would have the given name
   * and will have an attribute with entity ID. Unlike the vanilla JAXB there is
   * no need to explicitly register entities and to refer to them using XmlIDREF
   * and XmlID annotations.
   * @param baseType defines how the field is defined in the entity java class.
   *     In the case of inheritance there may be an optional attribute with the
   *     concrete class name added to the XML
   * @param sw the stream to write XML to
   * @param value the object to serialize
   * @param tagName tag name to use
   * @param childEntities entities that are directly referenced by property of an entity
   * @throws XMLStreamException if an exception occurred
   */
  public void writeWithTag(Type baseType, XMLStreamWriter sw, Object value,
    String tagName, InternalEntitiesCache<Entity> childEntities, EntitiesCutoffStrategy strategy) throws XMLStreamException {
    // A null value is left out entirely when the strategy allows it, and no line break follows it.
    if (value == null && strategy.shouldOmitNullValues()) {
      // just skip empty tag
      return;
    } else if (value instanceof XmlCachedByValue && sw instanceof XMLStreamWriterWrapper) {
      // tagName is not written here, so the cached text stands for the whole element.
      final PersistedEntity entity = (PersistedEntity) ((XmlCachedByValue)value).value();
      final String xml = xmlCache.get(entity, PersistedEntity.class);
      ((XMLStreamWriterWrapper) sw).write(xml);
    } else if (value instanceof XmlAsValue && sw instanceof XMLStreamWriterWrapper) {
      // Only the inner slice of the stored XML is copied, so it gets the new tagName instead of
      // its own outer tag. With other writer types, both cached kinds fall through to normal
      // conversion.
      sw.writeStartElement(tagName);
      final XmlAsValue x = (XmlAsValue) value;
      ((XMLStreamWriterWrapper) sw).write(x.value(), x.getInnerStartIndex(), x.getInnerLength());
      sw.writeEndElement();
    } else {
      sw.writeStartElement(tagName);
      writeInternalXml(baseType, sw, value, childEntities, strategy);
      sw.writeEndElement();
    }
    if (strategy.needPrettyPrint())
      sw.writeCharacters(EOL);
  }

  public <T> void serialize(Writer writer, Class<T> base, T value) {
    serialize(writer, (Type)base, value);
  }

  public void serialize(Writer writer, Type baseType, Object value) {
    XMLStreamWriter xmlWriter = XmlOutputStreamFactory.createWriter(writer);
    serialize(xmlWriter, baseType, value);
  }

  public void serialize(XMLStreamWriter xmlWriter, Type baseType, Object value) {
    try {
      // Writes a single root "r" with a fresh entity cache and the by-value persisted-entity
      // strategy, then ends the document and closes the writer; XMLStreamException is rethrown
      // unchecked.
      writeWithTag(baseType, xmlWriter, value, "r", new InternalEntitiesCache<>(),
          EntitiesCutoffStrategies.getByValuePersistedEntityStrategy());
      xmlWriter.writeEndDocument();
      xmlWriter.close();
    } catch (XMLStreamException e) {
      throw new RuntimeException(e);
    }
  }

  public boolean fixUndefinedEntities(@Nullable Object value,
    ConversionContext<TEntity, SId> conversionContext, EntitiesCutoffStrategy strategy,
    IdentityHashSet<Object> valuesBeingFixed) {
    // A value that is already being fixed higher up the current path returns false, which breaks
    // cycles.
    if (value == null || valuesBeingFixed.contains(value))
      return false;
    final FieldConverter<TEntity, SId> converter =
        getConverter(TypesUtil.getDataClass(value), strategy);
    valuesBeingFixed.add(value);
    final boolean changed = converter.fixUndefinedEntities(value, conversionContext, valuesBeingFixed, strategy);
    // The value is removed after processing, so only the current path is tracked and an object
    // reached again by another path is processed again.
    valuesBeingFixed.remove(value);
    return changed;
  }

  /**
   * Makes a deep clone of an object along with its {@code PersistedEntity} and
   * {@code ByValue} dependencies.
   *
   * @param value the object for which a deep copy to be made
   * @param newGuids whether cloned entities should get new guids
   * @return a deep clone of the object
   */
  public <T> T deepClone(T value, boolean newGuids) {
    // Uses the by-value persisted-entity strategy without resolving references only.
    return deepClone(value, EntitiesCutoffStrategies.getByValuePersistedEntityStrategy(), newGuids, false);
  }

  public <T> Collection<T> deepCloneParallel(final Collection<T> objects, final boolean newGuids) {
    // Each element is cloned with its own context and identity map, so an object shared between
    // elements is cloned once per element. Collectors.toList keeps the encounter order of the
    // source.
    return objects.parallelStream()
            .map(t -> deepClone(t, newGuids))
            .collect(Collectors.toList());
  }

  @SuppressWarnings( {"unchecked"})
  public <T> T deepClone(T value, Type type, IdentityHashMap<Object, Object> clonedObjects,
                         ConversionContext conversionContext, EntitiesCutoffStrategy strategy,
                         boolean newGuids, boolean onlyResolveReferences) {
    return deepCloneInternal(value, type, clonedObjects, conversionContext, strategy, newGuids, onlyResolveReferences);
  }

  /**
   * Makes a deep clone of an object along with all entity and by-value dependencies.
   */
  @SuppressWarnings( {"unchecked"})
  @Nullable
  @Contract ("!null, _, _, _ -> !null")
  public <T> T deepClone(@Nullable final T value, EntitiesCutoffStrategy strategy,
                         boolean newGuids, boolean onlyResolveReferences) {
    // A fresh context and a fresh identity map are created for each call, so separate calls never
    // share clones.
    if (value == null)
      return null;
    EntityManager entityManager = RestoServiceLocator.get(EntityManager.class);
    UpdatableConversionContext context =
        UpdatableConversionContext.newInstance(entityManager);
    return deepCloneInternal(value, TypesUtil.getDataClass(value), new IdentityHashMap<Object, Object>(),
            context, strategy, newGuids, onlyResolveReferences);
  }

  @SuppressWarnings( {"unchecked"})
  @Nullable
  @Contract ("!null, _, _, _, _, _, _ -> !null")
  private <T> T deepCloneInternal(
          @Nullable T value, Type type, IdentityHashMap<Object, Object> clonedObjects,
          ConversionContext conversionContext, EntitiesCutoffStrategy strategy,
          boolean newGuids, boolean onlyResolveReferences) {
    // The identity map returns the clone already recorded for this exact object, which keeps
    // shared references shared within one graph.
    if (value == null) {
      return null;
    } else if (clonedObjects.containsKey(value)) {
      return (T) clonedObjects.get(value);
    } else {
      Class rawType = getRawType(type);
      Type realType;
      // Collection types keep the declared type because the runtime class carries no element type;
      // other values use their runtime class so that subclasses get their own converter.
      if (ReflectionUtil.isCollection(rawType))
        realType = type;
      else
        realType = TypesUtil.getDataClass(value);
      FieldConverter converter = getConverter(realType, strategy);
      return (T) converter.deepClone(value, clonedObjects, conversionContext,
          strategy, newGuids, onlyResolveReferences);
    }
  }

  public void writeCollectionItems(XMLStreamWriter sw, Type itemType, Iterator iterator,
      InternalEntitiesCache<Entity> childEntities, EntitiesCutoffStrategy strategy) throws XMLStreamException {
    // The leading line break puts the first "i" element on its own line when pretty printing.
    if (strategy.needPrettyPrint())
      sw.writeCharacters(XMLConverter.EOL);
    while (iterator.hasNext()) {
      Object obj = iterator.next();
      // Each item is written against the declared item type, so subclass items get a cls
      // attribute, and nulls are dropped when the strategy omits them.
      writeWithTag(itemType, sw, obj, "i", childEntities, strategy);
    }
  }

  /**
   * Удаляет из итератора не проиницилизированные ( id которых отсутствует в проинициализированных ) сущности.
   * @param iterator итератор, в котором проверяются элементы
   * @param conversionContext хранилица экземпляров сущностей
   * @param strategy стратегия прохода по дереву сущностей, которая используется для определения
   *        возможности рекурсивной обработки дочерных сущностей.
   * @return если были удалены какие-то элементы, то вернется true, в противном случае false
   */
  public boolean fixUndefinedEntities(
    Iterator iterator, ConversionContext<TEntity, SId> conversionContext,
    IdentityHashSet<Object> valuesBeingFixed, EntitiesCutoffStrategy strategy)
  {
    boolean changed = false;
    while (iterator.hasNext()) {
      Object item = iterator.next();
      // A PersistedEntity that the context has not initialized is removed through the iterator, so
      // the iterator must support remove().
      if (item instanceof PersistedEntity && !((ConversionContext) conversionContext).isInitialized((Entity) item)) {
        changed = true;
        iterator.remove();
      } else if (item != null && strategy.needRecursiveProcessing(TypesUtil.getDataClass(item))) {
        changed |= fixUndefinedEntities(item, conversionContext, strategy.getInnerStrategy(), valuesBeingFixed);
      }
    }
    return changed;
  }

  public void enumerateReferencedEntities(
      Object object, EntitiesCutoffStrategy cutoffStrategy,
      IdentityHashSet<Object> processedObjects, ReferenceVisitor<CachedEntity> referenceVisitor)
  {
    enumerateReferencedEntities(object, object.getClass().getSimpleName(), cutoffStrategy, processedObjects, referenceVisitor);
  }

  void enumerateReferencedEntities(
      Object object, String path, EntitiesCutoffStrategy cutoffStrategy,
      IdentityHashSet<Object> processedObjects, ReferenceVisitor<CachedEntity> referenceVisitor)
  {
    // add() returns false for an object already seen, so each object is visited at most once per
    // walk, even in a cycle.
    if (object != null && processedObjects.add(object)) {
      FieldConverter<TEntity, SId> converter = getConverter(TypesUtil.getDataClass(object), cutoffStrategy);
      converter.enumerateReferencedEntities(object, path, processedObjects, cutoffStrategy, referenceVisitor);
    }
  }

  /**
   * Возвращает текстовое представление атомарного значения.
   *
   * @param cls класс объекта значение которого необходимо выдать
   * @param value само значение
   * @param <T> тип объекта
   * @return текстовое представление объекта
   */
  @NotNull
  @SuppressWarnings("unchecked")
  public <T> String convertAtomValue(@NotNull final Class<T> cls, @NotNull final T value) {
    // Lookup uses the exact class, so a subclass of a registered type fails here; for example,
    // convertAtomValue(Integer.class, 5) uses the Integer entry.
    AtomConverter<?, ?> converter = atomConverters.get(cls);
    if (converter == null)
      throw RestoException.format("No atom converter for %s", cls);
    return converter.getStringValue(value);
  }

  /**
   * Callback passed to converters while referenced entities are enumerated, together with a
   * modification flag and the field name.
   */
  public static interface ReferenceVisitor<T> {
    void visit(T entity, boolean modification, String fieldName);
  }
}
