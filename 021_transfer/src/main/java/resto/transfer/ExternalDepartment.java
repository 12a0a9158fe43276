/*
 * Converts a department between its external transfer form (string id, name, and a map from
 * integer role keys to date intervals) and the internal Department entity. Import runs through
 * toInternal, which finds or creates the entity via tryGetDepartmentIfCurrent and
 * getOrCreateDepartment. It then overwrites only the values that differ, tracks whether anything
 * changed, sets the parent and reports the result to the resolving strategy. Export runs through
 * toExternal, which swaps each Role for its integer external key from the ExportContext. The
 * parent rule depends on the edition: outside a chain edition it follows the server's RMS
 * department, and inside a chain exactly one JurPerson must exist.
 */
package resto.transfer;

import com.google.common.base.Objects;
import com.google.common.collect.Maps;

import java.util.Collection;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.DisplayableException;
import resto.chain.corporation.CorporatedEntity;
import resto.chain.corporation.Department;
import resto.chain.corporation.DepartmentEntity;
import resto.chain.corporation.JurPerson;
import resto.core.RestoServiceLocator;
import resto.customization.EditionManager;
import resto.db.DataClass;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.front.Role;
import resto.replication.ServerInstance;
import resto.transfer.employees.ExternalRole;
import resto.utils.DateInterval;

@DataClass
public class ExternalDepartment {
    private String id;
    private String name;
    /**
     * Keys are external role ids, which toInternal turns into Role objects through
     * ExternalRole.getOrCreateRole. Null means no map was sent, and import then leaves the
     * department's existing map untouched.
     */
    private Map<Integer, DateInterval> timeCorrectionMap;

    public ExternalDepartment() {
    }

    public ExternalDepartment(String id, String name) {
        this.id = id;
        this.name = name;
    }

    @Nullable
    public static Department tryGetDepartmentIfCurrent(@NotNull String id, ImportResolvingStrategy resolvingStrategy) {
        // Outside a chain edition, an id equal to the strategy's current department id returns
        // that current object directly, but only when it is a Department. Otherwise the lookup
        // falls through to tryGetEntity, which may return null.
        if (!EditionManager.INSTANCE.current().isChain() && id.equals(resolvingStrategy.getCurrentDepartment().getDepartmentId())) {
            if (resolvingStrategy.getCurrentDepartment() instanceof Department) {
                return (Department) resolvingStrategy.getCurrentDepartment();
            }
        }
        return resolvingStrategy.tryGetEntity(Department.class, id);
    }


    @NotNull
    public static Department getOrCreateDepartment(@NotNull String id, ImportResolvingStrategy resolvingStrategy) {
        Department department = tryGetDepartmentIfCurrent(id, resolvingStrategy);
        if (department != null) {
            return department;
        }
        // Reached only when no department was found; the new one gets a fresh Guid, the external
        // id as its department id, and deleted set to false.
        return resolvingStrategy.getOrCreateCachedEntity(Department.class, id, () -> new Department(Guid.next(), id, null, false));
    }

    public static DepartmentEntity toInternal(final ExternalDepartment extDepartment,
                                              ImportResolvingStrategy resolvingStrategy) {
        // Set whenever any value is overwritten, and passed to onInitialized so the strategy knows
        // whether the entity was modified.
        boolean changed = false;
        Department department = getOrCreateDepartment(extDepartment.id, resolvingStrategy);
        EntityManager em = RestoServiceLocator.get(EntityManager.class);

        if (department.isDeleted()) //если подразделение удалено
        {
            changed = true;
            department.setDeleted(false);
        }
        if (!Objects.equal(extDepartment.name, department.getName())) {
            changed = true;
            department.setName(extDepartment.name);
        }
        if (!Objects.equal(extDepartment.id, department.getDepartmentId())) {
            changed = true;
            department.setDepartmentId(extDepartment.id);
        }
        Map<Role, DateInterval> newTimeCorrectionMap = Maps.newHashMap();
        if (extDepartment.timeCorrectionMap != null) {
            for (Map.Entry<Integer, DateInterval> item : extDepartment.timeCorrectionMap.entrySet()) {
                Role role = ExternalRole.getOrCreateRole(String.valueOf(item.getKey()), resolvingStrategy);
                newTimeCorrectionMap.put(role, item.getValue());
            }
            // The Role-keyed map is rebuilt first and compared with MappingConst.mapEquals, so an
            // equal map does not count as a change.
            if (!MappingConst.mapEquals(newTimeCorrectionMap, department.getTimeCorrectionMap())) {
                changed = true;
                department.setTimeCorrectionMap(newTimeCorrectionMap);
            }
        }
        if (!EditionManager.INSTANCE.current().isChain()) {
            // Non-chain edition: the parent is copied from the ServerInstance singleton's RMS
            // department.
            final DepartmentEntity rmsDepartment = em.getSingleton(ServerInstance.class).getRmsDepartment();
            if (!Objects.equal(department.getParent(), rmsDepartment.getParent())) {
                changed = true;
                department.setParent(rmsDepartment.getParent());
            }
        } else {
            Collection<JurPerson> jurPersons = em.getAll(JurPerson.class);
            // With zero or several legal persons the import fails with the count, for example
            // "jurPersons size: 2". The chain branch sets the parent without setting changed.
            if (jurPersons.size() != 1) {
                throw new DisplayableException("jurPersons size: " + jurPersons.size());
            } else {
                final JurPerson jurPerson = jurPersons.iterator().next();
                department.setParent((CorporatedEntity) jurPerson);
            }
        }
        resolvingStrategy.onInitialized(department, changed);
        return department;
    }

    public static ExternalDepartment toExternal(final Department department, @NotNull ExportContext mapping) {
        final ExternalDepartment extDep = new ExternalDepartment();
        extDep.id = department.getDepartmentId();
        extDep.name = department.getName();

        // When the department has no map, the exported timeCorrectionMap stays null.
        Map<Role, DateInterval> timeCorrectionMap = department.getTimeCorrectionMap();
        if (timeCorrectionMap != null) {
            extDep.timeCorrectionMap = Maps.newHashMap();
            for (Map.Entry<Role, DateInterval> item : timeCorrectionMap.entrySet())
                extDep.timeCorrectionMap.put(mapping.getIntegerExternalKey(item.getKey()), item.getValue());
        }

        return extDep;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
