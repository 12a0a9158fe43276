/*
 * Loads data from outside sources into the server's entity store: reference data, mapping
 * elements, users, menus, documents, incentive programs, announcements and cafe-session sales.
 * Sales import runs in two phases. The first phase converts sessions, handles sessions that
 * already exist, saves events and transactions and builds write-off documents inside one
 * transaction and store session. The second phase then deletes leftover item sale events of
 * replaced sessions through deleteSessionExtraInDbMode, outside that transaction. Document numbers
 * of deleted write-off documents are keyed by DocumentIdentifier and handed to matching new
 * documents. Menu, user, incentive-program and announcement imports each create an
 * ImportResolvingStrategy, convert the external objects through it, and most then validate
 * unresolved references and save each entity kind in a fixed order before calling saveEntities.
 */
package resto.transfer;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.util.StringUtils;

import resto.DisplayableException;
import resto.RestoException;
import resto.back.accounting.Account;
import resto.back.accounting.CafeSessionTransaction;
import resto.back.accounting.OrderPaymentTransaction;
import resto.back.accounting.dao.TransactionsDao;
import resto.back.documents.Document;
import resto.back.documents.DocumentService;
import resto.back.documents.DocumentStatus;
import resto.back.documents.DocumentType;
import resto.back.employees.CounteragentTransaction;
import resto.back.employees.EmployeePercentPayment;
import resto.back.employees.IncentivePayment;
import resto.back.employees.PayInOutEvent;
import resto.back.employees.PayInOutTransaction;
import resto.back.employees.PenaltyOrBonusTransaction;
import resto.back.employees.PersonalSessionClosedPayment;
import resto.back.employees.UserAdvanceTransaction;
import resto.back.sales.CloseSessionEvent;
import resto.back.sales.DishDeletionStatus;
import resto.back.sales.ItemSaleEvent;
import resto.back.sales.OrderPaymentEvent;
import resto.back.store.AssemblyChart;
import resto.back.store.AssemblyChartItem;
import resto.back.store.AssemblyChartTable;
import resto.back.store.IncomingInvoice;
import resto.back.store.MeasureUnit;
import resto.back.store.Product;
import resto.back.store.ProductCategory;
import resto.back.store.ProductGroup;
import resto.back.store.ProductTreeEntity;
import resto.back.store.Store;
import resto.back.store.recompute.StoreSessionAccessor;
import resto.back.store.recompute.StoreSessionTemplate;
import resto.caller.Arg;
import resto.caller.Op;
import resto.chain.corporation.CorporationService;
import resto.chain.corporation.Department;
import resto.chain.corporation.DepartmentEntity;
import resto.config.Conception;
import resto.config.CookingPlaceType;
import resto.config.CookingPlaceTypeSettings;
import resto.config.Group;
import resto.config.PaymentTypeDiscountConstraint;
import resto.config.RestaurantSection;
import resto.core.EntityUtil;
import resto.core.RestoServiceLocator;
import resto.customization.EditionManager;
import resto.db.AsyncEntityManager;
import resto.db.ByValue;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.PersistedEntity;
import resto.db.Transactional;
import resto.db.hibernate.HibernateSession;
import resto.db.hibernate.TypedCriteria;
import resto.event.BackEvents;
import resto.event.RestoEvent;
import resto.front.CafeSetup;
import resto.front.Role;
import resto.front.User;
import resto.front.announcements.Announcement;
import resto.front.card_processing.iikonet.IikoNetSettings;
import resto.front.order.RemovalType;
import resto.front.payment.ExternalApiPaymentType;
import resto.front.payment.NonCashPaymentType;
import resto.front.payment.PaymentSystem;
import resto.front.payment.PaymentType;
import resto.front.processing.DocumentHeader;
import resto.front.processing.DocumentProcessingState;
import resto.front.processing.PartiallyProcessableDocument;
import resto.front.processing.SessionWriteoffHelper;
import resto.front.setup.QuickLabels;
import resto.incentive.IncentiveProgram;
import resto.incentive.service.IncentiveService;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerErrors;
import resto.localization.generated.RestoServerResources;
import resto.replication.ServerInstance;
import resto.replication.dao.ReplicationDao;
import resto.rpc.NotTransacted;
import resto.rpc.RemoteService;
import resto.salesdata.CafeSessionSalesData;
import resto.salesdata.OrderSalesData;
import resto.salesdata.ReferenceData;
import resto.transfer.dao.TransferDao;
import resto.transfer.discount.ExternalDiscountInfo;
import resto.transfer.documents.ExternalDocument;
import resto.transfer.documents.ExternalDocumentsAccessor;
import resto.transfer.documents.ExternalInvoice;
import resto.transfer.employees.ExternalAnnouncement;
import resto.transfer.employees.ExternalAnnouncementAdapter;
import resto.transfer.employees.ExternalRole;
import resto.transfer.employees.ExternalUser;
import resto.transfer.menu.ExternalIncentiveProgram;
import resto.transfer.menu.ExternalIncentiveProgramAdapter;
import resto.transfer.menu.ExternalMenu;
import resto.transfer.menu.ExternalMenuGroup;
import resto.transfer.menu.ExternalPaymentTypeDiscountConstraint;
import resto.transfer.rkeeper.ImportHelper;
import resto.transfer.rkeeper.MappingValidator;
import resto.transfer.rkeeper.RKeeperMenu;
import resto.transfer.settings.MappingConfig;
import resto.utils.ProductHelper;
import resto.utils.log4j.RestoLogger;
import resto.utils.reflect.ReflectionUtil;

/**
 * Published as the remote service named "import". Every member is static, and the logger is the
 * only shared field, so calls share no import state through this class.
 */
@RemoteService(name = "import")
public class ImportService {
    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * A null importer makes the call a no-op; otherwise the flag goes unchanged to
     * EntityImporter.importData, which decides how entities that are absent from the input are
     * handled.
     */
    @Op(waitFlush = true)
    public static void importEntities(
            @Arg("entityImporter") EntityImporter entityImporter,
            @Arg("markNotImportedAsDeleted") boolean markNotImportedAsDeleted) throws Exception {
        if (entityImporter != null) {
            entityImporter.importData(markNotImportedAsDeleted);
        }
    }

    /**
     * A single element type is wrapped in a one-element list, and a null type becomes a null
     * filter for the DAO; no conception filter is applied. The DAO result is copied into a new
     * ArrayList before it is returned.
     */
    @Op
    public static List<MappingElement> getMappingElementsAll(@Arg("transferType") @NotNull String transferType, @Arg("elementType") @Nullable String elementType) {
        return new ArrayList<>(RestoServiceLocator.get(TransferDao.class).getMappingElements(transferType, (elementType != null ? Arrays.asList(elementType) : null), null));
    }

    @Op
    public static List<MappingElement> getMappingElements(@Arg("transferType") @NotNull String transferType, @Arg("elementTypes") @Nullable List<String> elementTypes) {
        // Same as getMappingElementsAll, except the caller passes the whole list of element types,
        // or null, directly to the DAO.
        return new ArrayList<>(RestoServiceLocator.get(TransferDao.class).getMappingElements(transferType, elementTypes, null));
    }

    @Op
    @NotNull
    public static List<MappingElement> getMappingElementsWithConception(@Arg("transferType") @NotNull String transferType,
                                                                        @Arg("elementTypes") @Nullable List<String> elementTypes,
                                                                        @Arg("conception") @Nullable Conception conception) {
        // The conception is always wrapped with Collections.singleton, so a null conception
        // reaches the DAO as a one-element set holding null, not as a null filter as in the two
        // methods above.
        return new ArrayList<>(RestoServiceLocator.get(TransferDao.class).getMappingElements(transferType, elementTypes, Collections.singleton(conception)));
    }


