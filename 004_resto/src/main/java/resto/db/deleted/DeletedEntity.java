/*
 * Persists one record per deleted object: the object's type name as given by ClassResolver, its
 * id, an optional department id and the time the record was made. The Property constants name the
 * persisted fields for building Hibernate queries, and the Function reduces a record to a
 * department and object id pair. The convenience constructor derives every value from the object
 * being deleted and hands them to the full constructor, which fills in the creation time when none
 * is given.
 */
package resto.db.deleted;

import com.google.common.base.Function;

import java.util.Date;

import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;
import org.hibernate.annotations.Type;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.core.RestoServiceLocator;
import resto.db.CachedEntity;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.Guid;
import resto.db.TableIndex;
import resto.db.TableIndexes;
import resto.db.TypesUtil;
import resto.db.hibernate.ComparableProperty;
import resto.db.hibernate.Property;
import resto.db.metadata.ClassResolver;
import resto.utils.DateUtils;
import resto.utils.Pair;

/**
 * Объект удаления
 */
@Entity
@DataClass
@AccessType("field")
@TableIndexes({
        @TableIndex(columnNames = "created", clustered = true),
        @TableIndex(columnNames = "deletedEntityId"),
        @TableIndex(columnNames = {"entityType", "revision", "departmentId"})
})
public class DeletedEntity extends CachedEntity {
    // Each constant's string matches a field name below, so queries built from them target these
    // columns; CREATED is comparable, so it also supports range, sort and min/max queries.
    public static final Property<String> ENTITY_TYPE = new Property<>("entityType");
    public static final Property<Guid> DELETED_ENTITY_ID = new Property<>("deletedEntityId");
    public static final Property<Guid> DEPARTMENT_ID = new Property<>("departmentId");
    public static final ComparableProperty<Date> CREATED = new ComparableProperty<>("created");

    // The pair holds the department id first and the deleted object's id second; the department
    // part can be null, as fromCachedEntity passes no department.
    public static final Function<DeletedEntity, Pair<Guid, Guid>> DEPARTMENT_ID_DELETED_ID_PAIR_FUNCTION =
            new Function<DeletedEntity, Pair<Guid, Guid>>() {
                @Override public Pair<Guid, Guid> apply(@Nullable DeletedEntity input) {
                    return Pair.create(input.departmentId, input.deletedEntityId);
                }
            };

    // DeletedEntityInfo.fromDeletedEntity turns this name back into a class through
    // ClassResolver.forName.
    @NotNull
    @org.jetbrains.annotations.NotNull
    private String entityType; // Тип удаленной вещи, имя назначенное ClassResolver-ом
    @Type(type = "resto.db.hibernate.type.GuidType")    // Guid удаленной вещи
    public Guid deletedEntityId;

    @Type(type = "resto.db.hibernate.type.GuidType")
    @Nullable
    public Guid departmentId;

    @NotNull
    @org.jetbrains.annotations.NotNull
    private Date created; // дата добавления записи

    // Leaves every field null for no-argument instantiation; the class uses field access, so
    // persisted values go straight into the fields.
    @ConstructorWithoutArgs
    protected DeletedEntity() {
        entityType = null;
        deletedEntityId = null;
        departmentId = null;
        created = null;
    }

    /**
     * Создает DeletedEntity для удаляемой вещи.
     */
    public DeletedEntity(CachedEntity entityToDelete, @Nullable Guid departmentId) {
        // The record gets a fresh id from Guid.next(), separate from the deleted object's own id,
        // and passing null as the date makes the full constructor stamp the current time.
        this(
                Guid.next(),
                RestoServiceLocator.get(ClassResolver.class).getName(TypesUtil.getDataClass(entityToDelete)),
                entityToDelete.getId(),
                departmentId,
                null
        );
    }

    public DeletedEntity(Guid id, @org.jetbrains.annotations.NotNull String entityType, Guid deletedEntityId,
                         @Nullable Guid departmentId, @Nullable Date created) {
        super(id);
        this.deletedEntityId = deletedEntityId;
        this.entityType = entityType;
        this.departmentId = departmentId;
        // A null date is replaced by the current time; a given date goes through
        // DateUtils.copyDate.
        this.created = created == null ? new Date() : DateUtils.copyDate(created);
    }

    @Override
    public int getItemsCount() {
        return 0;
    }

    @org.jetbrains.annotations.NotNull
    public String getEntityType() {
        return entityType;
    }

    public Guid getDeletedEntityId() {
        return deletedEntityId;
    }

    @Nullable
    public Guid getDepartmentId() {
        return departmentId;
    }

    @org.jetbrains.annotations.NotNull
    public Date getCreated() {
        return created;
    }

    @Override
    protected String toStringOverride() {
        // %tF prints created as year-month-day and %<tT reuses the same argument for
        // hour:minute:second.
        return String.format("%s {%s[%s] in %s at %tF %<tT}",
                             defaultToString(this), entityType, deletedEntityId, departmentId, created);
    }
}
