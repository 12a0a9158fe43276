/*
 * Stores a property value of any type as XML text in a CLOB column through XMLConverter.
 * setParameterValues must run first: it resolves the generic type of the named field, which drives
 * both serialization and parsing, and sets up a shortcut where stored XML equal to defaultXml
 * yields a fresh default instance without parsing. Reads go through fromXML and writes through
 * toXML; deepCopy, disassemble and assemble reuse these two conversions, so the cached form is the
 * XML string.
 */
package resto.db.hibernate.type;

import com.google.common.base.Objects;

import java.io.Serializable;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.Type;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.HashMap;
import java.util.Properties;
import java.util.function.Supplier;

import org.hibernate.HibernateException;
import org.hibernate.usertype.ParameterizedType;
import org.hibernate.usertype.UserType;
import org.jetbrains.annotations.Nullable;
import org.xml.sax.InputSource;

import resto.RestoException;
import resto.core.RestoServiceLocator;
import resto.db.CachedEntity;
import resto.db.EntitiesCutoffStrategies;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.UpdatableConversionContext;
import resto.db.XMLConverter;
import resto.db.metadata.ClassResolver;
import resto.utils.collect.IdentityHashSet;
import resto.utils.reflect.ReflectionUtil;

/**
 * Класс-обёртка, позволяющий сохранить любой объект сериализуемый с помощью {@link resto.db.XMLConverter}
 */
public class XMLSerializableType implements UserType, ParameterizedType {

  public static final String TYPE = "resto.db.hibernate.type.XMLSerializableType";

  public static final String PARAM_CLASS_NAME = "className";
  public static final String PARAM_FIELD_NAME = "fieldName";
  public static final String PARAM_DEFAULT_XML = "defaultXml";
  /**
   * Этот XML используется как значение PARAM_DEFAULT_XML для коллекций, если оно
   * не было задано явно.
   */
  public static final String VALUE_DEFAULT_XML_COLLECTION_OR_MAP = "<r></r>";

  /**
   * Values travel as strings through getString and setString; CLOB is what sqlTypes reports.
   */
  private static final int SQL_TYPE = Types.CLOB;
  private static final int[] TYPES = new int[]{SQL_TYPE};

  /** Тип свойства */
  private java.lang.reflect.Type type = Object.class;
  /**
   * XML для представления значения по умолчанию.
   * При совпадении с ним значение создаётся фабрикой по умолчанию, без десериализации.
   * */
  private String defaultXml = null;
  /** Фабрика значения по умолчанию */
  private Supplier<Object> defaultValueFactory = () -> null;

  public Type getType() {
    return type;
  }

  @Override
  public void setParameterValues(Properties parameters) {
    if (parameters == null)
      throw RestoException.format("Parameters for %s must be set", XMLSerializableType.class);

    String className = parameters.getProperty(PARAM_CLASS_NAME);
    if (className == null)
      throw RestoException.format("Parameter className for %s must be set", XMLSerializableType.class);

    String fieldName = parameters.getProperty(PARAM_FIELD_NAME);
    if (fieldName == null)
      throw RestoException.format("Parameter fieldName for %s must be set", XMLSerializableType.class);

    // getDeclaredField finds only fields declared in that exact class, not inherited ones.
    Class<?> cls = RestoServiceLocator.get(ClassResolver.class).forName(className);
    try {
      // The generic type is kept, so for a List<Foo> field the converter also sees the element
      // type.
      type = cls.getDeclaredField(fieldName).getGenericType();
    } catch (NoSuchFieldException e) {
      throw RestoException.wrap(e).format("Field '%s' not found in %s", fieldName, cls);
    }

    // Read before the try so the error message can show it.
    defaultXml = parameters.getProperty(PARAM_DEFAULT_XML);
    try {
      // For List<Foo> the raw class List is used; other Type kinds fail the cast, and the catch
      // rewraps that ClassCastException.
      Class<?> rawClass = (type instanceof java.lang.reflect.ParameterizedType) ?
          (Class<?>) ((java.lang.reflect.ParameterizedType) type).getRawType() :
          (Class<?>) type;
      final Class<?> normalizedClass = ReflectionUtil.normalizeClass(rawClass);
      // Each call creates a new instance, so every default read gets its own object.
      defaultValueFactory = () -> ReflectionUtil.createInstance(normalizedClass);

      // Only collections, as ReflectionUtil.isCollection judges, get "<r></r>" implicitly; other
      // types without the parameter keep null, so all non-null XML is parsed.
      if (defaultXml == null) {
        if (ReflectionUtil.isCollection(normalizedClass))
          defaultXml = VALUE_DEFAULT_XML_COLLECTION_OR_MAP;
      }
    } catch (RuntimeException e) {
      throw new RestoException(String.format("Cannot set up deserialization bypass for %s.%s = \"%s\"",
        className, fieldName, defaultXml), e);
    }
  }

