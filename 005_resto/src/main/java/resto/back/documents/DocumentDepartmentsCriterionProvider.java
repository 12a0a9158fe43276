package resto.back.documents;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.hibernate.criterion.Criterion;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.AbstractInvoiceDocument;
import resto.back.store.Store;
import resto.chain.corporation.CorporationService;
import resto.chain.corporation.DepartmentEntity;
import resto.db.hibernate.PropertyValuesAllowedRaw;

/**
 * Criteria that select the documents of some departments in the database.
 */
public class DocumentDepartmentsCriterionProvider {

    /**
     * Criterion of the documents of the class whose default store belongs to one of the
     * departments; null for classes that keep no default store (they are filtered otherwise).
     */
    @Nullable
    public Criterion getDepartmentsCriterion(@NotNull Class<? extends AbstractDocument> documentClass,
                                             @NotNull Set<DepartmentEntity> departments) {
        // Only invoice documents have the default store property that the criterion tests.
        if (!AbstractInvoiceDocument.class.isAssignableFrom(documentClass)) {
            return null;
        }
        // Stores of all departments go into one list; an empty set of departments gives an empty
        // list of stores.
        List<Store> stores = new ArrayList<>();
        for (DepartmentEntity department : departments) {
            Collection<Store> departmentStores = CorporationService.getStores(department);
            stores.addAll(departmentStores);
        }
        // The property is optional, so the criterion is built through ofOptionalProperty.
        return PropertyValuesAllowedRaw.ofOptionalProperty(AbstractInvoiceDocument.DEFAULT_STORE).isIn(stores);
    }
}