    @Op
    public static void importMappingElements(@Arg("mappingElements") List<ByValue<MappingElement>> mappingElements) {
        // Same as the department variant with no starting department.
        importMappingElementsByDepartment(mappingElements, null);
    }

    @Op
    public static void importMappingElementsByDepartment(@Arg("mappingElements") List<ByValue<MappingElement>> mappingElements, @Arg("department") @Nullable DepartmentEntity startImportDepartment) {
        // A null list does nothing. Validation covers the whole list before the first element is
        // merged, and each element is saved through its by-value copy.
        if (mappingElements != null) {
            MappingValidator validator = new MappingValidator();
            validator.validateImport(mappingElements, startImportDepartment);

            for (ByValue<MappingElement> mappingElement : mappingElements) {

                RestoServiceLocator.get(EntityManager.class).mergeSaveOrUpdate(mappingElement.value());
            }
        }
    }

    @Op
    public static void deleteMappingElements(@Arg("mappingElements") List<MappingElement> mappingElements) {
        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        // Each element is fetched again by id with getStrict, so the stored instance is deleted
        // rather than the passed object. A null list fails on the loop.
        for (MappingElement element : mappingElements) {
            MappingElement el = em.getStrict(MappingElement.class, element.getId());
            em.delete(el);
        }
    }

    @Op(waitFlush = true)
    public static void importReferenceData(
            @Arg("referenceData") ReferenceData referenceData) {

        // Each reference collection is merged by Guid in this fixed order. Products and groups
        // come last, after the categories, measure units and cooking place types they may point
        // to.
        importEntitiesByGuid(referenceData.getProductCategories(), ProductCategory.class, null);
        importEntitiesByGuid(referenceData.getMeasureUnits(), MeasureUnit.class, null);
        importEntitiesByGuid(referenceData.getCookingPlaceTypes(), CookingPlaceType.class, null);
        importEntitiesByGuid(referenceData.getAccounts(), Account.class, null);
        // For a role that already exists, the stored permissions are copied onto the incoming role
        // before the merge, so importing a role never overwrites its permissions.
        importEntitiesByGuid(referenceData.getRoles(), Role.class, new String[]{"permissions"});
        // For an existing user, the login name, password hash, permissions and roles are taken
        // from the stored record. Only the other fields come from the imported data.
        importEntitiesByGuid(referenceData.getUsers(), User.class, new String[]{"loginName", "passwordHash", "permissions", "roles"});
        importEntitiesByGuid(referenceData.getProductsAndGroups(), ProductTreeEntity.class, null);

        Map<Product, Collection<AssemblyChart>> assemblyCharts = referenceData.getAssemblyCharts();
        for (Map.Entry<Product, Collection<AssemblyChart>> productListEntry : assemblyCharts.entrySet()) {
            Collection<AssemblyChart> productCharts = productListEntry.getValue();
            for (AssemblyChart chart : productCharts) {
                // Every chart and chart item gets a fresh Guid, so the imported charts are stored
                // as new rows instead of merging into charts that have the same ids.
                chart.setId(Guid.next());
                for (AssemblyChartItem item : chart.getItems())
                    item.setId(Guid.next());
            }
            // All charts of the product are handed over together with the reference data's start
            // date, replacing that product's chart set from that date.
            AssemblyChartTable.getInstance().replaceItems(productListEntry.getKey(), referenceData.getDateFrom(), productCharts);
        }
    }

    @NotTransacted
    public static void deleteSessionExtraInDbMode(@NotNull Guid sessionId) {
        LOG.info("deleteSesssion in db: " + sessionId);
        final Set<RestoEvent> sessionEvents = Sets.newHashSet();
        HibernateSession.exec(() -> sessionEvents.addAll(
                TypedCriteria.forClass(ItemSaleEvent.class)
                        .add(ItemSaleEvent.SESSION_ID.isEqualTo(sessionId))
                        .list()));

        final EntityManager em = RestoServiceLocator.get(EntityManager.class);
        em.runTransacted(() -> em.deleteAll(sessionEvents));
        LOG.info("deleteSesssion end");
    }

    @Transactional
    public static Map<DocumentIdentifier, String> deleteSesssion(@NotNull CloseSessionEvent sessionEvent) {
        Guid sessionGuid = sessionEvent.getSessionId();
        LOG.info("deleteSesssion: " + sessionGuid);
        final EntityManager em = RestoServiceLocator.get(EntityManager.class);
        Map<DocumentIdentifier, String> numbers = Maps.newHashMap();
        Set<RestoEvent> sessionEvents = Sets.newHashSet(
                RestoServiceLocator.get(TransferDao.class).getSessionEvents(sessionGuid));
        em.deleteAll(sessionEvents);

        List<CafeSessionTransaction> sessionTransactions = Lists.newArrayList();
        final TransactionsDao transactionsDao = RestoServiceLocator.get(TransactionsDao.class);
        // Transactions of these six employee-related classes belong to the session but are kept
        // when the session is deleted.
        List<Class<? extends CafeSessionTransaction>> excludedClasses = Lists.newArrayList();
        excludedClasses.add(UserAdvanceTransaction.class);
        excludedClasses.add(PersonalSessionClosedPayment.class);
        excludedClasses.add(PenaltyOrBonusTransaction.class);
        excludedClasses.add(CounteragentTransaction.class);
        excludedClasses.add(EmployeePercentPayment.class);
        excludedClasses.add(IncentivePayment.class);
        // The filter compares exact runtime classes with List.contains, so a subclass of an
        // excluded class is still deleted.
        sessionTransactions.addAll(transactionsDao.getBySessionId(CafeSessionTransaction.class, sessionGuid).stream().filter(tr -> !excludedClasses.contains(tr.getClass())).collect(Collectors.toList()));
        em.deleteAll(sessionTransactions);

        List<PartiallyProcessableDocument<?, ?>> documentsToDelete = Lists.newArrayList();
        documentsToDelete.addAll(SessionWriteoffHelper.getDocumentsBySessionId(SessionWriteoffHelper.PARTIALLY_PROCESSABLE_DOCUMENT_TYPES, sessionGuid));
        for (PartiallyProcessableDocument<?, ?> doc : documentsToDelete) {
            DocumentHeader header = doc.getHeader();
            // Documents without a header are deleted but do not record a number, because
            // DocumentIdentifier cannot be built without a header. The key uses the cash register
            // of the session event being deleted.
            if (header != null) {
                numbers.put(new DocumentIdentifier(doc, header, sessionEvent.getCashRegNumber()), doc.getDocumentNumber());
            }
            LOG.info("delete document: " + doc.getId());
            doc.delete();
        }
        LOG.info("session deleted");

        return numbers;
    }