  @Nullable
  public Object fromXML(String xml) {
    if (xml == null)
      return null;

    // Exact string match: "<r></r>" takes the shortcut, but "<r/>" is parsed.
    if (xml.equals(defaultXml))
      return defaultValueFactory.get();

    XMLConverter<CachedEntity, Guid> xmlConverter = XMLConverter.INSTANCE;
    // Each call uses a new map and conversion context, so nothing is shared between reads.
    Object value = xmlConverter.deserialize(getType(), new InputSource(new StringReader(xml)),
        new HashMap<>(), UpdatableConversionContext.newInstance(RestoServiceLocator.get(EntityManager.class)),
        EntitiesCutoffStrategies.getByValueCachedEntityStrategy());

    // The result then goes through fixUndefinedEntities with its own fresh context and an empty
    // identity-based set.
    xmlConverter.fixUndefinedEntities(value, UpdatableConversionContext.newInstance(RestoServiceLocator.get(EntityManager.class)),
        EntitiesCutoffStrategies.getByValueCachedEntityStrategy(), new IdentityHashSet<>());

    return value;
  }

  @Nullable
  private String toXML(Object value) {
    if (value == null)
      return null;

    StringWriter writer = new StringWriter();
    // Serialized against the declared field type, not the runtime class of the value.
    XMLConverter.INSTANCE.serialize(writer, getType(), value);

    return writer.toString();
  }

  public int[] sqlTypes() {
    return TYPES;
  }

  public Class<?> returnedClass() {
    return Object.class;
  }

  public boolean equals(Object x, Object y) throws HibernateException {
    return Objects.equal(x, y);
  }

  public int hashCode(Object x) throws HibernateException {
    return System.identityHashCode(x);
  }

  public @Nullable Object nullSafeGet(ResultSet rs, String[] names, Object owner)
                                                         throws HibernateException, SQLException {
    try {
      // Only the first column is read; a SQL NULL gives null XML, which fromXML returns as null.
      String xml = rs.getString(names[0]);
      return fromXML(xml);
    } catch (Exception e) {
      // Any failure, including a parse error, is wrapped with the owner for context.
      throw CustomTypeHelper.wrapLoadingException(e, owner);
    }
  }

  public void nullSafeSet(PreparedStatement st, Object value, int index) throws HibernateException, SQLException {
    String xml = toXML(value);
      // A null value binds a null string.
      st.setString(index, xml);
  }

  /**
   * The copy is made by an XML round trip, so Hibernate holds a separate snapshot to compare
   * against for dirty checking.
   */
  public Object deepCopy(Object value) throws HibernateException {
    // null stays null; a value whose XML equals defaultXml comes back as a new default instance.
    return fromXML(toXML(value));
  }

  public boolean isMutable() {
    // Mutable, so Hibernate compares the current value with the deepCopy snapshot to detect
    // changes.
    return true;
  }

  public @Nullable Serializable disassemble(Object value) throws HibernateException {
    return toXML(value);
  }

  public @Nullable Object assemble(Serializable cached, Object owner) throws HibernateException {
    try {
      // cached is expected to be the String produced by disassemble.
      return fromXML((String) cached);
    } catch (Exception e) {
      throw CustomTypeHelper.wrapLoadingException(e, owner);
    }
  }

  public Object replace(Object original, Object target, Object owner) throws HibernateException {
    return original;
  }
}
