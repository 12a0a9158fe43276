package resto.back.employees;

import java.util.Date;

import javax.persistence.Entity;

import org.hibernate.annotations.AccessType;
import org.hibernate.validator.NotNull;

import resto.db.CachedEntity;
import resto.db.ConstructorWithoutArgs;
import resto.db.RootCachedEntity;
import resto.db.loaders.NonCachingHibernateEntityLoader;

/**
 * Явка сотрудника (отметка прихода и ухода). Явки, закончившиеся раньше даты, удаляются при сжатии базы.
 */
@Entity
@RootCachedEntity(loader = NonCachingHibernateEntityLoader.class)
@AccessType("field")
public class EmployeeAttendanceEntry extends CachedEntity {

    /** Когда заканчивается. */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private Date dateTo;

    @ConstructorWithoutArgs
    protected EmployeeAttendanceEntry() {
        dateTo = null;
    }

    @Override
    public int getItemsCount() {
        return 0;
    }
}
