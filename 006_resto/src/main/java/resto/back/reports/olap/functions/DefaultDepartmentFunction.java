/*
 * Substitutes a default department for a null input and passes any other department through
 * unchanged, looking up the default once and caching it in the field.
 */
package resto.back.reports.olap.functions;

import com.google.common.base.Function;

import org.jetbrains.annotations.Nullable;

import resto.chain.corporation.CorporationService;
import resto.chain.corporation.DepartmentEntity;
import resto.customization.EditionManager;

/**
 * Заменяет <tt>null</tt> на подразделение по умолчанию (только для несетевой редакции)
 */
public class DefaultDepartmentFunction implements Function<DepartmentEntity, DepartmentEntity> {
    private volatile DepartmentEntity defaultDepartment;

    @Override
    public DepartmentEntity apply(@Nullable DepartmentEntity original) {
        return original != null ? original : getDefaultDepartment();
    }

    private DepartmentEntity getDefaultDepartment(){
        // The lookup runs only outside the chain edition, so in that edition null inputs stay
        // null. Without locking, concurrent first calls may each fetch the department, and
        // volatile makes the stored result visible to other threads.
        if (defaultDepartment == null && !EditionManager.getInstance().current().isChain()) {
            defaultDepartment = CorporationService.getRMSCorporatedHierarchy().getDepartment();
        }
        return defaultDepartment;
    }
}