    /**
     * Fails with NoSalesData on an empty list. The first loop deals with sessions that already
     * exist: a session whose id is in sessionsToMerge is deleted and rebuilt from the new data
     * without a duplicate check. Any other session that matches a stored one by number, cash
     * register, department and conception is either deleted (when the reimport setting is on) or
     * rejected. Only after this loop are sessions validated and saved. The returned ids are the
     * sessions deleted along the way, so their leftover item events can be cleaned up later.
     */
    private static Set<Guid> importSalesData(@NotNull Collection<CafeSessionSalesData> salesDataList, Collection<Guid> sessionsToMerge) throws DisplayableException {

        Set<Guid> deletedSessions = Sets.newHashSet();

        if (salesDataList.isEmpty()) {
            throw DisplayableException.error(RestoServerErrors.NoSalesData);
        }

        // Collects old document numbers from every deleted session across the whole batch, so a
        // number can move to a new document produced for any session in the list with the same
        // identifier.
        Map<DocumentIdentifier, String> documentNumbers = Maps.newHashMap();
        for (CafeSessionSalesData sessionSalesData : salesDataList) {
            int cashRegNumber = sessionSalesData.getSessionEvent().getCashRegNumber();
            int sessionNumber = sessionSalesData.getSessionEvent().getSessionNumber();

            if (sessionsToMerge != null && sessionsToMerge.contains(sessionSalesData.getSessionEvent().getSessionId())) {
                Map<DocumentIdentifier, String> numbers = deleteSesssion(sessionSalesData.getSessionEvent());
                documentNumbers.putAll(numbers);
                deletedSessions.add(sessionSalesData.getSessionEvent().getSessionId());
                continue;
            }

            Collection<CloseSessionEvent> currentSessions = RestoServiceLocator.get(TransferDao.class)
                    .findSessions(sessionNumber, cashRegNumber, sessionSalesData.getSessionEvent().getDepartment(), sessionSalesData.getSessionEvent().getConception());
            if (!currentSessions.isEmpty()) {
                // A null reimport setting counts as off, so an existing session then causes the
                // DisplayableException below.
                if (Boolean.TRUE.equals(MappingConfig.INSTANCE.getImportSessionConfig().getReimportSession())) {
                    for (CloseSessionEvent ev : currentSessions) {
                        Map<DocumentIdentifier, String> numbers = deleteSesssion(ev);
                        documentNumbers.putAll(numbers);
                        deletedSessions.add(ev.getSessionId());
                    }
                } else {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Cafe session: ").append(sessionNumber);
                    sb.append(" for cash registry № ").append(cashRegNumber);
                    // The department appears in the message only in the chain edition, where the
                    // same session number and cash register can exist in several departments.
                    if (EditionManager.INSTANCE.current().isChain())
                        sb.append(" for department: ").append(sessionSalesData.getSessionEvent().getDepartment());
                    sb.append(" already exists. To reload, first remove the cafe session.");
                    throw new DisplayableException(sb.toString());
                }
            }
        }

        // Validation starts only after all deletions for the batch have been issued. A session
        // rejected here or as a duplicate above can therefore follow deletions already made for
        // earlier sessions.
        for (CafeSessionSalesData session : salesDataList)
            session.validate();

        for (CafeSessionSalesData sessionSalesData : salesDataList) {
            DocumentProcessingState processingState = new DocumentProcessingState();
            Multimap<OrderPaymentEvent, ItemSaleEvent> saleOrderMap = ArrayListMultimap.create();
            CloseSessionEvent sessionEvent = sessionSalesData.getSessionEvent();
            // The session event is merged rather than saved, because a merged or re-imported
            // session keeps the id of the event that was just deleted.
            sessionEvent.mergeSaveOrUpdate();
            for (OrderSalesData orderData : sessionSalesData.getOrders()) {
                orderData.getPaymentEvent().save();
                // The write-off collects each order's payment event and, below, its item events.
                // process() later turns these into the session's write-off documents.
                processingState.sessionWriteoff().add(orderData.getPaymentEvent());
                for (ItemSaleEvent saleEvent : orderData.getItems()) {
                    // Every item sale takes the session's date, whatever date it arrived with.
                    saleEvent.setDate(sessionEvent.getDate());
                    saleEvent.save();
                    saleOrderMap.put(orderData.getPaymentEvent(), saleEvent);
                }
                processingState.sessionWriteoff().addEvents(orderData.getItems());
                for (OrderPaymentTransaction paymentTransaction : orderData.getPayments()) {
                    paymentTransaction.save();
                }
            }
            if (sessionSalesData.getPayInOutEvents() != null) {
                for (PayInOutEvent payInOutEvent : sessionSalesData.getPayInOutEvents()) {
                    payInOutEvent.save();
                    // Each cash pay-in/out event is stored together with a new PayInOutTransaction
                    // built from it. A null list of these events is skipped.
                    new PayInOutTransaction(payInOutEvent).save();
                }
            }

            Collection<PartiallyProcessableDocument<?, ?>> docs = processingState.sessionWriteoff().process();
            // Item events are flagged as processed after the write-off documents have been built
            // from them.
            for (ItemSaleEvent saleEvent : saleOrderMap.values()) {
                saleEvent.setProcessed(true);
            }
            // Each new document becomes editable and is linked to the session. If a deleted
            // document had the same class, header and cash register, its number is reused, and the
            // entry is removed so that number goes to at most one new document. Example: a deleted
            // document of class X with header H on register 3 numbered 17 passes 17 to the first
            // new X/H/register-3 document.
            for (PartiallyProcessableDocument<?, ?> doc : docs) {
                doc.setEditable(true);
                doc.setSessionId(sessionSalesData.getSessionEvent().getSessionId());

                DocumentIdentifier identifier = new DocumentIdentifier(doc, doc.getHeader(), sessionSalesData.getSessionEvent().getCashRegNumber());
                String oldNumber = documentNumbers.get(identifier);
                if (StringUtils.hasText(oldNumber)) {
                    doc.setDocumentNumber(oldNumber);
                    documentNumbers.remove(identifier);
                }
            }
        }

        return deletedSessions;
    }

    /**
     * Hash key that matches a deleted write-off document to the regenerated one by document class,
     * header and cash register number. The header must not be null, because equals and hashCode
     * dereference it. The cash register may be null and is compared with Objects.equals.
     */
    static class DocumentIdentifier {
        private final Class<?> clazz;
        private final DocumentHeader documentHeader;
        private final Integer cashRegNumber;

        public DocumentIdentifier(PartiallyProcessableDocument<?, ?> document, DocumentHeader documentHeader, Integer cashRegNumber) {

            this.documentHeader = documentHeader;
            this.clazz = document.getClass();
            this.cashRegNumber = cashRegNumber;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            DocumentIdentifier that = (DocumentIdentifier) o;

            if (!Objects.equals(cashRegNumber, that.cashRegNumber)) return false;
            if (!clazz.equals(that.clazz)) return false;
            if (!documentHeader.equals(that.documentHeader)) return false;

            return true;
        }

        @Override
        public int hashCode() {
            // Uses the usual 31-multiplier combination of the same three fields that equals
            // compares, with 0 for a null cash register.
            int result = clazz.hashCode();
            result = 31 * result + documentHeader.hashCode();
            result = 31 * result + (cashRegNumber != null ? cashRegNumber.hashCode() : 0);
            return result;
        }

        public Class<?> getClazz() {
            return clazz;
        }

        public Object getDocumentHeader() {
            return documentHeader;
        }

        public Integer getCashRegNumber() {
            return cashRegNumber;
        }
    }

    @Op(waitFlush = true)
    @NotTransacted
    public static void importExternalSalesData(
            @Arg("externalCafeSessions") List<ExternalCafeSession> externalCafeSessions,
            @Arg("resolveUsers") boolean resolveUsers) throws DisplayableException {
        // A null useMappings is passed on, and importExternalSalesInAem treats it the same as
        // false.
        importExternalSalesDataWithMappings(externalCafeSessions, resolveUsers, null);
    }

    @Op(waitFlush = true)
    @NotTransacted
    public static void importExternalSalesDataWithMappings(
            @Arg("externalCafeSessions") List<ExternalCafeSession> externalCafeSessions,
            @Arg("resolveUsers") boolean resolveUsers,
            @Arg("useMappings") @Nullable Boolean useMappings) throws DisplayableException {
        // Left unmanaged so the method can run the import in its own transaction and store session
        // first, and then delete leftover item events of replaced sessions in separate
        // transactions afterwards.
        Set<Guid> deletedSessions = Sets.newHashSet();

        RestoServiceLocator.get(EntityManager.class).runTransacted(() ->
                StoreSessionTemplate.create().exec(() ->
                        deletedSessions.addAll(importExternalSalesInAem(externalCafeSessions, resolveUsers, useMappings))));

        for (Guid session : deletedSessions)
            deleteSessionExtraInDbMode(session);
    }

