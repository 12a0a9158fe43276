/*
 * Maps a column holding an entity id to the already-loaded CachedEntity that the EntityManager
 * holds, so references are resolved from that cache and no row is loaded here. The UserType
 * methods hand reading and binding to one of two vendor-specific implementations, chosen by
 * setDbVendor, which must run before any nullSafeGet or nullSafeSet or they fail with "not
 * initialized". Reading turns the column into a Guid and resolves it through fromId. An id not
 * found there is logged and read as null, or thrown after setThrowOnNotFound(true). Writing
 * requires an Entity that the EntityManager contains and binds its id. The vendor choice and the
 * throw flag are static, so every instance shares them.
 */
package resto.db.hibernate.type;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Objects;
import java.util.UUID;

import org.hibernate.HibernateException;
import org.hibernate.type.CustomType;
import org.hibernate.type.Type;
import org.hibernate.usertype.UserType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.core.RestoServiceLocator;
import resto.db.CachedEntity;
import resto.db.DbVendor;
import resto.db.Entity;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.TypesUtil;
import resto.utils.Exceptions;
import resto.utils.Pair;
import resto.utils.exceptions.RepeatExceptionHolder;
import resto.utils.log4j.RestoLogger;

/**
 * Ссылка на сущность (entity reference).
 * <br><br>
 * Подразумевает, что ссылаемая сущность будет уже загруженной из БД, кэширована в {@link EntityManager} и доступна через него.
 * Реализация может отличаться в зависимости от БД.
 */
public final class ReferenceEntityType implements UserType {
  private static final RestoLogger LOG = RestoLogger.getLogger();

  public static final Class<CachedEntity> RETURNED_CLASS = CachedEntity.class;
  public static final String TYPE = "resto.db.hibernate.type.ReferenceEntityType";

  /**
   * sqlTypes reports BINARY for both vendors, though the PostgreSQL branch binds UUID objects and
   * only the MSSQL branch uses this value in setNull.
   */
  private static final int SQL_TYPE = Types.BINARY;
  private static final int[] TYPES = new int[]{SQL_TYPE};

  /**
   * Wraps a fresh instance; since all state here is static, it behaves like any other instance of
   * this type.
   */
  public static final Type CUSTOM_TYPE = new CustomType(new ReferenceEntityType());

  /**
   * Used by assemble, where no query exists: fromId then reports a null query text and attaches no
   * suppressed exception.
   */
  private static final Pair<String, Exception> NULL_SQL_PAIR = Pair.create(null, null);

  /**
   * When false, the default, an unresolved reference does not fail the load: it is logged and read
   * as null.
   */
  private static boolean throwOnNotFound = false;

  private static final DbSpecificTypeImpl MSSQL = new DbSpecificTypeImpl() {
    private final DbVendor dbVendor = DbVendor.MSSQL;

    @Override
    public Object nullSafeGet(ResultSet rs, String[] names, Object owner) throws HibernateException, SQLException {
      String columnName = GuidType.validateAlias(names[0]);
      Entity value = null;
      // wasNull is only meaningful after this get; for a SQL NULL the lookup is skipped and null
      // is returned.
      byte[] array = rs.getBytes(columnName);
      if (!rs.wasNull()) {
        Guid id = Guid.fromByteArray(array);
        // The query text is fetched lazily, so getQueryString runs only when the entity is missing
        // and the message needs it.
        value = fromId(id, columnName, owner, () -> dbVendor.getQueryString(rs));
      }
      if (LOG.isTraceEnabled()) {
        if (value == null)
          LOG.trace(String.format("returning null as column: %s", columnName));
        else
          LOG.trace(String.format("returning %s as column: %s", value, columnName));
      }
      return value;
    }

    @Override
    public void nullSafeSet(PreparedStatement st, Object value, int index) throws HibernateException, SQLException {
      if (value == null) {
        st.setNull(index, SQL_TYPE);
        if (LOG.isTraceEnabled())
          LOG.trace(String.format("binding null to parameter %d", index));
      } else {
        // getId runs before the cast, so a value that is not an Entity, including a bare Guid,
        // fails with a RestoException rather than a ClassCastException.
        Guid id = getId(value);

        // убеждаемся, что сущность есть в менеджере
        CachedEntity cachedEntity = (CachedEntity) value;
        // Refuses to bind an entity the EntityManager does not hold, since reading this column
        // back can only resolve ids found there.
        if (!RestoServiceLocator.get(EntityManager.class).contains(cachedEntity))
          throw Exceptions.illegalState("Referenced entity is not persisted: %s", value);

        // Same byte form that nullSafeGet decodes with Guid.fromByteArray.
        byte[] bytes = Guid.toByteArray(id);
        st.setBytes(index, bytes);
        if (LOG.isTraceEnabled())
          LOG.trace(String.format("binding %s to parameter %d", value, index));
      }
    }
  };

