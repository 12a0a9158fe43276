/*
 * Holds, in final fields set once by the constructor, the document class, the date range, the
 * deleted flag and the departments that a search of external documents is limited to.
 */
package resto.external.dao;

import java.util.Collection;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.chain.corporation.DepartmentEntity;
import resto.external.AbstractExternalDocument;
import resto.external.AbstractExternalDocumentItem;
import resto.utils.DateUtils;

/**
 * Selection of external documents of one class: a date range, whether deleted documents are
 * included, and the departments (null: all).
 */
public abstract class AbstractExternalDocumentCriteria<TDocumentItem extends AbstractExternalDocumentItem, TDocument extends AbstractExternalDocument<TDocumentItem>> {

    @NotNull
    private final Class<TDocument> documentClass;
    @NotNull
    private final Date dateFrom;
    @NotNull
    private final Date dateTo;
    private final boolean includeDeleted;
    /**
     * Kept as the caller's collection, not a copy, so changing it afterwards changes these
     * criteria.
     */
    @Nullable
    private final Collection<DepartmentEntity> departments;

    protected AbstractExternalDocumentCriteria(@NotNull Class<TDocument> documentClass, @NotNull Date dateFrom, @NotNull Date dateTo,
                                               boolean includeDeleted, @Nullable Collection<DepartmentEntity> departments) {
        this.documentClass = documentClass;
        // The dates are copied, so the caller changing its Date objects later does not shift the
        // range.
        this.dateFrom = DateUtils.copyDate(dateFrom);
        this.dateTo = DateUtils.copyDate(dateTo);
        this.includeDeleted = includeDeleted;
        this.departments = departments;
    }

    @NotNull
    public Class<TDocument> getDocumentClass() {
        return documentClass;
    }

    @NotNull
    public Date getDateFrom() {
        return dateFrom;
    }

    @NotNull
    public Date getDateTo() {
        return dateTo;
    }

    public boolean isIncludeDeleted() {
        return includeDeleted;
    }

    @Nullable
    public Collection<DepartmentEntity> getDepartments() {
        return departments;
    }

    @Override
    public String toString() {
        // Begins with a comma so the text reads as a continuation when appended after other
        // fields, and shows only the class's simple name.
        return ", documentClass=" + documentClass.getSimpleName() + ", dateFrom=" + dateFrom + ", dateTo=" + dateTo
                + ", includeDeleted=" + includeDeleted + ", departments=" + departments;
    }
}