    /** Imports the sales of sessions exported by another server (ExportService.exportSalesBySessions), as the method above. */
    @Op(waitFlush = true)
    @NotTransacted
    public static void importSalesData(@Arg("salesDataList") List<CafeSessionSalesData> salesDataList) throws DisplayableException {
        // No merge set is passed, so a session that is already stored is replaced only when the
        // reimport setting is on; otherwise the import is rejected.
        Set<Guid> deletedSessions = Sets.newHashSet();
        RestoServiceLocator.get(EntityManager.class).runTransacted(() ->
                StoreSessionTemplate.create().exec(() -> deletedSessions.addAll(importSalesData(salesDataList, null))));
        // Cleanup runs after the import transaction has returned, once for each session that was
        // deleted during the import.
        deletedSessions.forEach(ImportService::deleteSessionExtraInDbMode);
    }

    @NotTransacted
    public static void reprocessCafeSession(@NotNull Guid sessionGuid) {
        LOG.info("Reprocessing cafe session: " + sessionGuid);

        final Multimap<OrderPaymentEvent, ItemSaleEvent> salesData = ArrayListMultimap.create();
        HibernateSession.execAndUpdateRevision(() -> {
            List<OrderPaymentEvent> orderPaymentEvents = TypedCriteria.forClass(OrderPaymentEvent.class)
                    .add(OrderPaymentEvent.SESSION_ID.isEqualTo(sessionGuid))
                    .list();
            // Orders are matched to payments by order id; if several payment events share an order
            // id, the last one in query order is kept. An item whose order has no payment event is
            // stored under a null key in the multimap.
            Map<Guid, OrderPaymentEvent> payments = Maps.newHashMap();
            for (OrderPaymentEvent payment : orderPaymentEvents) {
                payments.put(payment.getOrderId(), payment);
            }

            List<ItemSaleEvent> itemSaleEvents = TypedCriteria.forClass(ItemSaleEvent.class)
                    .add(ItemSaleEvent.SESSION_ID.isEqualTo(sessionGuid))
                    .list();
            itemSaleEvents.forEach(saleEvent -> salesData.put(payments.get(saleEvent.getOrderId()), saleEvent));

            ////////////////////////////////// end loading data, start updating ////////////////////////////////////////
            Map<Guid, ItemSaleEvent> sales = Maps.newHashMap();
            for (ItemSaleEvent event : salesData.values()) {
                if (event.getSoldWithDish() == null) {
                    sales.put(event.getId(), event);
                }
            }
            // First pass, main items only. Items deleted without write-off are left alone. The
            // cooking place type comes from the dish info, and the section is found on the order's
            // restaurant section. The item is saved even when no section matches, in which case
            // its fields stay as they were.
            for (ItemSaleEvent event : salesData.values()) {
                if (event.getSoldWithDish() != null || event.getDeletedWithWriteoff() == DishDeletionStatus.DELETED_WITHOUT_WRITEOFF) {
                    continue;
                }
                CookingPlaceType cookingPlaceType = event.getDishInfo().getCookingPlaceType();
                // The type is looked up on the payment event of the item's order, so every main
                // item with a type needs a payment event for its order.
                if (cookingPlaceType != null) {
                    OrderPaymentEvent paymentEvent = payments.get(event.getOrderId());
                    RestaurantSection restaurantSection = paymentEvent.getRestaurantSection().getCookingPlaceByType(cookingPlaceType);
                    if (restaurantSection != null) {
                        if (!Objects.equals(cookingPlaceType, event.getCookingPlaceType())) {
                            LOG.info(String.format("Update cookingPlaceType for item: %s, dish: %s, from: %s, to: %s", event.getId(), event.getDishInfo(), restaurantSection, cookingPlaceType));
                        }
                        event.setCookingPlaceType(cookingPlaceType);
                        event.setCookingPlace(restaurantSection);
                        event.setStore(restaurantSection.getDefaultStore());
                        LOG.info(String.format("Updating item: %s, cookingPlaceType: %s, cookingPlace: %s, store: %s",
                                event.getId(), event.getCookingPlaceType(), restaurantSection, restaurantSection.getDefaultStore()));
                    }
                    HibernateSession.get().saveOrUpdate(event);
                }
            }

            // Second pass, modifiers. It runs after the first pass so that a parent's updated type
            // and cooking place are already in place when the modifier copies them.
            for (ItemSaleEvent event : salesData.values()) {
                if (event.getSoldWithDish() == null ||
                        event.getDeletedWithWriteoff() == DishDeletionStatus.DELETED_WITHOUT_WRITEOFF) continue;
                CookingPlaceType cookingPlaceType = event.getDishInfo().getCookingPlaceType();
                OrderPaymentEvent paymentEvent = payments.get(event.getOrderId());
                // The parent comes only from the main-item index. It must be present whenever the
                // modifier has no type or cooks with its main dish, or its type is used below.
                ItemSaleEvent soldWithItem = sales.get(event.getSoldWithItem());
                if (cookingPlaceType == null || event.getDishInfo().isCookWithMainDish()) { ////если для коммента не представлено места приготовления, то использовать то же что у родительского элемента
                    cookingPlaceType = soldWithItem.getCookingPlaceType();
                }
                if (!Objects.equals(cookingPlaceType, event.getCookingPlaceType())) {
                    LOG.info(String.format("Update cookingPlaceType for item: %s, dish: %s, from: %s, to: %s", event.getId(), event.getDishInfo(), event.getCookingPlace(), cookingPlaceType));
                }

                if (cookingPlaceType != null) {
                    event.setCookingPlaceType(cookingPlaceType);
                    RestaurantSection restaurantSection = paymentEvent.getRestaurantSection()
                            .getCookingPlaceByType(cookingPlaceType);

                    // The parent's cooking place is used when the order's section has no place of
                    // that type or the modifier cooks with its main dish. A parent without a
                    // cooking place fails with the message shown.
                    if (restaurantSection == null || event.getDishInfo().isCookWithMainDish()) {
                        restaurantSection = Objects.requireNonNull(
                                soldWithItem.getCookingPlace(),
                                String.format("Cannot set restaurant section for modifier: %s. RestaurantSection is not specified for: %s", event, soldWithItem)
                        );
                    }
                    event.setCookingPlace(restaurantSection);
                    event.setStore(restaurantSection.getDefaultStore());
                    LOG.info(String.format("Updating item: %s, cookingPlaceType: %s, store: %s", event.getId(),
                            cookingPlaceType, event.getCookingPlace().getDefaultStore()));
                    HibernateSession.get().saveOrUpdate(event);
                }
            }
        });

        // Loaded before the second transaction, so the list holds only the documents that existed
        // before reprocessing, not the ones created below.
        Collection<PartiallyProcessableDocument<?, ?>> documentsToDelete = SessionWriteoffHelper.getDocumentsBySessionId(SessionWriteoffHelper.PARTIALLY_PROCESSABLE_DOCUMENT_TYPES, sessionGuid);

        RestoServiceLocator.get(EntityManager.class).runTransacted(() -> {
            try (StoreSessionAccessor accessor = RestoServiceLocator.get(StoreSessionAccessor.class)) {
                // Document deletion and the new write-off both happen between beginUpdate and
                // endUpdate. The accessor is closed by try-with-resources even if an exception
                // skips endUpdate.
                accessor.beginUpdate();
                for (Document<?> doc : documentsToDelete) {
                    LOG.info(String.format("Deleting and unprocessing document: %s[%s]", doc.getClass().getSimpleName(), doc.getId()));
                    // A deep clone is saved with status DELETED; the loaded document object itself
                    // is left unchanged.
                    Document<?> documentCopy = EntityUtil.deepClone(doc);
                    documentCopy.saveWithStatus(DocumentStatus.DELETED);
                }

                DocumentProcessingState processingState = new DocumentProcessingState();
                // The new write-off is built from every order key and item event loaded in the
                // first step, including items deleted without write-off.
                processingState.sessionWriteoff().addOrders(salesData.keySet());
                processingState.sessionWriteoff().addEvents(salesData.values());
                Collection<PartiallyProcessableDocument<?, ?>> docs = processingState.sessionWriteoff().process();

                for (PartiallyProcessableDocument<?, ?> doc : docs) {
                    LOG.info("document created: " + doc.getId());
                    doc.setEditable(true);
                }
                accessor.endUpdate();
            }
        });
        LOG.info("session reprocessed");
    }


