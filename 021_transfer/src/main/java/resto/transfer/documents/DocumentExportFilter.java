package resto.transfer.documents;

import com.google.common.base.MoreObjects;
import com.google.common.collect.Sets;

import java.util.Date;
import java.util.List;
import java.util.Set;

import org.hibernate.criterion.Criterion;
import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.documents.DocumentStatus;
import resto.back.documents.DocumentType;
import resto.back.store.AbstractStoreDocument;
import resto.back.store.Store;
import resto.chain.corporation.Department;
import resto.chain.corporation.DepartmentEntity;
import resto.core.RestoServiceLocator;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.DefaultNull;
import resto.db.EntityManager;
import resto.db.hibernate.ComparableProperty;
import resto.index.IntervalCriteria;
import resto.utils.DateUtils;

/**
 * Фильтр для условий по экспортируемым документам
 */
@DataClass
public class DocumentExportFilter {
    /**
     * Начало времени, включительно, с которого берутся данные.
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private Date dateFrom;

    /**
     * Конец времени, не включительно, по который берутся данные.
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private Date dateTo;

    /**
     * Если true, то включаются все документы, даже не проведенные.<br>
     * По умолчанию false.
     */
    private boolean includeUnprocessed;

    /**
     * Фильтр для складов<br>
     * Коды складов, по которым фильтруются документы,
     * значение null - фильтр не используется
     */
    @DefaultNull
    private List<String> storeCodesFilter;

    /**
     * Фильтр для подразделений<br>
     * Коды подразделений, по которым фильтруются документы,
     * значение null - фильтр не используется
     */
    @DefaultNull
    private List<String> departmentCodesFilter;

    /**
     * Фильтр для типов документов.
     */
    @org.jetbrains.annotations.NotNull
    private List<ExternalDocumentType> types;

    /**
     * Used for building instances without arguments; the fields stay unset until filled in.
     */
    @ConstructorWithoutArgs
    protected DocumentExportFilter() {
        // nothing
    }

    public DocumentExportFilter(
        @org.jetbrains.annotations.NotNull Date dateFrom,
        @org.jetbrains.annotations.NotNull Date dateTo,
        boolean includeUnprocessed,
        // не используется
        boolean useBusinessSettings,
        @org.jetbrains.annotations.NotNull List<ExternalDocumentType> types)
    {
        // This value is overwritten by the assignment from the parameter below.
        this.includeUnprocessed = false;
        // Dates are copied so later changes to the caller's Date objects do not alter the filter.
        this.dateFrom = DateUtils.copyDateNotNull(dateFrom);
        this.dateTo = DateUtils.copyDateNotNull(dateTo);
        this.includeUnprocessed = includeUnprocessed;
        // The list is stored as given, so the caller's later changes to it are visible through
        // getTypes.
        this.types = types;
    }

    @org.jetbrains.annotations.NotNull
    public Date getDateFrom() {
        return dateFrom;
    }

    @org.jetbrains.annotations.NotNull
    public Date getDateTo() {
        return dateTo;
    }

    public boolean isIncludeUnprocessed() {
        return includeUnprocessed;
    }

    @org.jetbrains.annotations.NotNull
    public List<ExternalDocumentType> getTypes() {
        return types;
    }

    @Nullable
    public Set<Store> getStoresFilter() {
        if (storeCodesFilter == null)
            return null;

        Set<Store> filter = Sets.newHashSet();
        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        // Loads every store and keeps those whose code is listed; codes that match no store are
        // silently ignored, so the result may be empty.
        for (Store store : em.getAll(Store.class)) {
            if (storeCodesFilter.contains(store.getCode()))
                filter.add(store);
        }
        return filter;
    }

    @Nullable
    private Set<DepartmentEntity> getDepartmentsFilter() {
        if (departmentCodesFilter == null)
            return null;

        Set<DepartmentEntity> filter = Sets.newHashSet();
        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        for (Department department : em.getAll(Department.class)) {
            // Departments without a departmentId can never match a code and are skipped.
            if (department.getDepartmentId() != null && departmentCodesFilter.contains(department.getDepartmentId()))
                filter.add(department);
        }
        return filter;
    }

    /**
     * @return Подразделения из фильтров DepartmentsFilter и StoresFilter,
     *         либо null, если ни один из фильтров не используется
     */
    @Nullable
    public Set<DepartmentEntity> getDepartmentsFilterIncludingStores() {
        // Null only when both code lists are null; if either is set, the result is a set, possibly
        // empty.
        if (departmentCodesFilter == null && storeCodesFilter == null)
            return null;

        Set<DepartmentEntity> filter = Sets.newHashSet();

        Set<DepartmentEntity> departments = getDepartmentsFilter();
        if (departments != null)
            filter.addAll(departments);

        Set<Store> stores = getStoresFilter();
        if (stores != null) {
            for (Store store : stores) {
                // Each selected store contributes its own department, so stores widen the
                // department set rather than narrowing it.
                DepartmentEntity department = store.getDepartment();
                filter.add(department);
            }
        }
        return filter;
    }

    /**
     * @return true, если документ удовлетворяет условиям фильтра
     */
    public boolean isSatisfiedBy(@org.jetbrains.annotations.NotNull DocumentType documentType,
            @org.jetbrains.annotations.NotNull AbstractStoreDocument<?> document) {
        // Unprocessed documents pass only when includeUnprocessed is true; otherwise the status
        // must be PROCESSED.
        return isStoresFilterSatisfied(documentType, document)
            && (isIncludeUnprocessed() || document.getStatus() == DocumentStatus.PROCESSED);
    }

    /**
     * Возвращает true, если складской документ удовлетворяет условию по складам
     * (т.е. нет ограничения по складам или хотя бы один из складов документа
     * входит в состав складов фильтра)
     */
    private boolean isStoresFilterSatisfied(@org.jetbrains.annotations.NotNull DocumentType documentType,
            @org.jetbrains.annotations.NotNull AbstractStoreDocument<?> document) {
        // An empty but non-null filter rejects every non-service document, while null disables the
        // check.
        Set<Store> storesFilter = getStoresFilter();
        // Service documents pass the store filter regardless of its contents.
        if (storesFilter == null || documentType == DocumentType.INCOMING_SERVICE ||
            documentType == DocumentType.OUTGOING_SERVICE)
        {
            return true;
        }
        else {
            // Any one shared store is enough; a document whose stores all lie outside the filter
            // is rejected.
            Set<Store> storesToCheck = document.getAllStores();
            for (Store store : storesFilter) {
                if (storesToCheck.contains(store))
                    return true;
            }
        }
        return false;
    }


    /**
     * Возвращает объект интерфейса Criterion для условия из диапазона по датам
     * (см. {@link #getDateInterval()})
     */
    @org.jetbrains.annotations.NotNull
    public Criterion getDateCriterion(@org.jetbrains.annotations.NotNull ComparableProperty<Date> property) {
        // The interval includes dateFrom and excludes dateTo, so consecutive exports sharing a
        // boundary date never count a document twice.
        Criterion criterion = property.satisfies(getDateInterval());
        return criterion;
    }

    private IntervalCriteria<Date> getDateInterval() {
        // dateFrom <= transactionDate < dateTo
        return IntervalCriteria.betweenIncludingLower(getDateFrom(), getDateTo());
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
            .add("dateFrom", dateFrom)
            .add("dateTo", dateTo)
            .add("includeUnprocessed", includeUnprocessed)
            .add("storeCodesFilter", storeCodesFilter)
            .add("departmentCodesFilter", departmentCodesFilter)
            .add("types", types)
            .toString();
    }
}
