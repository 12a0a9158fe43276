/*
 * Maps roles between the internal Role and an external form made of an integer id, a name and an
 * optional maximum attendance time in minutes. toInternal resolves the role through the import
 * strategy's cache, then by a case-insensitive name match in the database, then by creating one
 * through getOrCreateRole. It also writes the time limit into every non-deleted
 * FrontSessionsProperties in milliseconds. toExternal reverses this, reading the limit back from
 * those properties in minutes.
 */
package resto.transfer.employees;

import com.google.common.collect.Maps;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

import resto.back.employees.payroll.RoleScheduleType;
import resto.core.RestoServiceLocator;
import resto.db.DataClass;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.dbsetup.DbSetupImpl;
import resto.front.FrontSessionsProperties;
import resto.front.Role;
import resto.transfer.ExportContext;
import resto.transfer.ImportResolvingStrategy;

@DataClass
public class ExternalRole {

    private int id;
    private String name;
    /**
     * Minutes: null leaves session limits untouched, zero or more sets the limit, and a negative
     * value removes it.
     */
    private Integer maximumAttendanceTime;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public ExternalRole() {
    }

    public ExternalRole(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * The creation callback runs only when the strategy has no cached role for roleId; the new
     * role uses roleId as its code, an empty name and the default schedule type, and is saved
     * immediately.
     */
    @NotNull
    public static Role getOrCreateRole(@NotNull final String roleId, @NotNull ImportResolvingStrategy resolvingStrategy) {

        final Role role = resolvingStrategy.getOrCreateCachedEntity(Role.class, roleId,
                () -> {
                    Role role1 = new Role(Guid.next(), roleId, "",
                            DbSetupImpl.getDefaultRoleScheduleType(false));
                    role1.save();
                    return role1;
                });
        return role;
    }

    public static Role toInternal(ExternalRole extRole, ImportResolvingStrategy resolvingStrategy) {
        // The integer id becomes the string key, for example 7 becomes "7".
        final String roleId = Integer.toString(extRole.id);
        Role role = resolvingStrategy.tryGetEntity(Role.class, roleId);
        if (role == null) {
            final EntityManager em = RestoServiceLocator.get(EntityManager.class);
            // нет в кэше, но в бд может быть роль с таким же именем
            for (Role dbRole : em.getAll(Role.class)) {
                // Comparison ignores case, so "Cook" matches "cook"; the first match in getAll
                // order wins, and the external name must not be null.
                if (dbRole.getName().compareToIgnoreCase(extRole.name) == 0) {
                    role = dbRole;
                    resolvingStrategy.updateId(Role.class, role, roleId);
                    break;
                }
            }
            if (role == null) {
                role = ExternalRole.getOrCreateRole(roleId, resolvingStrategy);
                role.setCode(roleId);
            }
            resolvingStrategy.updateId(Role.class, role, roleId);
            // сделать рабочим графиком
            role.setScheduleType(RoleScheduleType.BYTIME);
        }
        // Name and undelete apply to every role, cached or not, so an import revives a deleted
        // role.
        role.setNameLocal(extRole.name);
        role.setDeleted(false);
        if (extRole.maximumAttendanceTime != null) {
            // добавляем ограничение по интервалу смен
            final EntityManager em = RestoServiceLocator.get(EntityManager.class);
            for (FrontSessionsProperties properties : em.getAllNotDeletedCopy(FrontSessionsProperties.class)) {
                Map<Role, Long> maximumSessions = properties.getMaximumSessionDurationForRole();
                // Example: a limit of 90 minutes is stored as 5,400,000 milliseconds for this
                // role.
                if (extRole.maximumAttendanceTime >= 0) {
                    if (maximumSessions == null) {
                        maximumSessions = Maps.newHashMap();
                    }
                    maximumSessions.put(role, TimeUnit.MILLISECONDS.convert(extRole.maximumAttendanceTime, TimeUnit.MINUTES));
                    properties.setMaximumSessionDurationForRole(maximumSessions);
                    // Changed properties are queued on the strategy for saving instead of being
                    // saved here.
                    resolvingStrategy.addEntityToSave(properties);
                } else {
                    // A negative limit removes the role's entry, and the properties are queued
                    // only when an entry was actually removed.
                    if (maximumSessions != null && maximumSessions.containsKey(role)) {
                        maximumSessions.remove(role);
                        resolvingStrategy.addEntityToSave(properties);
                    }
                }
            }
        }
        resolvingStrategy.onInitialized(role);
        return role;
    }

    public static ExternalRole toExternal(Role role, ExportContext mapping) {
        ExternalRole extRole = new ExternalRole();
        extRole.id = mapping.getIntegerExternalKey(role);
        extRole.name = role.getName();
        // получаем интервалы смен для роли
        final EntityManager em = RestoServiceLocator.get(EntityManager.class);
        for (FrontSessionsProperties properties : em.getAllNotDeletedCopy(FrontSessionsProperties.class)) {
            Map<Role, Long> maximumSessions = properties.getMaximumSessionDurationForRole();
            if (maximumSessions != null) {
                Long milliseconds = maximumSessions.get(role);
                if (milliseconds != null) {
                    // The conversion truncates: 5,430,000 ms gives 90 minutes. When several
                    // properties hold a limit, the last one iterated wins, and with none the field
                    // stays null.
                    extRole.maximumAttendanceTime = (int) TimeUnit.MINUTES.convert(milliseconds, TimeUnit.MILLISECONDS);
                }
            }
        }
        return extRole;
    }

}