    /**
     * Converts each external session into internal sales data and hands the whole list to
     * importSalesData. A conception given by code is used first. In the chain edition the
     * department is found by matching departmentId among non-deleted departments, and the import
     * fails if none matches; without a conception code, the department's conception is used.
     * Otherwise the RMS department and the RMS conception are used.
     */
    private static Set<Guid> importExternalSalesInAem(
            List<ExternalCafeSession> externalCafeSessions,
            @Arg("resolveUsers") boolean resolveUsers,
            @Arg("useMappings") Boolean useMappings) {
        if (externalCafeSessions.isEmpty()) {
            throw DisplayableException.error(RestoServerErrors.NoSalesData);
        }

        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        List<CafeSessionSalesData> sessions = Lists.newArrayList();
        List<Guid> sessionsToMerge = Lists.newArrayList();
        for (ExternalCafeSession session : externalCafeSessions) {
            Department department = null;
            Conception conception = MappingConst.findConceptionByCode(session.getConceptionCode());
            if (EditionManager.INSTANCE.current().isChain()) {
                Collection<Department> departments = em.getAllNotDeletedCopy(Department.class);
                for (Department dep : departments) {
                    if (dep.getDepartmentId().equals(session.getDepartmentId())) {
                        department = dep;
                        break;
                    }
                }
                if (department == null) {
                    throw RestoException.format("Can't find department for Id%s", session.getDepartmentId());
                }

                if (conception == null)
                    conception = MappingConst.getConceptionForDepartment(department);

            } else {
                if (conception == null)
                    conception = MappingConst.getConceptionForRMS();

                ReplicationDao dao = RestoServiceLocator.get(ReplicationDao.class);
                department = (Department) dao.getRmsDepartment();
            }

            // A new strategy is created for each session with that session's conception and
            // department; a null useMappings counts as false.
            EntityResolvingStrategySales strategy = new EntityResolvingStrategySales(Boolean.TRUE.equals(useMappings), conception, department, resolveUsers);
            CafeSessionSalesData data = session.toInternal(strategy);
            sessions.add(data);
            // Merge sessions are listed by the id of the converted session event. importSalesData
            // deletes those sessions and recreates them without checking for duplicates.
            if (session.isMergeSession())
                sessionsToMerge.add(data.getSessionEvent().getSessionId());

            // finishImport is called on this session's strategy right after its own conversion,
            // before the next session is handled.
            strategy.finishImport();
        }

        return importSalesData(sessions, sessionsToMerge);
    }

    /**
     * Merges each entity by id. When a stored entity with that id exists and skipFields is given,
     * the named fields are copied by reflection from the stored entity onto the incoming one
     * before the merge, so their stored values survive. A null or empty collection does nothing.
     */
    private static <T extends PersistedEntity> void importEntitiesByGuid(Collection<T> entities, Class<T> entityClass, String[] skipFields) {
        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        if (entities != null && !entities.isEmpty()) {
            Set<Guid> importedIds = Sets.newHashSet();
            for (T entity : entities) {
                T originalEntity = em.get(entityClass, entity.getId());
                if (originalEntity != null && skipFields != null) {
                    for (String fieldName : skipFields) {
                        Object value = ReflectionUtil.getFieldByReflection(originalEntity, fieldName);
                        ReflectionUtil.setFieldByReflection(entity, fieldName, value);
                    }
                }
                em.mergeSaveOrUpdate(entity);
                importedIds.add(entity.getId());
            }

        }
    }


    @Op(waitFlush = true)
    public static void importUsers(
            @Arg("users") List<ExternalUser> users,
            @Arg("departments") List<ExternalDepartment> departments,
            @Arg("roles") List<ExternalRole> roles) {
        LOG.info("importUsers");
        // One strategy resolves departments, roles and users, so references between them are
        // resolved against the same set of converted objects.
        ImportResolvingStrategy resolvingStrategy = ImportResolvingStrategy.newInstance(ClientInfo.createCoffeHouseClient());

        Set<DepartmentEntity> updateDepartments = Sets.newHashSet();
        for (ExternalDepartment extDep : departments) {
            DepartmentEntity newDep = ExternalDepartment.toInternal(extDep, resolvingStrategy);
            updateDepartments.add(newDep);
        }
        // Outside the chain edition the current department is always saved with the import and is
        // un-deleted if needed, even when the input lists no departments.
        if (!EditionManager.INSTANCE.current().isChain()) {
            if (resolvingStrategy.getCurrentDepartment().isDeleted()) resolvingStrategy.getCurrentDepartment().setDeleted(false);
            updateDepartments.add(resolvingStrategy.getCurrentDepartment());
        }

        List<Role> updateRoles = Lists.newArrayList();
        for (ExternalRole extRole : roles) {
            Role role = ExternalRole.toInternal(extRole, resolvingStrategy);
            updateRoles.add(role);
        }

        Set<User> updateUsers = Sets.newHashSet();
        Set<Guid> importedUsers = Sets.newHashSet();
        Set<Guid> importedClients = Sets.newHashSet();
        Set<Guid> importedSuppliers = Sets.newHashSet();
        // Ids are grouped by user kind. A user that is, for example, both employee and client goes
        // into both sets.
        for (ExternalUser extUser : users) {
            User user = ExternalUser.toInternal(extUser, resolvingStrategy, true);
            updateUsers.add(user);
            if (user.isEmployee()) importedUsers.add(user.getId());
            if (user.isClient()) importedClients.add(user.getId());
            if (user.isSupplier()) importedSuppliers.add(user.getId());
        }

        // Unresolved references are checked before anything is saved. Departments are saved before
        // roles, and roles before users.
        resolvingStrategy.validateUninitializedEntities();

        resolvingStrategy.saveImportedEntities(updateDepartments, DepartmentEntity.class, true);

        resolvingStrategy.saveImportedEntities(updateRoles, Role.class, true);

        Map<Guid, User> usersAfterImport = resolvingStrategy.saveImportedEntities(updateUsers, User.class, false);

        for (Map.Entry<Guid, User> user : usersAfterImport.entrySet()) { // помечаем удалёнными пользователей (кроме системных и администраторов), отсутствующих во входных данных
            if (!(user.getValue().isSystem()) && !user.getValue().isAdministrator()) {
                // Each kind is pruned only when the input contained at least one user of that
                // kind. Example: an import with three employees and no suppliers can delete
                // missing employees but leaves every stored supplier untouched.
                if (user.getValue().isEmployee() && !importedUsers.isEmpty() && !importedUsers.contains(user.getValue().getId()) && !user.getValue().isDeleted()) {
                    user.getValue().markDeleted();
                }
                if (user.getValue().isClient() && !importedClients.isEmpty() && !importedClients.contains(user.getValue().getId()) && !user.getValue().isDeleted()) {
                    user.getValue().markDeleted();
                }
                if (user.getValue().isSupplier() && !importedSuppliers.isEmpty() && !importedSuppliers.contains(user.getValue().getId()) && !user.getValue().isDeleted()) {
                    user.getValue().markDeleted();
                }
            }
        }

        // Stores everything collected by the strategy, including the deletion marks set above.
        resolvingStrategy.saveEntities();

        Map<String, Role> activeRoles = Maps.newHashMap();
        Map<String, Role> deletedRoles = Maps.newHashMap();
        // Where a deleted role has the same name as an active one, " old" is appended to the
        // deleted role's local name and it is saved. Roles are grouped by name, so if several
        // deleted roles share a name only the last one read is renamed.
        for (Role dbRole : RestoServiceLocator.get(EntityManager.class).getAll(Role.class)) {
            if (dbRole.isDeleted()) {
                deletedRoles.put(dbRole.getName(), dbRole);
            } else {
                activeRoles.put(dbRole.getName(), dbRole);
            }
        }

        for (Map.Entry<String, Role> key : activeRoles.entrySet()) {
            if (deletedRoles.containsKey(key.getKey())) {
                Role role = deletedRoles.get(key.getKey());
                role.setNameLocal(key.getKey() + " old");
                role.mergeSaveOrUpdate();
            }
        }

        LOG.info("importUsers successful");

        // Fired only after every step above has completed without an exception.
        BackEvents.fireImportStuff(true);
    }