  private static final DbSpecificTypeImpl POSTGRES = new DbSpecificTypeImpl() {

    private final DbVendor dbVendor = DbVendor.POSTGRES;

    @Override
    public Object nullSafeGet(ResultSet rs, String[] names, Object owner) throws HibernateException, SQLException {
      String columnName = GuidType.validateAlias(names[0]);
      Entity value = null;
      // The driver yields java.util.UUID here; for a SQL NULL the cast of null succeeds and
      // wasNull skips the lookup.
      UUID uuid = (UUID) rs.getObject(columnName);
      if (!rs.wasNull()) {
        Guid id = Guid.fromUUID(uuid);
        value = fromId(id, columnName, owner, () -> dbVendor.getQueryString(rs));
      }
      if (LOG.isTraceEnabled()) {
        if (value == null)
          LOG.trace(String.format("returning null as column: %s", columnName));
        else
          LOG.trace(String.format("returning %s as column: %s", value, columnName));
      }
      return value;
    }

    @Override
    public void nullSafeSet(PreparedStatement st, Object value, int index) throws HibernateException, SQLException {
      if (value == null) {
        // Untyped null, whereas the MSSQL branch passes BINARY to setNull.
        st.setObject(index, null);
        if (LOG.isTraceEnabled())
          LOG.trace(String.format("binding null to parameter %d", index));
      } else {
        Guid id = getId(value);

        // убеждаемся, что сущность есть в менеджере
        CachedEntity cachedEntity = (CachedEntity) value;
        if (!RestoServiceLocator.get(EntityManager.class).contains(cachedEntity))
          throw Exceptions.illegalState("Referenced entity is not persisted: %s", value);

        // Bound as a UUID, the counterpart of Guid.fromUUID on read.
        st.setObject(index, id.toUUID());
        if (LOG.isTraceEnabled())
          LOG.trace(String.format("binding %s to parameter %d", value, index));
      }
    }
  };

  @Nullable
  private static DbSpecificTypeImpl dbSpecificTypeImpl = null;

  /**
   * A vendor other than MSSQL or POSTGRES throws and leaves any earlier choice in place.
   */
  public static void setDbVendor(@NotNull DbVendor dbVendor) {
    switch (dbVendor) {
      case MSSQL:
        dbSpecificTypeImpl = MSSQL;
        break;
      case POSTGRES:
        dbSpecificTypeImpl = POSTGRES;
        break;
      default:
        throw new IllegalStateException("Unknown db vendor: " + dbVendor);
    }
  }

  @NotNull
  @Override
  public int[] sqlTypes() {
    return TYPES;
  }

  @NotNull
  @Override
  public Class<?> returnedClass() {
    return RETURNED_CLASS;
  }

  @Override
  public boolean equals(Object x, Object y) throws HibernateException {
    // Compares the referenced objects themselves, while hashCode uses their ids; hashCode throws
    // for null or non-entities through getId.
    return Objects.equals(x, y);
  }

  @Override
  public int hashCode(Object x) throws HibernateException {
    return getId(x).hashCode();
  }

  @Override
  public @Nullable Object nullSafeGet(ResultSet rs, String[] names, Object owner)
          throws HibernateException, SQLException {
    // Fails with a NullPointerException naming this class if setDbVendor has not run.
    return Objects.requireNonNull(dbSpecificTypeImpl, () -> getClass().getSimpleName() + " not initialized")
            .nullSafeGet(rs, names, owner);
  }

