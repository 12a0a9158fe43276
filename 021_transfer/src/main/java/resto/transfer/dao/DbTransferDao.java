/*
 * Reads transfer data from the database through Hibernate criteria: mapping elements, incoming and
 * outgoing invoices, cash-session closings, the events of one session, and header objects for
 * export documents. The class holds no fields, so every method builds its query anew on each call
 * and no state is shared between calls. getDocumentHeaders runs one projection query per requested
 * document type and wraps each row in an ExternalInvoice or ExternalOutgoingInvoice. The
 * profit-taking type is handed to getAllProfitTakingHeaders, which makes one ExternalProfitTaking
 * per close-session event. When the opened-period flag is set, both paths read the period start
 * date from the EntityManager service and filter on it.
 */
package resto.transfer.dao;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.hibernate.Criteria;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.LocalDate;

import resto.RestoException;
import resto.back.accounting.Account;
import resto.back.documents.AbstractDocument;
import resto.back.documents.DocumentStatus;
import resto.back.sales.CloseSessionEvent;
import resto.back.sales.ItemSaleEvent;
import resto.back.sales.OrderPaymentEvent;
import resto.back.store.AbstractInvoiceDocument;
import resto.back.store.IncomingInvoice;
import resto.back.store.OutgoingInvoice;
import resto.back.store.Store;
import resto.chain.corporation.DepartmentEntity;
import resto.config.Conception;
import resto.core.RestoContexts;
import resto.core.RestoServiceLocator;
import resto.core.ServiceContext;
import resto.customization.EditionManager;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.hibernate.CriteriaResult;
import resto.db.hibernate.HibernateSession;
import resto.db.hibernate.ProjectionBuilder;
import resto.db.hibernate.PropertyUtil;
import resto.db.hibernate.TypedCriteria;
import resto.event.RestoEvent;
import resto.event.UserActionEvent;
import resto.front.User;
import resto.transfer.MappingElement;
import resto.transfer.documents.ExternalDocument;
import resto.transfer.documents.ExternalDocumentType;
import resto.transfer.documents.ExternalInvoice;
import resto.transfer.documents.ExternalOutgoingInvoice;
import resto.transfer.documents.ExternalProfitTaking;
import resto.utils.DateUtils;

@ServiceContext(RestoContexts.NOT_AEM)
public class DbTransferDao implements TransferDao {

    @Override
    @NotNull
    public Collection<MappingElement> getMappingElements() {
        // No filter is applied, so every stored mapping element comes back.
        return TypedCriteria.forClass(MappingElement.class).list();
    }

    @NotNull
    @Override
    public <T extends AbstractInvoiceDocument<?>> Collection<T> getInvoiceDocuments(
            @NotNull Class<T> cls,
            @NotNull String documentNumber,
            @Nullable LocalDate documentDate,
            @Nullable User supplier,
            @Nullable Store store) {

        // The document number must always match exactly. Each other filter is added only when its
        // argument is non-null, so a null date, supplier or store places no limit on that field.
        TypedCriteria<T> criteria = TypedCriteria.forClass(cls)
                .add(AbstractDocument.DOCUMENT_NUMBER.isEqualTo(documentNumber));
        if (documentDate != null) {
            // The same date is passed as both bounds, so the range covers that one date as
            // DateUtils defines its business-day limits, not an exact timestamp.
            criteria.add(AbstractInvoiceDocument.DATE_INCOMING
                    .satisfies(DateUtils.getBizDaysCriteria(documentDate, documentDate)));
        }

        if (supplier != null) {
            criteria.add(AbstractInvoiceDocument.SUPPLIER.isEqualTo(supplier));
        }
        if (store != null) {
            criteria.add(AbstractInvoiceDocument.DEFAULT_STORE.isEqualTo(store));
        }
        return criteria.list();
    }

    /**
     * PropertyUtil.split2 calls the lambda with parts of elementTypes and conceptions. Each call
     * queries mapping elements of the given transfer type whose element type and conception are
     * both in the parts it was handed.
     */
    @SuppressWarnings("unchecked")
    @Override
    @NotNull
    public Collection<MappingElement> getMappingElements(@NotNull String transferType, @Nullable List<String> elementTypes,
            @Nullable Collection<Conception> conceptions) {
        //noinspection ConstantConditions
        return PropertyUtil.split2(elementTypes, conceptions, MappingElement::getConception, (elementTypesPart, conceptionsPart) ->
                TypedCriteria.forClass(MappingElement.class)
                        .add(MappingElement.TRANSFER_TYPE.isEqualTo(transferType))
                        .add(MappingElement.ELEMENT_TYPE.isIn(elementTypesPart))
                        .add(MappingElement.CONCEPTION.isIn(conceptionsPart))
                        .list());
    }