    @Op(waitFlush = true)
    public static void importMenu(
            @Arg("menu") ExternalMenu menu) {
        // Converts every menu section through one shared strategy, validates unresolved
        // references, and then saves the sections in a fixed order. Categories and cooking place
        // types come before groups and products, and payment types come after the related entities
        // have been marked. importMenuEnd then links payment systems to products, sets the VAT
        // accumulator and sets up cooking places.
        LOG.info(String.format("importMenu %s", menu));

        boolean isChain = EditionManager.INSTANCE.current().isChain();

        ImportResolvingStrategy resolvingStrategy = ImportResolvingStrategy.newInstance(ClientInfo.createCoffeHouseClient());

        List<ImportCollection<?>> imports = Lists.newArrayList();

        List<CookingPlaceType> cookingPlaceUpdateList = menu.updateCookingPlaces(resolvingStrategy);
        List<ProductCategory> categoryUpdateList = menu.updateProductCategories(resolvingStrategy);
        List<ProductGroup> productGroupUpdateList = menu.updateMenuGroups(resolvingStrategy);
        List<Product> productUpdateList = menu.updateMenuItems(resolvingStrategy);
        List<PaymentType> paymentUpdateList = menu.updatePaymentTypes(resolvingStrategy);
        List<RemovalType> removalUpdateList = menu.updateRemovalTypes(resolvingStrategy);
        Collection<IikoNetSettings> iikoNetSettings = menu.updateIikoNetSettings(resolvingStrategy);

        // Discount info is turned into ImportCollection objects here, but they are imported only
        // after payment types and network settings have been saved.
        imports.addAll(ExternalDiscountInfo.toInternal(menu.getDiscountInfo(), resolvingStrategy, menu.shouldSkipDiscountInfo()));
        menu.updateModifiers(resolvingStrategy);
        List<PaymentTypeDiscountConstraint> constraints = null;
        // The fast menu and the payment-type discount constraints are processed only outside the
        // chain edition, so constraints stays null in the chain edition.
        if (!isChain) {
            menu.updateFastMenu(resolvingStrategy);
            constraints = ExternalPaymentTypeDiscountConstraint.toExternal(menu.getPaymentDiscountConstraints(), menu.getPaymentDiscountConstraintImportType(), resolvingStrategy);
        }

        resolvingStrategy.validateUninitializedEntities();

        // Groups are put in order by ExternalMenuGroup.sortBeforeSave before they are saved. Each
        // save flag is the negation of the menu's matching skip setting.
        ExternalMenuGroup.sortBeforeSave(productGroupUpdateList);
        resolvingStrategy.saveImportedEntities(categoryUpdateList, ProductCategory.class, !menu.shouldSkipProductCategories());
        resolvingStrategy.saveImportedEntities(cookingPlaceUpdateList, CookingPlaceType.class, !menu.shouldSkipCookingPlaceTypes());
        resolvingStrategy.saveImportedEntities(productGroupUpdateList, ProductGroup.class, !menu.shouldSkipNomenclature());
        resolvingStrategy.saveImportedEntities(productUpdateList, Product.class, !menu.shouldSkipNomenclature());
        resolvingStrategy.saveImportedEntities(removalUpdateList, RemovalType.class, !menu.shouldSkipRemovalTypes());
        NonCashPaymentType iikoNetPaymentType = ExternalMenu.getIikoNetPaymentType();
        // The payment type from ExternalMenu, its replacement discount, its payment system's
        // replenish product and its activation products are marked as related entities before
        // payment types are saved. The payment system itself is dereferenced without a null check.
        if (iikoNetPaymentType != null) {
            resolvingStrategy.markRelatedEntity(iikoNetPaymentType);
            if (iikoNetPaymentType.getReplaceDiscount() != null) {
                resolvingStrategy.markRelatedEntity(iikoNetPaymentType.getReplaceDiscount());
            }
            if (iikoNetPaymentType.getPaymentSystem().getReplenishProduct() != null) {
                resolvingStrategy.markRelatedEntity(iikoNetPaymentType.getPaymentSystem().getReplenishProduct());
            }
            if (iikoNetPaymentType.getPaymentSystem().getActivationProducts() != null) {
                for (Product product : iikoNetPaymentType.getPaymentSystem().getActivationProducts())
                    resolvingStrategy.markRelatedEntity(product);
            }
        }
        // Every stored external-API payment type is marked too, before the payment-type save.
        RestoServiceLocator.get(EntityManager.class).getAll(ExternalApiPaymentType.class).forEach(resolvingStrategy::markRelatedEntity);
        resolvingStrategy.saveImportedEntities(paymentUpdateList, PaymentType.class, !menu.shouldSkipPaymentTypes());
        resolvingStrategy.saveImportedEntities(iikoNetSettings, IikoNetSettings.class, false);
        for (ImportCollection<?> item : imports)
            item.doImport(resolvingStrategy);

        if (constraints != null)
            resolvingStrategy.saveImportedEntities(constraints, PaymentTypeDiscountConstraint.class, false);

        // saveEntities runs before importMenuEnd, whose merges and settings depend on the products
        // and payment types saved above.
        resolvingStrategy.saveEntities();


        importMenuEnd(menu, resolvingStrategy, cookingPlaceUpdateList);

        LOG.info("importMenu successful");

        BackEvents.fireImportMenu(true);
    }

