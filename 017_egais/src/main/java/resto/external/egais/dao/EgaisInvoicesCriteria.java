/*
 * Query object for EGAIS invoices of one class, filtered by waybill date range, departments,
 * deletion flag, an optional editability group of incoming-invoice statuses and the RAR ids of
 * EGAIS connections. buildCriteria constructs it from the same inputs, and loadDocuments hands
 * department ids and RAR ids to PropertyUtil.split2. The lambda that split2 calls builds and runs
 * a Hibernate criteria query for the parts it receives. Unlike EgaisDocumentsCriteria, it has no
 * option to include invoices lacking a date, since the waybill date range is always applied.
 */
package resto.external.egais.dao;

import java.util.Collection;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.chain.corporation.DepartmentEntity;
import resto.core.EntityUtil;
import resto.db.Guid;
import resto.db.hibernate.PropertyUtil;
import resto.db.hibernate.TypedCriteria;
import resto.external.AbstractExternalDocument;
import resto.external.dao.AbstractExternalDocumentCriteria;
import resto.external.egais.model.EgaisAbstractDocument;
import resto.external.egais.model.EgaisAbstractInvoice;
import resto.external.egais.model.EgaisAbstractInvoiceItem;
import resto.external.egais.model.incoming.EgaisIncomingInvoice;
import resto.external.egais.model.incoming.EgaisIncomingInvoiceStatus;
import resto.external.egais.model.outgoing.EgaisOutgoingInvoice;

public class EgaisInvoicesCriteria<TDocumentItem extends EgaisAbstractInvoiceItem, TDocument extends EgaisAbstractInvoice<TDocumentItem>>
    extends AbstractExternalDocumentCriteria<TDocumentItem, TDocument>
{

    /**
     * When set, only invoices whose status belongs to this group are loaded; null turns the status
     * filter off.
     */
    private final @Nullable EgaisIncomingInvoiceStatus.Editable statusGroup;
    /**
     * RAR ids matched against the sender id for outgoing invoices and against the source id for
     * all other invoice classes.
     */
    private final @Nullable Collection<String> fsRarIds;
    
    protected EgaisInvoicesCriteria(
            @NotNull Class<TDocument> documentClass,
            @NotNull Date dateFrom,
            @NotNull Date dateTo,
            boolean includeDeleted,
            @Nullable EgaisIncomingInvoiceStatus.Editable editable,
            @Nullable Collection<DepartmentEntity> departments,
            @Nullable Collection<String> fsRarIds
    ) {
        super(documentClass, dateFrom, dateTo, includeDeleted, departments);
        this.statusGroup = editable;
        this.fsRarIds = fsRarIds;
    }

    @SuppressWarnings("unused")
    public static <TDocumentItem extends EgaisAbstractInvoiceItem, TDocument extends EgaisAbstractInvoice<TDocumentItem>>
    EgaisInvoicesCriteria<TDocumentItem, TDocument> buildCriteria(
            @NotNull Class<TDocument> documentClass,
            @NotNull Date dateFrom,
            @NotNull Date dateTo,
            boolean includeDeleted,
            @Nullable EgaisIncomingInvoiceStatus.Editable editable,
            @Nullable Collection<DepartmentEntity> departments,
            @Nullable Collection<String> fsRarIds
    ) {
        return new EgaisInvoicesCriteria<>(documentClass, dateFrom, dateTo, includeDeleted, editable, departments, fsRarIds);
    }

    @NotNull
    public List<TDocument> loadDocuments() {
        final Set<Guid> departments;
        if (getDepartments() == null) {
            departments = null;
        } else {
            // A null department list reaches split2 as null, with no null id added; a non-null
            // list gains the null entry.
            departments = new HashSet<>(EntityUtil.getEntitiesIds(getDepartments()));
            // документы без подразделения тоже учитываем
            departments.add(null);
        }
        return PropertyUtil.split2(
                departments,
                getFsRarIds(),
                EgaisAbstractDocument::getSourceRarId,
                (departmentsPart, fsRarIdsPart) -> {
                    // The waybill date range includes dateFrom and is combined with the department
                    // part given to this call.
                    final TypedCriteria<TDocument> invoiceCriteria =
                            TypedCriteria.forClass(getDocumentClass())
                                    .add(EgaisAbstractInvoice.WB_DATE_PROPERTY.betweenIncludingLower(getDateFrom(), getDateTo()))
                                    .add(EgaisAbstractDocument.DEPARTMENT_ID.isIn(departmentsPart));

                    if(!isIncludeDeleted()) {
                        invoiceCriteria.add(AbstractExternalDocument.DELETED_PROPERTY.isEqualTo(Boolean.FALSE));
                    }

                    if (getStatusGroup() != null) {
                        // Expands the requested group into the set of every
                        // EgaisIncomingInvoiceStatus whose getStatusGroup equals it, and that set
                        // then filters INVOICE_STATUS. A group that no status reports gives an
                        // empty set. The set is rebuilt on each call of the lambda.
                        final Set<EgaisIncomingInvoiceStatus> statuses =
                                EnumSet.allOf(EgaisIncomingInvoiceStatus.class)
                                        .stream()
                                        .filter(s -> s.getStatusGroup() == getStatusGroup())
                                        .collect(Collectors.toSet());
                        invoiceCriteria.add(EgaisIncomingInvoice.INVOICE_STATUS.isIn(statuses));
                    }

                    // Outgoing invoices and their subclasses are matched by the sender's RAR id,
                    // every other class by the source RAR id.
                    if (EgaisOutgoingInvoice.class.isAssignableFrom(getDocumentClass())) {
                        invoiceCriteria.add(EgaisAbstractDocument.SENDER_RAR_ID.isIn(fsRarIdsPart));
                    } else {
                        invoiceCriteria.add(EgaisAbstractDocument.SOURCE_RAR_ID.isIn(fsRarIdsPart));
                    }

                    // One query is run per lambda call, restricted to the department and RAR id
                    // parts of that call.
                    return invoiceCriteria.list();
                }
        );
    }

    public @Nullable EgaisIncomingInvoiceStatus.Editable getStatusGroup() {
        return statusGroup;
    }

    public @Nullable Collection<String> getFsRarIds() {
        return fsRarIds;
    }

    @Override
    public String toString() {
        return "EgaisInvoicesCriteria{" +
                "connections=" + fsRarIds +
                super.toString() +
                '}';
    }
}