    @Override
    @NotNull
    public Collection<CloseSessionEvent> findSessions(
            int sessionNumber,
            int cashRegNumber,
            @Nullable DepartmentEntity department,
            @Nullable Conception conception) {
        // Cash register number, session number and conception are always part of the query, so the
        // conception argument is compared even when it is null.
        TypedCriteria<CloseSessionEvent> criteria = TypedCriteria.forClass(CloseSessionEvent.class)
                .add(CloseSessionEvent.CASHREGISTER_NUMBER.isEqualTo(cashRegNumber))
                .add(UserActionEvent.SESSION_NUMBER.isEqualTo(sessionNumber))
                .add(CloseSessionEvent.CONCEPTION.isEqualTo(conception));
        // The department filter applies only in the chain edition; in other editions the
        // department argument is ignored.
        if (EditionManager.INSTANCE.current().isChain()) {
            criteria.add(CloseSessionEvent.DEPARTMENT.isEqualTo(department));
        }
        return criteria.list();
    }

    @Override
    @NotNull
    public Collection<RestoEvent> getSessionEvents(@NotNull Guid sessionId) {
        // A session's events are spread over three classes, so three separate queries by session
        // id are appended in a fixed order: user actions, then payments, then item sales. No
        // duplicates are removed.
        final List<RestoEvent> result = Lists.newArrayList();
        // все события сессии
        result.addAll(TypedCriteria.forClass(UserActionEvent.class)
                .add(UserActionEvent.SESSION_ID.isEqualTo(sessionId))
                .list());
        // все события оплаты заказа
        result.addAll(TypedCriteria.forClass(OrderPaymentEvent.class)
                .add(OrderPaymentEvent.SESSION_ID.isEqualTo(sessionId))
                .list());
        // все события продажи заказа
        result.addAll(TypedCriteria.forClass(ItemSaleEvent.class)
                .add(ItemSaleEvent.SESSION_ID.isEqualTo(sessionId))
                .list());
        return result;
    }