    /**
     * Links payment systems to their replenish and activation products, merging each product and
     * storing the merged instance. The replenish product's VAT percent is copied to its payment
     * system. Then the payment type may be switched to processing as a discount, the VAT
     * accumulator account is set, and outside the chain edition cooking places and quick labels
     * are updated.
     */
    private static void importMenuEnd(@NotNull ExternalMenu menu, @NotNull ImportResolvingStrategy resolvingStrategy, @NotNull List<CookingPlaceType> cookingPlaceUpdateList) {
        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        for (Map.Entry<PaymentSystem, Product> key : resolvingStrategy.getPaymentSystemReplenishProduct().entrySet()) {
            key.getKey().setReplenishProduct(em.mergeSaveOrUpdate(key.getValue()));
            key.getKey().setNdsPercent(ProductHelper.getVatPercent(key.getValue()));
        }
        for (Map.Entry<PaymentSystem, List<Product>> key : resolvingStrategy.getPaymentSystemActivationProducts().entrySet()) {
            List<Product> activationProducts = Lists.newArrayList();
            for (Product product : key.getValue()) {
                activationProducts.add(em.mergeSaveOrUpdate(product));
            }
            key.getKey().setActivationProducts(activationProducts);
        }

        if (resolvingStrategy.getIikoNetDiscount() != null) {
            NonCashPaymentType iikoNetPaymentType = ExternalMenu.getIikoNetPaymentType();
            // Only a payment type that does not print a cheque is switched to processing as the
            // strategy's discount.
            if (iikoNetPaymentType != null && !iikoNetPaymentType.isPrintCheque()) {
                iikoNetPaymentType.setProccessAsDiscount(true);
                iikoNetPaymentType.setReplaceDiscount(resolvingStrategy.getIikoNetDiscount());
                iikoNetPaymentType.mergeSaveOrUpdate();
            }
        }

        // Example: notAccountNds null or FALSE gives the cafe's sales VAT account, while TRUE
        // gives a null VAT accumulator.
        boolean isAccountNds = menu.getNotAccountNds() == null || menu.getNotAccountNds() == false;
        Account ndsAccount = isAccountNds ? CafeSetup.getCafe().getAccounts().getSalesNdsAccount() : null;

        if (EditionManager.INSTANCE.current().isChain()) {
            Collection<Department> departments = em.getAllNotDeletedCopy(Department.class);
            for (Department dep : departments) {
                // In the chain edition only the first non-deleted department whose id matches the
                // menu's department id gets the account.
                if (dep.getDepartmentId().equals(menu.getDepartmentId())) {
                    dep.setVatAccumulator(ndsAccount);
                    break;
                }
            }
        } else {
            CorporationService.getRMSCorporatedHierarchy().getDepartment().setVatAccumulator(ndsAccount);
            configureGroups(cookingPlaceUpdateList);
            // When the fast menu was skipped, labels pointing at product tree entities that are
            // now deleted are removed. Each label's target must still exist in the entity manager.
            if (menu.shouldSkipFastMenu()) {
                DepartmentEntity department = em.getSingleton(ServerInstance.class).getCurrentNode().getRmsDepartment();
                QuickLabels quickLabels = QuickLabels.getInstance(department, null);
                List<QuickLabels.LabelPosition> quickLabelToDeleteList = Lists.newArrayList();
                for (Map.Entry<QuickLabels.LabelPosition, Guid> entry: quickLabels.getLabels().entrySet()) {
                    if (em.get(ProductTreeEntity.class, entry.getValue()).isDeleted()) {
                        quickLabelToDeleteList.add(entry.getKey());
                    }
                }
                // Positions are collected first and removed in a second loop, so the label map is
                // not changed while its entries are being iterated.
                for (QuickLabels.LabelPosition position : quickLabelToDeleteList) {
                    quickLabels.getLabels().remove(position);
                }
            }
        }
    }

    /**
     * For every group, first drops default cooking place entries whose type is not held by the
     * entity manager. This happens even for deleted groups. Then, for each imported cooking place
     * type with no configured entry, it links a restaurant section of the same name, creating one
     * if needed. Finally it makes sure each of the group's sections has a default store.
     */
    private static void configureGroups(List<CookingPlaceType> cookingPlaceUpdateList) {
        for (Group group : RestoServiceLocator.get(EntityManager.class).getAll(Group.class)) { ////если отсутствует в таблице настроек блюд, то добавляем запись
            group.getDefaultCookingPlaceMap().keySet().removeIf(placeType -> !RestoServiceLocator.get(EntityManager.class).contains(placeType));

            if (group.isDeleted()) continue;

            for (CookingPlaceType cookType : cookingPlaceUpdateList) {
                Boolean cookingPlaceInited = false;

                for (Map.Entry<CookingPlaceType, CookingPlaceTypeSettings> entry : group.getDefaultCookingPlaceMap().entrySet()) {
                    // A type counts as configured when an entry has the same name and non-null
                    // settings, even if it is a different entity.
                    if (entry.getKey().getName().equals(cookType.getName()) && entry.getValue() != null) {
                        cookingPlaceInited = true;
                        break;
                    }
                }

                if (!cookingPlaceInited) {

                    RestaurantSection newSection = null;
                    for (RestaurantSection rs : group.getRestaurantSections()) {
                        if (rs.getName().equals(cookType.getName())) {
                            newSection = rs;
                            break;
                        }
                    }
                    // A new section takes the type's name, so the next import finds it by name
                    // instead of creating another one.
                    if (newSection == null) {
                        newSection = new RestaurantSection(Guid.next(), cookType.getName(), group);
                        group.addRestorauntSection(newSection);
                    }
                    // The cooking place type is merged, and the merged instance becomes the map
                    // key.
                    group.addDefaultCookingPlace(RestoServiceLocator.get(EntityManager.class).mergeSaveOrUpdate(cookType), new CookingPlaceTypeSettings(newSection));
                    setStoreIfNull(newSection);
                }
            }
            for (RestaurantSection rs : group.getRestaurantSections()) {
                setStoreIfNull(rs);
            }
        }
    }

    /**
     * Gives a section without a default store a store named with the localized store-name pattern
     * applied to the section name. An existing store with exactly that name is reused. Otherwise a
     * new store is built with a fresh Guid, the section's local id as text, and the RMS
     * department. A section that already has a store is left unchanged.
     */
    private static void setStoreIfNull(RestaurantSection rs) {
        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        if (rs.getDefaultStore() == null) {
            Store newStore = null;
            String storeName = String.format(LocalizationUtil.getMessage(RestoServerResources.DocumentViewField_STORE), rs.getName());
            for (Store store : em.getAll(Store.class)) {
                if (store.getName().equals(storeName)) {
                    newStore = store;
                    break;
                }
            }
            if (newStore == null) {
                ReplicationDao replicationDao = RestoServiceLocator.get(ReplicationDao.class);
                DepartmentEntity department = replicationDao.getRmsDepartment();
                newStore = new Store(Guid.next(), String.valueOf(rs.getLocalId()), storeName, "", department);
            }
            rs.setDefaultStore(newStore);
        }
    }

    /**
     * A null collection does nothing; each entry is passed to copyLocalId.
     */
    static public void copyLocalIds(Collection<? extends ByValue<? extends PersistedEntity>> sourceValues) {
        if(sourceValues != null) {
            for (ByValue<? extends PersistedEntity> value : sourceValues) {
                copyLocalId(value);
            }
        }
    }

    static public void copyLocalId(ByValue<? extends PersistedEntity> value) {
        // The local id is read from the by-value copy and written onto the original entity that
        // EntityUtil.getOriginalEntity resolves.
        PersistedEntity ent = EntityUtil.getOriginalEntity(value);
        ent.setLocalId(value.value().getLocalId());
    }

    @Op(waitFlush = true)
    static public void setLocalIds(@Arg("newLocalIds") Map<PersistedEntity, Integer> newLocalIds,
                                   @Arg("validateUniqueness") boolean validateUniqueness) {
        // Each entity key receives its mapped local id.
        for (Map.Entry<PersistedEntity, Integer> persistedEntityIntegerEntry : newLocalIds.entrySet()) {
            persistedEntityIntegerEntry.getKey().setLocalId(persistedEntityIntegerEntry.getValue());
        }
    }

    @Op
    static public void createEvent(@Arg("eventName") String eventName,
                                   @Arg("success") Boolean success,
                                   @Arg("comment") String comment,
                                   @Arg("file") String file) {
        // Passes the event name, outcome, comment and file name straight to
        // BackEvents.fireImportEvent.
        BackEvents.fireImportEvent(eventName, success, comment, file);
    }

