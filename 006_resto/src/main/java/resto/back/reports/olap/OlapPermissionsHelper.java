/*
 * Limits OLAP report filters to the departments the current session user may see. It takes the
 * caller's filter map and returns a new one with a department include filter stored under a fixed
 * key. A user with no department restriction gets the copy back unchanged, and a session with no
 * user gets a filter that names no departments.
 */
package resto.back.reports.olap;

import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.reports.olap.engine.FilterCriteria;
import resto.back.reports.olap.engine.impl.filter.FilterIncludeValuesCriteria;
import resto.caller.TerminalSessionImpl;
import resto.chain.corporation.DepartmentEntity;
import resto.front.User;
import resto.permissions.PermissionHelper;
import resto.utils.log4j.RestoLogger;

public class OlapPermissionsHelper {
    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Проверяет наличие прав на департаменты, фильтрует и добавляет фильтр-запрет в карту фильтров для
     * требуемого ключа
     *
     * @param filters исходная карта фильтров
     * @return новая карта фильтров с добавленным фильтром на департаменты
     */
    @NotNull
    public static Map<String, FilterCriteria<?>> applyDepartmentPermissionFilters(@Nullable Map<String,
            FilterCriteria<?>> filters) {
        // Works on a copy so the caller's map is never changed; a null input becomes an empty map.
        filters = filters != null ? new LinkedHashMap<>(filters) : new LinkedHashMap<>();

        final User user = TerminalSessionImpl.getUserSafe();

        final FilterCriteria<String> permissionFilterCriteria;

        if (user != null) {
            final Set<DepartmentEntity> assignedToDepartments = user.getAssignedToDepartments();
            final Set<DepartmentEntity> responsibilityDepartments = user.getResponsibilityDepartments();

            // A null in either set counts as no restriction, even if the other set is filled.
            if (assignedToDepartments == null || responsibilityDepartments == null) {
                // Пользователь ответственный за все департаменты – разрешаем всё как есть
                if (LOG.isDebugEnabled()) {
                    LOG.debug(String.format("User is responsible for all departments, passing request as is: %s " +
                            "'%s'(%s)", user.getId(), user.getName(), user.getCode()));
                }

                return filters;
            } else {
                // The allowed names are the union of assigned and responsible departments; the
                // HashSet folds duplicates.
                final Collection<String> showDepartmentNames = new HashSet<>();
                showDepartmentNames.addAll(PermissionHelper.getNames(assignedToDepartments));
                showDepartmentNames.addAll(PermissionHelper.getNames(responsibilityDepartments));
                // A null name is added so rows with no department still pass the filter.
                showDepartmentNames.add(null); // Строки без подразделения также разрешены

                permissionFilterCriteria = new FilterIncludeValuesCriteria<>(showDepartmentNames);

                if (LOG.isDebugEnabled()) {
                    LOG.debug(String.format("Applying department permission filter for user %s '%s'(%s): %s",
                                            user.getId(), user.getName(), user.getCode(), permissionFilterCriteria));
                }
            }
        } else {
            // An include filter built with no values, which the log message below treats as
            // denying everything.
            permissionFilterCriteria = new FilterIncludeValuesCriteria<>();

            if (LOG.isDebugEnabled()) {
                LOG.debug(String.format("Applying 'deny all' access filter for anonymous user: %s",
                                        permissionFilterCriteria));
            }
        }

        // Any filter the caller already had under this key is replaced, so a request cannot widen
        // its own department access through it.
        filters.put("Department.PermissionFilter", permissionFilterCriteria);

        return filters;
    }
}
