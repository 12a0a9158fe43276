/*
 * Query object for EGAIS documents of one class, filtered by incoming date range, departments,
 * deletion flag and the RAR ids of EGAIS connections. The superclass holds class, dates, deletion
 * flag and departments, while this class adds the null-date option and the RAR ids. buildCriteria
 * constructs it, and loadDocuments passes the department ids and RAR ids to PropertyUtil.split2,
 * whose lambda builds and runs a Hibernate criteria query for the parts it receives.
 */
package resto.external.egais.dao;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.hibernate.criterion.Restrictions;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.chain.corporation.DepartmentEntity;
import resto.core.EntityUtil;
import resto.db.Guid;
import resto.db.hibernate.PropertyUtil;
import resto.db.hibernate.TypedCriteria;
import resto.external.AbstractExternalDocument;
import resto.external.AbstractExternalDocumentItem;
import resto.external.dao.AbstractExternalDocumentCriteria;
import resto.external.egais.model.EgaisAbstractDocument;
import resto.external.egais.model.outgoing.EgaisOutgoingInvoice;

public class EgaisDocumentsCriteria<TDocumentItem extends AbstractExternalDocumentItem, TDocument extends EgaisAbstractDocument<TDocumentItem>>
    extends AbstractExternalDocumentCriteria<TDocumentItem, TDocument>{
    /**
     * When true, documents with no incoming date match alongside those inside the date range.
     */
    private boolean includeNullDate;
    /**
     * RAR ids matched against the sender id for outgoing invoices and against the source id for
     * all other document classes.
     */
    private @Nullable Collection<String> fsRarIds;
    
    protected EgaisDocumentsCriteria(
            @NotNull Class<TDocument> documentClass,
            @NotNull Date dateFrom,
            @NotNull Date dateTo,
            boolean includeNullDate,
            boolean includeDeleted,
            @Nullable Collection<DepartmentEntity> departments,
            @Nullable Collection<String> fsRarIds
    )
    {
        super(documentClass, dateFrom, dateTo, includeDeleted, departments);
        this.includeNullDate = includeNullDate;
        this.fsRarIds = fsRarIds;
    }

    public static <TDocumentItem extends AbstractExternalDocumentItem, TDocument extends EgaisAbstractDocument<TDocumentItem>>
    EgaisDocumentsCriteria<TDocumentItem, TDocument> buildCriteria(
            @NotNull Class<TDocument> documentClass,
            @NotNull Date dateFrom,
            @NotNull Date dateTo,
            boolean includeNullDate,
            boolean includeDeleted,
            @Nullable Collection<DepartmentEntity> departments,
            @Nullable Collection<String> fsRarIds
    ) {
        return new EgaisDocumentsCriteria<>(documentClass, dateFrom, dateTo, includeNullDate, includeDeleted, departments, fsRarIds);
    }

    @NotNull
    public List<TDocument> loadDocuments() {
        final Set<Guid> departmentIds;
        if (getDepartments() == null) {
            departmentIds = null;
        } else {
            // A null department list reaches split2 as null, with no null id added; a non-null
            // list gains the null entry.
            departmentIds = new HashSet<>(EntityUtil.getEntitiesIds(getDepartments()));
            // документы без подразделения тоже учитываем
            departmentIds.add(null);
        }
        return PropertyUtil.split2(
                departmentIds,
                getFsRarIds(),
                EgaisAbstractDocument::getSourceRarId,
                (departments, fsRarIds) -> {
                    // The department filter comes first; the date restriction is then either the
                    // range alone or the range OR a null incoming date, depending on
                    // includeNullDate.
                    final TypedCriteria<TDocument> documentCriteria =
                            TypedCriteria.forClass(getDocumentClass())
                                    .add(EgaisAbstractDocument.DEPARTMENT_ID.isIn(departments));

                    if(isIncludeNullDate()) {
                        documentCriteria.add(
                                Restrictions.or(
                                        AbstractExternalDocument.DATE_INCOMING.betweenIncludingLower(getDateFrom(), getDateTo()),
                                        AbstractExternalDocument.DATE_INCOMING.isNull()
                                )
                        );
                    } else {
                        documentCriteria.add(
                                AbstractExternalDocument.DATE_INCOMING.betweenIncludingLower(getDateFrom(), getDateTo())
                        );
                    }

                    if(!isIncludeDeleted()) {
                        // Deleted documents are excluded unless includeDeleted was requested.
                        documentCriteria.add(AbstractExternalDocument.DELETED_PROPERTY.isEqualTo(Boolean.FALSE));
                    }

                    // Outgoing invoices and their subclasses are matched by the sender's RAR id,
                    // every other class by the source RAR id.
                    if (EgaisOutgoingInvoice.class.isAssignableFrom(getDocumentClass())) {
                        documentCriteria.add(EgaisAbstractDocument.SENDER_RAR_ID.isIn(fsRarIds));
                    } else {
                        documentCriteria.add(EgaisAbstractDocument.SOURCE_RAR_ID.isIn(fsRarIds));
                    }

                    // One query is run for each call of the lambda, using only the department and
                    // RAR id parts that call received.
                    return documentCriteria.list();
                }
        );
    }

    public boolean isIncludeNullDate() {
        return includeNullDate;
    }

    public @Nullable Collection<String> getFsRarIds() {
        return fsRarIds;
    }

    @Override
    public String toString() {
        return "EgaisDocumentsCriteria{" +
                "connections=" + fsRarIds +
                super.toString() +
                '}';
    }
}