    @Op(waitFlush = true)
    public static void createOrDeleteDocumentsByIncomingNumber(@Arg("invoices") @NotNull Collection<IncomingInvoice> invoices) {
        // Only NEW or DELETED invoices are accepted. Every stored non-deleted invoice with the
        // same incoming number is deleted first, and a NEW invoice is then saved in its place, so
        // DELETED input only removes. A bad status throws partway through the loop, after earlier
        // invoices have already been handled.
        for (IncomingInvoice doc : invoices) {
            if (doc.getStatus() != DocumentStatus.NEW && doc.getStatus() != DocumentStatus.DELETED)
                throw RestoException.format("Document status %s is not correct!", doc.getStatus().toString());
            tryDeleteIncomingInvoicesByIncomingNumber(doc.getIncomingDocumentNumber());
            if (doc.getStatus() == DocumentStatus.NEW)
                DocumentService.saveOrUpdateDocument(doc, null);
        }
    }

    private static void tryDeleteIncomingInvoicesByIncomingNumber(@NotNull String incomingNumber) {
        AsyncEntityManager em = RestoServiceLocator.get(AsyncEntityManager.class);
        // Scans all cached incoming invoices. The incoming number must not be null, because equals
        // is called on it.
        for (IncomingInvoice doc : em.getAllCached(IncomingInvoice.class)) {
            if (doc.getStatus() != DocumentStatus.DELETED && incomingNumber.equals(doc.getIncomingDocumentNumber()))
                DocumentService.deleteIncomingDocument(doc.getId(), DocumentType.INCOMING_INVOICE);
        }
    }

    @Op(waitFlush = true)
    public static void importDocuments(@Arg("documents") @NotNull Collection<ExternalDocument> documents) {
        // Imports with no conception and null for the accessor's third argument.
        ExternalDocumentsAccessor.importDocuments(documents, null, null);
    }

    @Op(waitFlush = true)
    public static void importDocumentsForConception(@Arg("documents") @NotNull Collection<ExternalDocument> documents,
                                                    @Arg("conception") @Nullable String conception) {
        // The conception code is resolved with MappingConst.findConceptionByCode before the
        // documents are imported.
        ExternalDocumentsAccessor.importDocuments(documents, MappingConst.findConceptionByCode(conception), null);
    }

    @Op(waitFlush = true)
    @NotTransacted
    public static void importRKeeperMenuAndSales(
            @Arg("menu") @NotNull RKeeperMenu menu, @Arg("externalCafeSessions") @Nullable List<ExternalCafeSession> externalCafeSessions, @Arg("importSales") boolean importSales) {
        // The menu is imported in its own transaction, with the sessions passed along, before any
        // sales import starts. Sales follow only when requested and present, with mappings on and
        // user resolution off.
        RestoServiceLocator.get(EntityManager.class).runTransacted(() -> new ImportHelper().importMenu(menu, externalCafeSessions));
        if (importSales && externalCafeSessions != null) {
            importExternalSalesDataWithMappings(externalCafeSessions, false, true);
        }
    }

    @Op(waitFlush = true)
    public static void importIncomingAndOutcomingInvoice(@Arg("externalInvoice") @NotNull ExternalInvoice externalInvoice,
                                                               @Arg("customerCode") @Nullable String customerCode,
                                                               @Arg("revenueAccountCode") @Nullable String revenueAccountCode,
                                                               @Arg("writeoffAccountCode") @Nullable String writeoffAccountCode) {

        // Passes the invoice and the optional customer, revenue and write-off account codes
        // straight to ExternalDocumentsAccessor.
        ExternalDocumentsAccessor.importIncomingAndOutcomingInvoice(externalInvoice, customerCode, revenueAccountCode, writeoffAccountCode);
    }

    @Op(waitFlush = true)
    public static void updateDocumentsStatus(@Arg("externalDocuments") @NotNull Collection<ExternalDocument> externalDocuments,
                                             @Arg("conceptionCode") @Nullable String conceptionCode) {
        // Status updates use the conception resolved from the optional code.
        ExternalDocumentsAccessor.updateDocumentsStatus(externalDocuments, MappingConst.findConceptionByCode(conceptionCode));
    }

    @Op(waitFlush = true)
    public static void importIncentivePrograms(@Arg("clientInfo") @NotNull ClientInfo clientInfo,
                                               @Arg("programs") @NotNull List<ExternalIncentiveProgram> programs,
                                               @Arg("importType") int importType) {
        LOG.info("importIncentivePrograms, programs=" + programs.size() + ", importType=" + importType);
        // Converts each program through the strategy and validates references before any save.
        // Deleted programs are flagged through IncentiveService, and the rest are saved without
        // recalculation.
        ImportResolvingStrategy resolvingStrategy = ImportResolvingStrategy.newInstance(clientInfo);

        List<IncentiveProgram> incentivePrograms = Lists.newArrayList();
        for (ExternalIncentiveProgram program : programs) {
            IncentiveProgram incentiveProgram = ExternalIncentiveProgramAdapter.toInternal(program, resolvingStrategy);
            incentivePrograms.add(incentiveProgram);
        }

        resolvingStrategy.validateUninitializedEntities();

        // Every id in the input is recorded, deleted ones included, so a full import does not flag
        // them a second time below.
        Set<Guid> programsToSave = Sets.newHashSet();
        for (IncentiveProgram program : incentivePrograms) {
            programsToSave.add(program.getId());
            if (program.isDeleted()) {
                IncentiveService.setDeleted(program.getId(), true);
            } else {
                IncentiveService.saveOrUpdateWithoutRecalculation(new ByValue<>(program));
            }
        }

        // In a full import, every stored non-deleted program absent from the input is marked
        // deleted; other import types leave missing programs alone.
        if (importType == MappingConst.REFERENCE_IMPORT_FULL.getId()) {
            EntityManager em = RestoServiceLocator.get(EntityManager.class);
            Collection<IncentiveProgram> dbPrograms = em.getAllNotDeletedCopy(IncentiveProgram.class);
            for (IncentiveProgram program : dbPrograms) {
                if (!programsToSave.contains(program.getId())) {
                    IncentiveService.setDeleted(program.getId(), true);
                }
            }
        }

        // The strategy's collected entities are saved last, after the programs.
        resolvingStrategy.saveEntities();
        LOG.info("importIncentivePrograms finish");
    }

    @Op(waitFlush = true)
    public static void importAnnouncements(@Arg("clientInfo") @NotNull ClientInfo clientInfo,
                                           @Arg("announcements") @NotNull List<ExternalAnnouncement> announcements,
                                           @Arg("importType") int importType) {
        LOG.info("importAnnouncements, programs=" + announcements.size() + ", importType=" + importType);
        // Announcements are converted and saved with mergeSaveOrUpdate; this path calls neither
        // validateUninitializedEntities nor saveEntities on the strategy.
        ImportResolvingStrategy resolvingStrategy = ImportResolvingStrategy.newInstance(clientInfo);

        Map<Guid, Announcement> newAnnouncements = Maps.newHashMap();
        for (ExternalAnnouncement announcement : announcements) {
            Announcement newAnnouncement = ExternalAnnouncementAdapter.toInternal(announcement, resolvingStrategy);
            // Keyed by id, so if the input has two announcements with the same id, the later one
            // wins.
            newAnnouncements.put(newAnnouncement.getId(), newAnnouncement);
        }

        // In a full import, stored announcements that are not deleted and not in the input are
        // marked deleted and saved, before the incoming announcements are saved.
        if (importType == MappingConst.REFERENCE_IMPORT_FULL.getId()) {
            EntityManager em = RestoServiceLocator.get(EntityManager.class);
            Collection<Announcement> announcementCollection = em.getAll(Announcement.class);
            for (Announcement announcement : announcementCollection) {
                if (!announcement.isDeleted() && !newAnnouncements.containsKey(announcement.getId())) {
                    announcement.setDeleted(true);
                    announcement.mergeSaveOrUpdate();
                }
            }
        }

        for (Announcement announcement : newAnnouncements.values()) {
            announcement.mergeSaveOrUpdate();
        }

        LOG.info("importAnnouncements finish");
    }
}
