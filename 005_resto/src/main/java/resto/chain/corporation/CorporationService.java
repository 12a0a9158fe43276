package resto.chain.corporation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import resto.back.store.Store;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.front.currency.Currency;

/**
 * Корпорация и её дерево.
 */
public class CorporationService {

    /** Корпорация; она в базе одна. */
    @NotNull
    public static Corporation getCorporation() {
        return RestoServiceLocator.get(EntityManager.class).getSingleton(Corporation.class);
    }

    /**
     * Дерево ресторана не в сети: корпорация, её подразделение (первое из не удалённых) и юрлицо
     * подразделения.
     */
    @NotNull
    public static CorporatedHierarchy getRMSCorporatedHierarchy() {
        DepartmentEntity department = RestoServiceLocator.get(EntityManager.class)
                .getAllNotDeletedCopy(DepartmentEntity.class).stream().findFirst().orElse(null);
        return new CorporatedHierarchy(getCorporation(), department != null ? department.getJurPerson() : null, department);
    }

    /** Short name of the currency accounts are kept in: its ISO code, empty when none is set. */
    @NotNull
    public static String getCurrencyShortName() {
        Currency currency = getCorporation().getCurrency();
        return currency == null ? "" : currency.getIsoName();
    }

    /** Not deleted stores of the department. */
    @NotNull
    public static Collection<Store> getStores(@NotNull DepartmentEntity department) {
        List<Store> result = new ArrayList<>();
        for (Store store : RestoServiceLocator.get(EntityManager.class).getAll(Store.class)) {
            if (!store.isDeleted() && department.equals(store.getDepartment())) {
                result.add(store);
            }
        }
        return result;
    }
}
