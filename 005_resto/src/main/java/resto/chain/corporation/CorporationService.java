package resto.chain.corporation;

import java.util.Date;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.Store;
import resto.config.CookingPlaceType;
import resto.config.RestaurantSection;
import resto.core.RestoServiceLocator;
import resto.db.ByValue;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.front.currency.Currency;

/**
 * Корпорация и её дерево.
 */
public class CorporationService {

    /** Корпорация; она в базе одна. */
    @NotNull
    public static Corporation getCorporation() {
        // Relies on there being exactly one corporation row.
        return RestoServiceLocator.get(EntityManager.class).getSingleton(Corporation.class);
    }

    /**
     * Дерево ресторана не в сети: корпорация, её подразделение (первое из не удалённых) и юрлицо
     * подразделения.
     */
    @NotNull
    public static CorporatedHierarchy getRMSCorporatedHierarchy() {
        // Which department counts as first depends on the order getAllNotDeletedCopy returns. With
        // no department, the legal person and the department are both null.
        DepartmentEntity department = RestoServiceLocator.get(EntityManager.class)
                .getAllNotDeletedCopy(DepartmentEntity.class).stream().findFirst().orElse(null);
        return new CorporatedHierarchy(getCorporation(), department != null ? department.getJurPerson() : null, department);
    }

    /** Short name of the currency accounts are kept in: its ISO code, empty when none is set. */
    @NotNull
    public static String getCurrencyShortName() {
        Currency currency = getCorporation().getCurrency();
        // Returns an empty string rather than null, so callers can print it directly.
        return currency == null ? "" : currency.getIsoName();
    }

    /** Not deleted stores of the department. */
    @NotNull
    public static Collection<Store> getStores(@NotNull DepartmentEntity department) {
        List<Store> result = new ArrayList<>();
        // Scans every store in memory. Deleted stores are skipped, and putting department first in
        // equals handles stores that have no department.
        for (Store store : RestoServiceLocator.get(EntityManager.class).getAll(Store.class)) {
            if (!store.isDeleted() && department.equals(store.getDepartment())) {
                result.add(store);
            }
        }
        return result;
    }

    /** Saves the cooking place types (new ones or changes of those there are). */
    public static void saveCookingPlaceTypes(@NotNull List<ByValue<CookingPlaceType>> cookingPlaceTypes) {
        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        for (ByValue<CookingPlaceType> cookingPlaceType : cookingPlaceTypes) {
            em.mergeSaveOrUpdate(cookingPlaceType.value());
        }
    }

    /**
     * Saves the nodes of the corporation tree and the stores (new ones or changes of those there
     * are), then the stores that restaurant sections write off from.
     *
     * @param cookingMap restaurant section id to the id of its store
     */
    public static void saveCorporatedEntities(@NotNull List<ByValue<CorporatedEntity>> entities, @NotNull List<ByValue<Store>> stores,
                                              @NotNull Map<Guid, Guid> cookingMap) {
        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        for (ByValue<CorporatedEntity> entity : entities) {
            em.mergeSaveOrUpdate(entity.value());
        }
        // Stores are saved before sections point at them, so a store sent in this same call is
        // already saved when getStrict looks it up.
        for (ByValue<Store> store : stores) {
            em.mergeSaveOrUpdate(store.value());
        }
        for (Map.Entry<Guid, Guid> entry : cookingMap.entrySet()) {
            RestaurantSection section = em.getStrict(RestaurantSection.class, entry.getKey());
            // A null store id clears the section's default store.
            section.setDefaultStore(entry.getValue() == null ? null : em.getStrict(Store.class, entry.getValue()));
        }
    }

    /** Saves the scheduled closings of the period (new ones or changes of those there are). */
    public static void schedulePeriodChanges(@NotNull List<ByValue<PeriodCloseTask>> tasks) {
        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        for (ByValue<PeriodCloseTask> task : tasks) {
            em.mergeSaveOrUpdate(task.value());
        }
    }

    /** Deletes the scheduled closings of the period of the ids; ids of none are skipped. */
    public static void removeSchedules(@NotNull List<Guid> taskIds) {
        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        for (Guid taskId : taskIds) {
            // Unknown ids give null here and are passed over.
            PeriodCloseTask task = em.get(PeriodCloseTask.class, taskId);
            if (task != null) {
                task.delete();
            }
        }
    }

    /**
     * Start of the open period of the department (of the whole corporation for null): documents and
     * sales before it are closed.
     */
    @Nullable
    public static Date getPeriodStartDate(@Nullable DepartmentEntity department) {
        return RestoServiceLocator.get(EntityManager.class).getPeriodStartDate();
    }
}
