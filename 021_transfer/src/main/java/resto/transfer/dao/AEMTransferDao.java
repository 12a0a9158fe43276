/*
 * Answers transfer queries by scanning every entity of a class cached in an in-memory entity
 * manager and filtering in Java, with no database query. Each method loads all cached instances of
 * one or more classes, keeps those matching its arguments and returns them in a new list. Most
 * nullable arguments mean no restriction on that field. The only instance state is the injected
 * manager; document headers also use the period start date from the EntityManager obtained through
 * the service locator.
 */
package resto.transfer.dao;

import com.google.common.base.Objects;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.LocalDate;

import resto.RestoException;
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
import resto.db.AbstractMemoryEntityManager;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.event.RestoEvent;
import resto.event.UserActionEvent;
import resto.front.User;
import resto.transfer.MappingElement;
import resto.transfer.documents.ExternalDocument;
import resto.transfer.documents.ExternalDocumentType;
import resto.transfer.documents.ExternalInvoice;
import resto.transfer.documents.ExternalOutgoingInvoice;
import resto.transfer.documents.ExternalProfitTaking;

/**
 * Data Access Object for the transfer.
 * Data is read from memory, which is determined by the entity manager.
 */
@ServiceContext(RestoContexts.AEM)
public class AEMTransferDao implements TransferDao {

    /**
     * Source of every collection scanned here, set once in the constructor and shared by all
     * queries.
     */
    private final AbstractMemoryEntityManager entityManager;

    public AEMTransferDao(AbstractMemoryEntityManager entityManager) {
        this.entityManager = entityManager;
    }

    @NotNull
    @Override
    public Collection<MappingElement> getMappingElements() {
        // Returns what getAllCached gives without filtering or copying, unlike the filtered
        // overload, which builds a new list.
        return entityManager.getAllCached(MappingElement.class);
    }

    @NotNull
    @Override
    public <T extends AbstractInvoiceDocument<?>> Collection<T> getInvoiceDocuments(
            @NotNull final Class<T> cls, @NotNull final String documentNumber,
            @Nullable final LocalDate documentDate, @Nullable final User supplier, @Nullable final Store store) {
        final Collection<T> result = Lists.newArrayList();
        // The cached collection is iterated through the raw base type, so each element is cast
        // back to T.
        for (final AbstractInvoiceDocument<?> document : entityManager.getAllCached(cls)) {
            @SuppressWarnings("unchecked")
            final T invoice = (T) document;

            // The document number must match exactly, and a null date, supplier or store skips
            // that check. The date is compared by day: an incoming date at 14:30 on a day becomes
            // that day's LocalDate, in the default time zone, so it matches a documentDate of that
            // day.
            if (documentNumber.equals(invoice.getDocumentNumber())
                    && (documentDate == null || documentDate.equals(new LocalDate(invoice.getDateIncoming())))
                    && (supplier == null || supplier.equals(invoice.getSupplier()))
                    && (store == null || store.equals(invoice.getDefaultStore()))) {
                result.add(invoice);
            }
        }

        return result;
    }

    @NotNull
    @Override
    public Collection<MappingElement> getMappingElements(
            @NotNull final String transferType, @Nullable final List<String> elementTypes,
            @Nullable final Collection<Conception> conceptions) {
        final List<MappingElement> result = Lists.newArrayList();
        for (final MappingElement element : entityManager.getAllCached(MappingElement.class)) {
            // The transfer type is required. A null elementTypes or conceptions accepts any value,
            // but an empty list accepts nothing, because contains is then always false.
            if (transferType.equals(element.getTransferType())
                    && (elementTypes == null || elementTypes.contains(element.getElementType()))
                    && (conceptions == null || conceptions.contains(element.getConception()))) {
                result.add(element);
            }
        }
        return result;
    }

