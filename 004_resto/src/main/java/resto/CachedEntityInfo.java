package resto;

import java.util.Objects;

import javax.persistence.Embeddable;

import org.hibernate.annotations.AccessType;
import org.jetbrains.annotations.NotNull;

import resto.db.CachedEntity;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.Guid;
import resto.db.TypesUtil;

/**
 * Сведения о сущности, достаточные для сообщения о ней: класс, идентификатор и текстовое
 * представление. Ссылки на саму сущность не хранит. Equal when class and id are equal, so one
 * entity gives equal infos whatever its text was at the time.
 */
@Embeddable
@AccessType("field")
@DataClass
public class CachedEntityInfo {

    private final String className;

    private final Guid entityId;

    private final String toString;

    /**
     * Protected constructor for Hibernate and the XML converter.
     */
    @ConstructorWithoutArgs
    protected CachedEntityInfo() {
        // The fields are final, so this constructor must assign them. With field access, Hibernate
        // then fills them in from the stored columns.
        className = null;
        entityId = null;
        toString = null;
    }

    /**
     * Takes the simple name of the entity's data class, so a proxy is reported by the class it
     * stands for.
     */
    public CachedEntityInfo(@NotNull CachedEntity entity) {
        this.className = TypesUtil.getDataClass(entity).getSimpleName();
        this.entityId = entity.getId();
        this.toString = entity.toString();
    }

    public String getClassName() {
        return className;
    }

    public Guid getEntityId() {
        return entityId;
    }

    public String getToString() {
        return toString;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof CachedEntityInfo)) return false;
        CachedEntityInfo that = (CachedEntityInfo) o;
        // The text is left out on purpose. Infos taken before and after the same entity's text
        // changed are equal, and hashCode uses the same two fields.
        return Objects.equals(className, that.className)
                && Objects.equals(entityId, that.entityId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(className, entityId);
    }

    @Override
    public String toString() {
        // Shows the class and id only, as "Order[id]". The stored text is read through
        // getToString.
        return String.format("%s[%s]", className, entityId);
    }
}