  @Override
  public void nullSafeSet(PreparedStatement st, Object value, int index) throws HibernateException, SQLException {
    Objects.requireNonNull(dbSpecificTypeImpl, () -> getClass().getSimpleName() + " not initialized")
            .nullSafeSet(st, value, index);
  }

  @Override
  public Object deepCopy(Object value) throws HibernateException {
    // Returning the same reference suffices because isMutable is false.
    return value;
  }

  @Override
  public boolean isMutable() {
    return false;
  }

  @Override
  public Serializable disassemble(Object value) throws HibernateException {
    // The second-level cache holds only the Guid; assemble resolves it back through the
    // EntityManager.
    return value == null ? null : getId(value);
  }

  @Override
  public @Nullable Object assemble(Serializable cached, Object owner) throws HibernateException {
    // With no owner column or query here, a miss is reported with null column and query.
    return cached == null ? null : fromId((Guid) cached, null, owner, () -> NULL_SQL_PAIR);
  }

  @Override
  public Object replace(Object original, Object target, Object owner) throws HibernateException {
    return original;
  }

  /**
   * A Guid passed by mistake gets its own message, telling the caller to pass the entity instead.
   */
  private static Guid getId(Object x) {
    if (!(x instanceof Entity)) {
      if (x instanceof Guid)
        throw RestoException.format("You must pass an entity instead of Guid: %s", x);
      else
        throw RestoException.format("Not an entity: %s", x);
    }

    return ((Entity) x).getId();
  }

  /**
   * Получить сущность по идентификатору.
   * @param id Идентификатор объекта, который хочется получить.
   * @param columnAlias псевдоним колонки для логов
   * @param owner объект-владелец
   * @param sqlTextProvider "промисс" к основному sql-запросу
   * @return сущность или null, если она не найдена
   */
  @Nullable
  private static CachedEntity fromId(@NotNull Guid id, @Nullable String columnAlias, @Nullable Object owner,
                                     @NotNull SqlTextProvider sqlTextProvider) {
    CachedEntity entity = RestoServiceLocator.get(EntityManager.class).get(CachedEntity.class, id);

    if (entity != null)
      return entity;

    // Reached only on a cache miss, so the provider's work is paid just when a message is built.
    Pair<String, Exception> pair = sqlTextProvider.getSql();
    String sql = pair.getFirst();
    Exception suppressed = pair.getSecond();
    // E.g. owner data class Order and column productId give "ReferenceEntityType.Order.productId";
    // from assemble, with no column, the column part reads "null".
    String repeatKey = String.format("%s.%s.%s", ReferenceEntityType.class.getSimpleName(),
            owner == null ? null : TypesUtil.getDataClass(owner).getSimpleName(), columnAlias);

    // Created fresh on each miss; it carries any exception raised while getting the query text and
    // becomes the cause of the reported exception.
    RestoException innerException = RestoException.format("Stub exception");

    if (suppressed != null)
      innerException.addSuppressed(suppressed);

    RestoException restoException = RestoException.wrap(innerException).format(
            "Entity with given id not found: %s, owner: %s[%s], column '%s' of query: %s",
            id, owner == null ? null : TypesUtil.getDataClass(owner).getSimpleName(),
            owner instanceof Entity ? ((Entity) owner).getId() : null,
            columnAlias, sql
    );

    if (throwOnNotFound)
      throw restoException;

    // When the holder reports this key and exception as seen again, only the message is logged;
    // otherwise the full stack trace.
    if (RepeatExceptionHolder.INSTANCE.isOccurredAgain(repeatKey, innerException))
      LOG.warn(restoException.getMessage() + " (repeated)");
    else
      LOG.warn.stacktrace(restoException);

    return null;
  }

  /**
   * Static, so it applies to every reference column at once.
   */
  public static void setThrowOnNotFound(boolean throwOnNotFound) {
    ReferenceEntityType.throwOnNotFound = throwOnNotFound;
  }

  private interface SqlTextProvider {
    @NotNull
    Pair<String, Exception> getSql();
  }
}