    @Override
    public Collection<ExternalDocument> getDocumentHeaders(@NotNull Set<ExternalDocumentType> types,
                                                           boolean inOpenedPeriod) {
        final List<ExternalDocument> result = Lists.newArrayList();
        for (ExternalDocumentType documentType : types) {
            // A fresh builder per type keeps one type's extra columns out of another type's
            // projection.
            final ProjectionBuilder builder = new ProjectionBuilder();
            // These five common columns are read back below to build the shared header.
            builder.append(AbstractDocument.DOCUMENT_NUMBER.typedGroupValue());
            builder.append(AbstractDocument.DATE_INCOMING.typedGroupValue());
            builder.append(AbstractDocument.STATUS.typedGroupValue());
            builder.append(AbstractDocument.ID.typedGroupValue());
            builder.append(AbstractDocument.CONCEPTION.typedGroupValue());
            // Document number, date, status, id and conception are always projected. Each type then
            // adds its own columns to its own builder before its own query runs.
            switch (documentType) {
                case INCOMING_INVOICE:
                    builder.append(IncomingInvoice.INCOMING_DATE.typedGroupValue());
                    builder.append(IncomingInvoice.INCOMING_DOCUMENT_NUMBER.typedGroupValue());
                    builder.append(IncomingInvoice.INVOICE.typedGroupValue());
                    builder.append(IncomingInvoice.SUPPLIER.typedGroupValue());
                    builder.append(IncomingInvoice.EMPLOYEE_PASS_TO_ACCOUNT.typedGroupValue());
                    builder.append(IncomingInvoice.DEFAULT_STORE.typedGroupValue());
                    break;
                case OUTGOING_INVOICE:
                    builder.append(OutgoingInvoice.REVENUE_ACCOUNT.typedGroupValue());
                    builder.append(OutgoingInvoice.EXPENSE_ACCOUNT.typedGroupValue());
                    builder.append(OutgoingInvoice.SUPPLIER.typedGroupValue());
                    builder.append(OutgoingInvoice.DEFAULT_STORE.typedGroupValue());
                    break;
                case PROFIT_TAKING_DOCUMENT:
                    // Profit-taking documents come from close-session events, not from a
                    // projection, so continue skips the query below for this type.
                    result.addAll(getAllProfitTakingHeaders(inOpenedPeriod));
                    continue;
                default:
                    // An unknown type stops the whole call with an exception, even if headers for
                    // earlier types were already collected.
                    throw RestoException.format("Unexpected type of document: %s", documentType);
            }
            // A type whose native type has no document class is skipped without running a query.
            if(documentType.getNativeType().getDocumentClass() == null) {
                continue;
            }
            final Criteria criteria = HibernateSession.get().
                    createCriteria(documentType.getNativeType().getDocumentClass());
            // Deleted documents never enter the result.
            criteria.add(AbstractDocument.STATUS.isNotEqualTo(DocumentStatus.DELETED));
            if (inOpenedPeriod) {
                // The period start is read from the EntityManager service on each pass; only
                // documents dated on or after it are kept.
                final Date startOfOpenedPeriod = RestoServiceLocator.get(EntityManager.class).getPeriodStartDate();
                criteria.add(AbstractDocument.DATE_INCOMING.greaterOrEquals(startOfOpenedPeriod));
            }
            // Each CriteriaResult is read with the same typedGroupValue keys that were appended to
            // the builder. A column added in the first switch must therefore be read back in the
            // second switch, and the reverse.
            for (CriteriaResult criteriaResult : builder.buildAndList(criteria)) {
                final DocumentStatus status = criteriaResult.get(AbstractDocument.STATUS.typedGroupValue());
                // The processed flag is true only for PROCESSED status. Date, number, id and
                // conception come straight from the common columns.
                final ExternalDocument.Header header = new ExternalDocument.Header(
                        criteriaResult.get(AbstractDocument.DATE_INCOMING.typedGroupValue()),
                        criteriaResult.get(AbstractDocument.DOCUMENT_NUMBER.typedGroupValue()),
                        status == DocumentStatus.DELETED,
                        status == DocumentStatus.PROCESSED,
                        criteriaResult.get(AbstractDocument.ID.typedGroupValue()),
                        criteriaResult.get(AbstractDocument.CONCEPTION.typedGroupValue())
                );
                final ExternalDocument document;
                // This switch must cover each type that gets through the first switch and reaches
                // the query. Today those are the incoming and outgoing invoice types.
                switch (documentType) {
                    case INCOMING_INVOICE:
                        document = new ExternalInvoice(header);
                        ((ExternalInvoice)document).initializeHeader(
                                criteriaResult.get(IncomingInvoice.INCOMING_DOCUMENT_NUMBER.typedGroupValue()),
                                criteriaResult.get(IncomingInvoice.INCOMING_DATE.typedGroupValue()),
                                criteriaResult.get(IncomingInvoice.INVOICE.typedGroupValue()),
                                criteriaResult.get(IncomingInvoice.SUPPLIER.typedGroupValue()),
                                criteriaResult.get(IncomingInvoice.EMPLOYEE_PASS_TO_ACCOUNT.typedGroupValue()),
                                criteriaResult.get(IncomingInvoice.DEFAULT_STORE.typedGroupValue())
                        );
                        break;
                    case OUTGOING_INVOICE:
                        document = new ExternalOutgoingInvoice(header);
                        ((ExternalOutgoingInvoice)document).initializeHeader(
                                criteriaResult.get(OutgoingInvoice.REVENUE_ACCOUNT.typedGroupValue()),
                                criteriaResult.get(OutgoingInvoice.EXPENSE_ACCOUNT.typedGroupValue()),
                                criteriaResult.get(OutgoingInvoice.SUPPLIER.typedGroupValue()),
                                criteriaResult.get(OutgoingInvoice.DEFAULT_STORE.typedGroupValue())
                        );
                        break;
                    default:
                        // Only reached if a type is added to the first switch but not here; the
                        // check that follows turns that case into an exception.
                        document = null;
                        break;
                }
                if (document == null) {
                    throw RestoException.format("Unexpected type of document: %s", documentType);
                }
                result.add(document);
            }
        }
        // Headers are grouped by type, in the iteration order of the given set.
        return result;
    }

    @NotNull
    private static Collection<ExternalDocument> getAllProfitTakingHeaders(boolean inOpenedPeriod) {
        final List<ExternalDocument> result = Lists.newArrayList();
        final TypedCriteria<CloseSessionEvent> closeSessionEventsCriteria =
                TypedCriteria.forClass(CloseSessionEvent.class);
        // The opened-period filter is checked against the event's own DATE field, because
        // close-session events have no document date.
        if (inOpenedPeriod) {
            final Date startOfOpenedPeriod = RestoServiceLocator.get(EntityManager.class).getPeriodStartDate();
            closeSessionEventsCriteria.add(CloseSessionEvent.DATE.greaterOrEquals(startOfOpenedPeriod));
        }
        for (CloseSessionEvent event : closeSessionEventsCriteria.list()) {
            result.add(new ExternalProfitTaking(event));
        }
        return result;
    }
}