    @NotNull
    @Override
    public Collection<CloseSessionEvent> findSessions(int sessionNumber, int cashRegNumber,
                                                      @Nullable DepartmentEntity department, @Nullable Conception conception) {
        final List<CloseSessionEvent> result = Lists.newArrayList();
        for (final CloseSessionEvent event : entityManager.getAllCached(CloseSessionEvent.class)) {
            // Conception uses Objects.equal, so unlike the other nullable arguments a null
            // conception is no wildcard: it matches only events whose conception is also null.
            // Department is compared only in the chain edition; otherwise the argument is ignored.
            if ((event.getSessionNumber() == sessionNumber) && (event.getCashRegNumber() == cashRegNumber)
                    && Objects.equal(conception, event.getConception())
                    && (!EditionManager.INSTANCE.current().isChain() || Objects.equal(event.getDepartment(), department))) {
                result.add(event);
            }
        }
        return result;
    }

    @NotNull
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Collection<RestoEvent> getSessionEvents(@NotNull final Guid sessionId) {
        // The result holds all matching UserActionEvents, then payments, then item sales, each
        // group in cache iteration order.
        final List<RestoEvent> result = Lists.newArrayList();

        // User action and item sale events are added through a raw List cast, which skips the
        // compile-time element type check; payments are added directly.
        for (final UserActionEvent event : entityManager.getAllCached(UserActionEvent.class)) {
            if (sessionId.equals(event.getSessionId())) {
                ((List) result).add(event);
            }
        }

        for (final OrderPaymentEvent event : entityManager.getAllCached(OrderPaymentEvent.class)) {
            if (sessionId.equals(event.getSessionId())) {
                result.add(event);
            }
        }

        for (final ItemSaleEvent event : entityManager.getAllCached(ItemSaleEvent.class)) {
            if (sessionId.equals(event.getSessionId())) {
                ((List) result).add(event);
            }
        }

        return result;
    }

    @Override
    public Collection<ExternalDocument> getDocumentHeaders(final @NotNull Set<ExternalDocumentType> types,
                                                           final boolean inOpenedPeriod) {
        // Read once, before the loop, from the locator's EntityManager rather than the injected
        // one. Only profit-taking documents use it.
        final Date periodStartDate = RestoServiceLocator.get(EntityManager.class).getPeriodStartDate();
        final List<ExternalDocument> result = Lists.newArrayList();
        // Types are handled in the set's iteration order, so results are grouped by type in that
        // order.
        for (final ExternalDocumentType documentType : types) {

            switch (documentType) {
                case PROFIT_TAKING_DOCUMENT:

                    for (final CloseSessionEvent event : entityManager.getAllCached(CloseSessionEvent.class)) {

                        // Sessions are filtered only by date, with no status check. Because before
                        // is strict, a session dated exactly at the period start is kept.
                        if (inOpenedPeriod) {
                            if (event.getDate().before(periodStartDate)) {
                                continue;
                            }
                        }

                        result.add(new ExternalProfitTaking(event));
                    }
                    break;

                case INCOMING_INVOICE:

                    for (final IncomingInvoice invoice : entityManager.getAllCached(IncomingInvoice.class)) {

                        // Deleted invoices are dropped whatever the flag. The open-period test is
                        // left to the invoice itself rather than to periodStartDate.
                        if (invoice.getStatus() != DocumentStatus.DELETED
                                && (!inOpenedPeriod || invoice.isInOpenPeriod())) {
                            final ExternalInvoice externalInvoice =
                                    new ExternalInvoice(new ExternalDocument.Header((AbstractDocument) invoice));
                            externalInvoice.initializeHeader(invoice);
                            result.add(externalInvoice);
                        }
                    }
                    break;

                case OUTGOING_INVOICE:

                    for (final OutgoingInvoice invoice : entityManager.getAllCached(OutgoingInvoice.class)) {

                        if (invoice.getStatus() != DocumentStatus.DELETED
                                && (!inOpenedPeriod || invoice.isInOpenPeriod())) {
                            final ExternalOutgoingInvoice externalInvoice =
                                    new ExternalOutgoingInvoice(new ExternalDocument.Header((AbstractDocument) invoice));
                            externalInvoice.initializeHeader(invoice);
                            result.add(externalInvoice);
                        }
                    }
                    break;

                default:
                    // Any other type in the set aborts the whole call with a RestoException, and
                    // headers already collected are not returned.
                    throw RestoException.format("Unexpected type of document: %s", documentType);
            }
        }
        return result;
    }
}
