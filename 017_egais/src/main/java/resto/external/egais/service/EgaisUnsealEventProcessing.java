/*
 * Turns pending unseal and cancel events for one FSRAR id into changes on automatic write-off
 * documents that are still in UPDATING status. It also stops updating those documents, or queues
 * them for sending, when their day has passed or all sessions have closed. The constructor loads
 * the unprocessed events and the department's EGAIS settings, and can also build, for each group,
 * a date map of open sessions from close-session events. processAll handles each event in its own
 * runTransacted call: it expires old events, closes due documents up to the event date, rebuilds
 * the cached inventory report when needed, then dispatches through tryAddToItem to a store or shop
 * handler for marked or unmarked goods. Those handlers find or create a document and item and
 * adjust its amount, liters, volume and marks.
 */
package resto.external.egais.service;

import java.math.BigDecimal;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.DisplayableException;
import resto.back.sales.CloseSessionEvent;
import resto.back.sales.dao.LoadedCloseSessionEvents;
import resto.back.store.Product;
import resto.caller.TerminalSessionImpl;
import resto.chain.corporation.DepartmentEntity;
import resto.config.Group;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.Transactional;
import resto.event.RestoEvent;
import resto.external.egais.EgaisConstants;
import resto.external.egais.EgaisDocumentTypes;
import resto.external.egais.EgaisDocumentsEvents;
import resto.external.egais.EgaisHelper;
import resto.external.egais.EgaisTimeConstants;
import resto.external.egais.dao.LoadedEgaisInternalDocumentsDao;
import resto.external.egais.dao.LoadedEgaisProductEntitiesDao;
import resto.external.egais.dao.LoadedEgaisUnsealEventsDao;
import resto.external.egais.marktable.EgaisMarkTableProcessing;
import resto.external.egais.marktable.LoadedEgaisMarkTableItemsDao;
import resto.external.egais.model.EgaisAbstractDocument;
import resto.external.egais.model.EgaisInternalDocumentStatus;
import resto.external.egais.model.EgaisRegister;
import resto.external.egais.model.entities.EgaisProductEntity;
import resto.external.egais.model.markinfo.EgaisMark;
import resto.external.egais.model.markinfo.EgaisUnsealEvent;
import resto.external.egais.model.markinfo.EgaisUnsealEventAction;
import resto.external.egais.model.markinfo.EgaisUnsealEventStatus;
import resto.external.egais.model.numbers.EgaisDocumentNumberHelper;
import resto.external.egais.model.shop.EgaisShopWriteoff;
import resto.external.egais.model.shop.EgaisShopWriteoffItem;
import resto.external.egais.model.shop.EgaisShopWriteoffType;
import resto.external.egais.model.transaction.EgaisTransactionPart;
import resto.index.IntervalCriteria;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerErrors;
import resto.localization.generated.RestoServerResources;
import resto.replication.ServerInstance;
import resto.utils.DateUtils;
import resto.utils.DecimalUtils;
import resto.utils.Pair;
import resto.utils.collect.MapsUtil;
import resto.utils.log4j.RestoLogger;

/**
 * An instance serves one FSRAR id, and its events list is loaded once in the constructor, so
 * events stored later are only picked up by a new instance.
 */
public class EgaisUnsealEventProcessing {
    final private static RestoLogger LOG = RestoLogger.getLogger();
    
    /**
     * Passed into every DAO lookup here and stored on each write-off document this class creates.
     */
    @NotNull
    private String fsRarId;
    @Nullable
    private DepartmentEntity department;
    
    /**
     * Keyed by group id. Each map is read by isIntersectsAnySession as a step function: the value
     * under the greatest key not after a date tells whether a session is open at that date. It
     * stays empty when there is no department or settings, or when useCloseSessionEvents is false.
     */
    @NotNull
    private Map<Guid, NavigableMap<Date, Boolean>> sessions;
    
    @NotNull
    private List<EgaisUnsealEvent> events;

    /**
     * Boolean.getBoolean reads the JVM system property whose name is "true", and returns true only
     * when that property is set to "true" ignoring case. When it is false, no session maps are
     * built and the all-sessions-closed branch of closeAndSendDocuments never runs.
     */
    private final boolean useCloseSessionEvents = Boolean.getBoolean("true");
    
    /**
     * These five settings are copied from the department's EGAIS connection settings in the
     * constructor, or set to false and the default stop time when the department or its settings
     * are absent.
     */
    private final boolean unsealMarkedWriteoffFromStore;
    private final boolean unsealUnmarkedWriteoffFromStore;
    @NotNull
    private final LocalTime stopUpdatingTime;
    private final boolean autoSend;
    private final boolean autoSendToday;
    
    
    /**
     * Set after a processed event has changed a write-off, so that the next event rebuilds the
     * inventory report and sees remains that include that write-off.
     */
    private boolean shouldRecalculateBalance = false;
    /**
     * Remains snapshot reused across events within one processAll run. It is set back to null at
     * the end of the run, so the next run builds it again.
     */
    @Nullable
    private EgaisInventoryReport lastInventoryReport = null;
    
    @NotNull
    private EntityManager em;
    
    
    /**
     * Reads all configuration up front, so processAll depends only on fields and DAO lookups.
     */
    @Transactional
    public EgaisUnsealEventProcessing(@NotNull String fsRarId) {
        em = RestoServiceLocator.get(EntityManager.class);
        
        this.fsRarId = fsRarId;
        department = ServerInstance.getCurrent().getRmsDepartment();
        // Events are loaded whether or not a department is configured. Without a department they
        // are still processed, with every store and auto-send option turned off.
        events = RestoServiceLocator.get(LoadedEgaisUnsealEventsDao.class).getNotProcessedUnsealEvents(fsRarId);
        
        if (department == null || department.getEgaisConnectionsSettings() == null) {
            unsealMarkedWriteoffFromStore = false;
            unsealUnmarkedWriteoffFromStore = false;
            stopUpdatingTime = EgaisTimeConstants.DEFAULT_STOP_UPDATING_TIME.getTime();
            autoSend = false;
            autoSendToday = false;

            sessions = new HashMap<>();
        } else {
            unsealMarkedWriteoffFromStore = department.getEgaisConnectionsSettings().isUnsealMarkedWriteoffFromStore();
            unsealUnmarkedWriteoffFromStore = department.getEgaisConnectionsSettings().isUnsealUnmarkedWriteoffFromStore();
            stopUpdatingTime = department.getEgaisConnectionsSettings().getStopUpdatingTimeEffective();
            autoSend = department.getEgaisConnectionsSettings().isAutoSend();
            autoSendToday = department.getEgaisConnectionsSettings().isAutoSendToday();

            sessions = new HashMap<>();
            if (useCloseSessionEvents) {
                // The current period bounds both the close-session search and the base interval of
                // every group's map. Only groups whose department equals this server's department
                // get a map.
                IntervalCriteria<Date> period = em.getCurrentPeriod(true);
                LoadedCloseSessionEvents dao = RestoServiceLocator.get(LoadedCloseSessionEvents.class);
                for (Group group: em.getAll(Group.class)) {
                    if (department.equals(group.getDepartment())) {
                        NavigableMap<Date, Boolean> map = new TreeMap<>();
                        // The whole period, from its start to MAX_DATE, is written as false first,
                        // and then each session's range is written as true. A session with no
                        // close date is treated as still open up to MAX_DATE.
                        MapsUtil.replaceOver(map, period.getFrom(), DateUtils.MAX_DATE, false);
                        for (CloseSessionEvent cse : dao.searchByGroup(period, group)) {
                            Date closeDate = cse.getCloseDate() == null ? DateUtils.MAX_DATE : cse.getCloseDate();
                            MapsUtil.replaceOver(map, cse.getOpenDate(), closeDate, true);
                        }
                        sessions.put(group.getId(), map);
                    }
                }
            }
        }
    }

    @Transactional
    public void processAll() {
        // Cutoff = operation date minus MAX_UNPROCESSED_MARK_LIFETIME days. An event that still
        // should be processed and was first tried before this date is expired instead of retried.
        Date tooOldDate = DateUtils.toDate(DateUtils.toLocalDate(TerminalSessionImpl.getOpDate()).minusDays(EgaisConstants.MAX_UNPROCESSED_MARK_LIFETIME));

        LOG.info(String.format("Processing EgaisUnsealEvents for %s...", fsRarId));
        if (!events.isEmpty()) {
            // Computed once over all events so that a single inventory report spans every event
            // date. The get() calls cannot fail because the list was checked to be non-empty.
            Date minDate = events.stream().map(RestoEvent::getDate).min(Date::compareTo).get();
            Date maxDate = events.stream().map(RestoEvent::getDate).max(Date::compareTo).get();
            
            for (EgaisUnsealEvent event : events) {
                try {
                    // Each event runs in its own runTransacted call. If it throws, the catch
                    // blocks mark that event as an error in a further runTransacted call, and the
                    // loop moves on to the next event.
                    em.runTransacted(() -> {
                        if (event.getStatus().shouldProcess() && event.getDateFirstTry() != null && event.getDateFirstTry().before(tooOldDate)) {
                            event.setStatus(EgaisUnsealEventStatus.EXPIRED);
                            
                            if (LOG.isDebugEnabled()) {
                                LOG.debug(String.format("Event too old, expiring: %s", event));
                            }
                        } else {
                            // Closing first moves documents whose day has passed out of UPDATING.
                            // getUpdatingDocuments then cannot pick them, so this event lands in a
                            // document for its own day.
                            closeAndSendDocuments(event.getDate());
                            
                            // Built on the first event and again after any event that changed a
                            // write-off. Its date bounds are the earliest and latest event dates
                            // computed above.
                            if (shouldRecalculateBalance || lastInventoryReport == null) {
                                lastInventoryReport = EgaisInventoryService.buildInventoryReport(
                                        false, false, true,
                                        fsRarId, Collections.singleton(department), minDate, maxDate, null
                                );
                                shouldRecalculateBalance = false;
                            }
                            
                            EgaisUnsealEvent processedEvent = tryAddToItem(event, lastInventoryReport);
                            
                            if (LOG.isDebugEnabled()) {
                                LOG.debug(String.format("Event processed: %s => documentNumber: %s, error: '%s'",
                                        processedEvent, processedEvent.getDocumentNumber(), processedEvent.getProcessingError()));
                            }
                            
                            // Only a processed event that points to a document triggers a local
                            // reprocess of that shop write-off. It also forces the report to be
                            // rebuilt before the next event.
                            if (event.getStatus() == EgaisUnsealEventStatus.PROCESSED && event.getDocumentId() != null) {
                                EgaisAbstractDocument<?> egaisDocument = EgaisDocumentsService.getEgaisDocumentImpl(EgaisDocumentTypes.EGAIS_SHOP_WRITEOFF, event.getDocumentId());
                                egaisDocument.reprocessLocal();
                                shouldRecalculateBalance = true;
                            }
                        }
                    });
                } catch (DisplayableException e) {
                    // The DisplayableException description is appended to the generic error text.
                    // Any other RuntimeException stores only the unknown-error text.
                    LOG.info(String.format("Displayable exception while processing event: %s", event), e);
                    em.runTransacted(() -> event.markAsError(LocalizationUtil.getMessage(RestoServerErrors.Error) + e.getDescription()));
                } catch (RuntimeException e) {
                    LOG.warn.format(e, "Exception while processing event: %s", event);
                    em.runTransacted(() -> event.markAsError(LocalizationUtil.getMessage(RestoServerErrors.Error_unknown)));
                }
            }
            
            // Setting the flag as well makes the next report build unconditional, even if this
            // instance is run again.
            lastInventoryReport = null;
            shouldRecalculateBalance = true;
        }
        
        // Runs even when there were no events, so due documents are still closed and sent as of
        // the current operation date.
        closeAndSendDocuments(TerminalSessionImpl.getOpDate());
        
        LOG.info(String.format("Processing EgaisUnsealEvents completed for %s", fsRarId));
    }
    
    @NotNull
    private EgaisUnsealEvent tryAddToItem(@NotNull EgaisUnsealEvent event, @NotNull EgaisInventoryReport report) {
        // Only the UNSEAL action opens (adds to) an item. Every other action is handled as a
        // cancel, which subtracts.
        boolean open = event.getAction() == EgaisUnsealEventAction.UNSEAL;

        Guid eventGroupId = event.getGroup() == null ? null : event.getGroup().getId();

        EgaisMark egaisMark = event.getEgaisMarkCode() == null ? null : new EgaisMark(event.getEgaisMarkCode());

        EgaisShopWriteoffType type = event.getWriteoffType();
        // A cancel that carries a mark but no write-off type is rejected before any lookup.
        if (!open && egaisMark != null && type == null) {
            return event.markAsError(LocalizationUtil.getMessage(RestoServerErrors.EgaisWriteoffTypeUnknown));
        }
        
        // An event with an alc code goes down the marked path using that single product entity.
        // Without one, candidate alc codes are derived from the product through the report.
        if (event.getEgaisAlcCode() != null) {
            // bRegId comes from the mark table only when a mark is present, and may still be null
            // after the lookup.
            String bRegId = egaisMark == null ? null :
                    RestoServiceLocator.get(LoadedEgaisMarkTableItemsDao.class).tryGetbRegId(fsRarId, egaisMark);
            String alcCode = event.getEgaisAlcCode();
            EgaisProductEntity productEntity = RestoServiceLocator.get(LoadedEgaisProductEntitiesDao.class).getProductEntityOrRequest(fsRarId, alcCode);

            // Product info may not be loaded yet. The event is marked to try again, so a later run
            // can retry it once the requested info has arrived.
            if (productEntity == null || productEntity.getProductInfoV2() == null) {
                return event.markAsTryAgain(LocalizationUtil.getMessage(RestoServerErrors.EgaisProductInfoRequested, alcCode));
            }

            // && binds tighter than ||, so this reads (strong and marked-from-store enabled) or
            // (mark is a piece mark). Example: a strong product with the store setting off but a
            // piece mark still goes to the store handler.
            if (productEntity.getProductInfoV2().isStrong() && unsealMarkedWriteoffFromStore || egaisMark != null && egaisMark.isPieceMark()) {
                return handleStrongStoreWriteoff(event, open, eventGroupId, bRegId, egaisMark, productEntity, type);
            } else {
                return handleStrongShopWriteoff(event, open, eventGroupId, bRegId, egaisMark, productEntity, type);
            }

        } else {
            // The unmarked path needs a write-off type for both unseal and cancel.
            if (type == null) {
                return event.markAsError(LocalizationUtil.getMessage(RestoServerErrors.EgaisWriteoffTypeUnknown));
            }

            Product product = event.getProduct();
            if (product == null) {
                return event.markAsError(LocalizationUtil.getMessage(RestoServerErrors.EgaisAlcCodeUnknown));
            }

            Set<String> alcCodesForProduct = report.getAlcCodeByProduct().get(product.getId());
            if (alcCodesForProduct == null || alcCodesForProduct.isEmpty()) {
                return event.markAsError(LocalizationUtil.getMessage(RestoServerErrors.EgaisAlcCodeUnknown));
            }

            Collection<String> dataRequestedForCodes = new LinkedHashSet<>();
            Collection<EgaisProductEntity> validEgaisProducts = new LinkedHashSet <>();
            // Codes without product info are collected for a try-again message. Strong codes are
            // skipped when marked write-off from store is enabled, because those go through the
            // marked path. The LinkedHashSets drop duplicates and keep iteration order, which
            // later decides which product wins.
            for(String code : alcCodesForProduct) {
                EgaisProductEntity egaisProductEntity = RestoServiceLocator.get(LoadedEgaisProductEntitiesDao.class).getProductEntityOrRequest(fsRarId, code);
                if (egaisProductEntity == null || egaisProductEntity.getProductInfoV2() == null) {
                    dataRequestedForCodes.add(code);
                    continue;
                }

                EgaisRegister register = egaisProductEntity.getProductInfoV2().isStrong() && unsealMarkedWriteoffFromStore ? EgaisRegister.STORE : EgaisRegister.SHOP;
                if (register == EgaisRegister.STORE) {
                    continue;
                }

                validEgaisProducts.add(egaisProductEntity);
            }

            // Four-way choice: the unmarked-from-store setting picks the register, and the action
            // picks unseal or cancel.
            return unsealUnmarkedWriteoffFromStore ?
                    (open ? handleUnsealBeerFromStore(type, eventGroupId, product, dataRequestedForCodes, validEgaisProducts, event, report) :
                            handleCancelBeerFromStore(type, eventGroupId, dataRequestedForCodes, validEgaisProducts, event))
                    :
                    (open ? handleUnsealBeerFromShop(type, eventGroupId, product, dataRequestedForCodes, validEgaisProducts, event, report) :
                            handleCancelBeerFromShop(type, eventGroupId, dataRequestedForCodes, validEgaisProducts, event));
        }
    }
 
    @NotNull
    private EgaisUnsealEvent handleUnsealBeerFromShop(
            @NotNull EgaisShopWriteoffType type,
            @Nullable Guid eventGroupId,
            @NotNull Product product,
            @NotNull Collection<String> dataRequestedForCodes,
            @NotNull Collection<EgaisProductEntity> validEgaisProducts,
            @NotNull EgaisUnsealEvent event,
            @NotNull EgaisInventoryReport report) {
        // Shop remains for this FSRAR id, or null when the report has none. A null list leads to a
        // retry rather than an error.
        List<EgaisTransactionPart> registerRemain = report.getEgaisIncomesShopRemain().get(fsRarId);

        if(registerRemain == null) {
            return event.markAsTryAgain(LocalizationUtil.getMessage(RestoServerErrors.EgaisProductNoShopRemains, product.getName()));
        }

        List<EgaisTransactionPart> shopRemainForValidProducts = getRegisterRemainForEgaisProducts(registerRemain, validEgaisProducts);

        EgaisProductEntity productWithRemains = null;
        // Takes the first valid product, in validEgaisProducts order, that has any shop remain
        // with a positive quantity. The labeled break leaves both loops at once.
        findProductWithRemains:
        for(EgaisProductEntity egaisProduct: validEgaisProducts) {
            for(EgaisTransactionPart transactionPart: shopRemainForValidProducts) {
                if(Objects.equals(transactionPart.getKey().getAlcCode(), egaisProduct.getAlcCode()) && transactionPart.getQuantityRemain().signum() > 0) {
                    productWithRemains = egaisProduct;
                    break findProductWithRemains;
                }
            }
        }

        // No product with remains means a retry: either product info is still requested or shop
        // remains are missing.
        if(productWithRemains == null) {
            return markEventForNullEgaisProduct(event, product, dataRequestedForCodes);
        }

        // Finds an existing item by alc code in a matching non-strong shop document. Otherwise it
        // uses the first document in PROCESSING_ORDER, or null, so that handleDocumentItemOpen
        // creates one. Shop items carry no bRegId and no mark.
        Pair<EgaisShopWriteoff, EgaisShopWriteoffItem> docAndItem = getDocumentAndItemWithEgaisProduct(true, getUpdatingDocuments(EgaisRegister.SHOP, eventGroupId, type, false),
                productWithRemains);
        return handleDocumentItemOpen(docAndItem.getFirst(), docAndItem.getSecond(), EgaisRegister.SHOP, type, eventGroupId, productWithRemains, null, null, event);
    }

    @NotNull
    private EgaisUnsealEvent handleCancelBeerFromShop (
            @NotNull EgaisShopWriteoffType type,
            @Nullable Guid eventGroupId,
            @NotNull Collection<String> dataRequestedForCodes,
            @NotNull Iterable<EgaisProductEntity> validEgaisProducts,
            @NotNull EgaisUnsealEvent event) {
        // Only non-strong shop documents of the same group and type are searched.
        Collection<EgaisShopWriteoff> updatingDocuments = getUpdatingDocuments(EgaisRegister.SHOP, eventGroupId, type, false);

        // move updatingDocuments item by items and if even one of the products has item for that product - update item
        for(EgaisShopWriteoff aDocument: updatingDocuments) {
            for (EgaisProductEntity validEgaisProduct: validEgaisProducts) {
                // The first document, in collection order, that has a non-zero item for any valid
                // product receives the cancel. The cancel always subtracts from an item the unseal
                // path could have built.
                EgaisShopWriteoffItem aItem = aDocument.getNonZeroItemByAlcCodeReversed(validEgaisProduct.getAlcCode());
                if (aItem != null) {
                    return handleDocumentItemCancel(aDocument, aItem, validEgaisProduct, null, event, aItem.getBRegId());
                }
            }
        }

        // With no item to cancel, missing product info gives a retry. Otherwise the cancel fails
        // outright.
        if (!dataRequestedForCodes.isEmpty()) {
            return event.markAsTryAgain(LocalizationUtil.getMessage(RestoServerErrors.EgaisProductInfoRequested, dataRequestedForCodes.toString()));
        }

        return event.markAsError(LocalizationUtil.getMessage(RestoServerErrors.EgaisCannotCancelUnmarkedProduct));
    }

    @NotNull
    private EgaisUnsealEvent handleUnsealBeerFromStore (
            @NotNull EgaisShopWriteoffType type,
            @Nullable Guid eventGroupId,
            @NotNull Product product,
            @NotNull Collection<String> dataRequestedForCodes,
            @NotNull Collection<EgaisProductEntity> validEgaisProducts,
            @NotNull EgaisUnsealEvent event,
            @NotNull EgaisInventoryReport report) {
        // Loaded before the remains check, but only used once a product with remains has been
        // found.
        Collection<EgaisShopWriteoff> updatingDocuments = getUpdatingDocuments(EgaisRegister.STORE, eventGroupId, type, false);

        List<EgaisTransactionPart> registerRemain = report.getEgaisIncomesStoreRemain().get(fsRarId);
        if(registerRemain == null) {
            return event.markAsTryAgain(LocalizationUtil.getMessage(RestoServerErrors.EgaisProductNoStoreRemains, product.getName()));
        }

        List<EgaisTransactionPart> storeRemainForValidProducts = getRegisterRemainForEgaisProducts(registerRemain, validEgaisProducts);

        EgaisProductEntity productWithRemains = null;
        // Kept with the product because its key supplies the bRegId of the remain that is written
        // off. Both are set together, so transactionWithRemains is non-null below whenever a
        // product was found.
        EgaisTransactionPart transactionWithRemains = null;
        findProductWithRemains:
        for(EgaisProductEntity egaisProduct: validEgaisProducts) {
            for(EgaisTransactionPart transactionPart: storeRemainForValidProducts) {
                if(Objects.equals(transactionPart.getKey().getAlcCode(), egaisProduct.getAlcCode()) && transactionPart.getQuantityRemain().signum() > 0) {
                    productWithRemains = egaisProduct;
                    transactionWithRemains = transactionPart;
                    break findProductWithRemains;
                }
            }
        }

        if(productWithRemains == null) {
            return markEventForNullEgaisProduct(event, product, dataRequestedForCodes);
        }

        String bRegId = transactionWithRemains.getKey().getBRegId();
        for(EgaisShopWriteoff aDocument: updatingDocuments) {
            // Store items are matched by alc code and bRegId together. A remain with a different
            // bRegId therefore gets its own item, even in the same document.
            EgaisShopWriteoffItem aItem = aDocument.getItemBybRegId(productWithRemains.getAlcCode(), bRegId);
            if (aItem != null) {
                return handleDocumentItemOpen(aDocument, aItem, EgaisRegister.STORE, type, eventGroupId, productWithRemains, bRegId,
                        null, event);
            }
        }

        // No matching item: a new item goes into the first document in PROCESSING_ORDER, or into a
        // new document if the collection is empty.
        EgaisShopWriteoff firstDocument = updatingDocuments.stream().min(EgaisAbstractDocument.PROCESSING_ORDER).orElse(null);
        return handleDocumentItemOpen(firstDocument, null, EgaisRegister.STORE, type, eventGroupId, productWithRemains, bRegId,
                null, event);
    }

    @NotNull
    private EgaisUnsealEvent handleCancelBeerFromStore(
            @NotNull EgaisShopWriteoffType type,
            @Nullable Guid eventGroupId,
            @NotNull Collection<String> dataRequestedForCodes,
            @NotNull Iterable<EgaisProductEntity> validEgaisProducts,
            @NotNull EgaisUnsealEvent event) {
        // Same search as the shop cancel, but over non-strong store documents, and each item's own
        // bRegId is passed on.
        Collection<EgaisShopWriteoff> updatingDocuments = getUpdatingDocuments(EgaisRegister.STORE, eventGroupId, type, false);

        // move through updatingDocuments item by items and if even one of the products has item for that product - update item
        for(EgaisShopWriteoff aDocument: updatingDocuments) {
            for (EgaisProductEntity validEgaisProduct: validEgaisProducts) {
                EgaisShopWriteoffItem aItem = aDocument.getNonZeroItemByAlcCodeReversed(validEgaisProduct.getAlcCode());
                if (aItem != null) {
                    return handleDocumentItemCancel(aDocument, aItem, validEgaisProduct, null, event, aItem.getBRegId());
                }
            }
        }

        if (!dataRequestedForCodes.isEmpty()) {
            return event.markAsTryAgain(LocalizationUtil.getMessage(RestoServerErrors.EgaisProductInfoRequested, dataRequestedForCodes.toString()));
        }

        return event.markAsError(LocalizationUtil.getMessage(RestoServerErrors.EgaisCannotCancelUnmarkedProduct));
    }

    /**
     * A null type matches any type, while groupId must equal the document's group, including when
     * both are null. Only the first item's strength is checked, and empty documents match either
     * value. Example: for SHOP, group G, type T and isStrong false, an empty UPDATING document of
     * G and T qualifies, but one whose first item is strong does not.
     */
    private Collection<EgaisShopWriteoff> getUpdatingDocuments(@NotNull EgaisRegister register, @Nullable Guid groupId, @Nullable EgaisShopWriteoffType type, boolean isStrong) {
        return RestoServiceLocator.get(LoadedEgaisInternalDocumentsDao.class).getEgaisShopWriteoffsAutomatic(fsRarId, register, EgaisInternalDocumentStatus.UPDATING).stream()
                .filter(doc -> (type == null || type == doc.getEgaisWriteoffType()))
                .filter(doc -> Objects.equals(groupId, doc.getGroupId()))
                .filter(doc -> doc.getItems().isEmpty() || doc.getItems().get(0).getProductInfo().isStrong() == isStrong)
                .collect(Collectors.toList());
    }

    @NotNull
    private EgaisUnsealEvent handleStrongStoreWriteoff(@NotNull EgaisUnsealEvent event, boolean open, @Nullable Guid eventGroupId,
                                                       @Nullable String bRegId, @Nullable EgaisMark egaisMark, @NotNull EgaisProductEntity productEntity, @Nullable EgaisShopWriteoffType type) {
        // The type filter applies only to unseals, so a cancel searches strong store documents of
        // every type.
        Collection<EgaisShopWriteoff> updatingDocuments = getUpdatingDocuments(EgaisRegister.STORE, eventGroupId, open ? type : null, true);

        // A cancel with a mark must find the item holding that exact mark. A cancel without a mark
        // falls through to the item search below.
        if (!open && egaisMark != null) {
            for (EgaisShopWriteoff aDocument : updatingDocuments) {
                EgaisShopWriteoffItem item = aDocument.getItemByMark(egaisMark);
                if (item != null) {
                    return handleDocumentItemCancel(aDocument, item, productEntity, egaisMark, event, bRegId);
                }
            }

            return event.markAsError(LocalizationUtil.getMessage(RestoServerErrors.EgaisCannotCancelMarkProbablySent));
        }

        // Reached by unseals and by cancels without a mark. Both need a type to choose or create a
        // document.
        if(type == null) {
            return event.markAsError(LocalizationUtil.getMessage(RestoServerErrors.EgaisWriteoffTypeUnknown));
        }

        for (EgaisShopWriteoff aDocument: updatingDocuments) {
            EgaisShopWriteoffItem aItem;
            // A volume event, which is a partial pour, requires a mark. It first looks for the
            // item holding that mark, then for an item with the same alc code and bRegId that has
            // no marks.
            if (event.getVolume() != null) {
                if (egaisMark == null) {
                    return event.markAsError(LocalizationUtil.getMessage(RestoServerErrors.EgaisCannotWriteOffVolumeWithoutMark));
                }
                aItem = aDocument.getItemByMark(egaisMark);
                if (aItem == null) {
                    aItem = aDocument.getItemBybRegIdWithNoMarks(productEntity.getAlcCode(), bRegId);
                }
            } else {
                aItem = aDocument.getItemBybRegId(productEntity.getAlcCode(), bRegId);
            }

            // Skips a document when no item was found. It also skips when an unpacked-amount event
            // with bRegId and mark meets an item whose non-empty mark list lacks this mark, so
            // unpacked amounts are not merged into an item tied to other marks.
            if (event.getUnpackedAmount() != null && bRegId != null && egaisMark != null && aItem != null
                    && aItem.getMarks() != null && !aItem.getMarks().isEmpty() && !aItem.getMarks().contains(egaisMark) || aItem == null) {
                continue;
            }

            return open ? handleDocumentItemOpen(aDocument, aItem, EgaisRegister.STORE, type, eventGroupId, productEntity, bRegId, egaisMark, event) :
                    handleDocumentItemCancel(aDocument, aItem, productEntity, egaisMark, event, bRegId);
        }

        // No document had a usable item. An unseal creates an item in the first document, or in a
        // new document. A cancel reaches handleDocumentItemCancel with a null item and is marked
        // as an error.
        EgaisShopWriteoff firstDocument = updatingDocuments.stream().min(EgaisAbstractDocument.PROCESSING_ORDER).orElse(null);
        return open ? handleDocumentItemOpen(firstDocument, null, EgaisRegister.STORE, type, eventGroupId, productEntity, bRegId, egaisMark, event) :
                handleDocumentItemCancel(firstDocument, null, productEntity, egaisMark, event, bRegId);
    }

    @NotNull
    private EgaisUnsealEvent handleStrongShopWriteoff(@NotNull EgaisUnsealEvent event, boolean open, @Nullable Guid eventGroupId,
                                                  @Nullable String bRegId, @Nullable EgaisMark egaisMark, @NotNull EgaisProductEntity productEntity,
                                                  @Nullable EgaisShopWriteoffType type) {
        // Type is required even for cancels here, because it selects which strong shop documents
        // are searched.
        if(type == null) {
            return event.markAsError(LocalizationUtil.getMessage(RestoServerErrors.EgaisWriteoffTypeUnknown));
        }

        Pair<EgaisShopWriteoff, EgaisShopWriteoffItem> docAndItem = getDocumentAndItemWithEgaisProduct(open, getUpdatingDocuments(EgaisRegister.SHOP, eventGroupId, type, true),
                productEntity);
        return open ? handleDocumentItemOpen(docAndItem.getFirst(), docAndItem.getSecond(), EgaisRegister.SHOP, type, eventGroupId, productEntity, bRegId, egaisMark, event) :
                handleDocumentItemCancel(docAndItem.getFirst(), docAndItem.getSecond(), productEntity, egaisMark, event, bRegId);
    }

    @NotNull
    private static EgaisUnsealEvent markEventForNullEgaisProduct(@NotNull EgaisUnsealEvent event, @NotNull Product product, @NotNull Collection<String> dataRequestedForCodes) {
        // Both outcomes are retries. A pending product-info request takes priority over the
        // missing-remains message, which names the shop register in every case.
        if (!dataRequestedForCodes.isEmpty()) {
            return event.markAsTryAgain(LocalizationUtil.getMessage(RestoServerErrors.EgaisProductInfoRequested, dataRequestedForCodes.toString()));
        }
        return event.markAsTryAgain(LocalizationUtil.getMessage(RestoServerErrors.EgaisProductNoShopRemains, product.getName()));
    }

    @NotNull
    private static List<EgaisTransactionPart> getRegisterRemainForEgaisProducts(@NotNull Collection<EgaisTransactionPart> registerRemain, @NotNull Collection<EgaisProductEntity> validEgaisProducts) {
        // Keeps only remains whose alc code belongs to a valid product. The order of
        // registerRemain is preserved.
        List<String> validProductsCodes = validEgaisProducts.stream().map(EgaisProductEntity::getAlcCode).collect(Collectors.toList());
        return registerRemain.stream().filter(t -> validProductsCodes.contains(t.getKey().getAlcCode())).collect(Collectors.toList());
    }

    @NotNull
    private static Pair<EgaisShopWriteoff, EgaisShopWriteoffItem> getDocumentAndItemWithEgaisProduct(boolean open, @NotNull Collection<EgaisShopWriteoff> updatingDocuments,
            @NotNull EgaisProductEntity productEntity) {
        // An unseal matches any item with the alc code. A cancel needs one with a non-zero amount,
        // found through getNonZeroItemByAlcCodeReversed.
        for (EgaisShopWriteoff aDocument: updatingDocuments) {
            EgaisShopWriteoffItem aItem = open ? aDocument.getItemByAlcCode(productEntity.getAlcCode()) :
                    aDocument.getNonZeroItemByAlcCodeReversed(productEntity.getAlcCode());
            if (aItem != null) {
                return new Pair<>(aDocument, aItem);
            }
        }
        // The item is null here. The document is also null when no updating documents exist, which
        // makes the open path create one.
        EgaisShopWriteoff firstDocumentOrNull = updatingDocuments.stream().min(EgaisAbstractDocument.PROCESSING_ORDER).orElse(null);
        return new Pair<>(firstDocumentOrNull, null);
    }

    @NotNull
    private static EgaisUnsealEvent handleDocumentItemCancel(@Nullable EgaisShopWriteoff document, @Nullable EgaisShopWriteoffItem item, @NotNull EgaisProductEntity productEntity,
                                                             @Nullable EgaisMark egaisMark, @NotNull EgaisUnsealEvent event, @Nullable String bRegId) {
        // Refuses when there is no document or item, or when the item has neither a non-zero
        // amount nor a non-zero volume left to take back.
        if (document == null || item == null || (DecimalUtils.isNullOrZero(item.getAmount()) && (item.getVolume() == null || item.getVolume() == 0))) {
            return event.markAsError(LocalizationUtil.getMessage(RestoServerErrors.EgaisCannotCancelUnmarkedProduct));
        }

        // Whole-bottle events subtract one bottle or the unpacked amount, with liters converted
        // through the item's product info. Volume events subtract 0 here and reduce the volume
        // instead.
        BigDecimal unsealedAmount = getUnsealedAmount(event);
        BigDecimal internalWriteoff = getInternalWriteoff(item, unsealedAmount);

        // Item changes are made between updating() and update(), the same bracket
        // handleDocumentItemOpen uses.
        document.updating();

        item.setAmount(DecimalUtils.guardNulls(item.getAmount()).subtract(unsealedAmount));
        item.setInternalWriteoffLiters(
                DecimalUtils.guardNulls(item.getInternalWriteoffLiters()).subtract(internalWriteoff));
        // The sale sum is recomputed from the remaining liters and the minimum retail price, so it
        // tracks every subtraction.
        item.setSumSale(EgaisHelper.calcTotalMinimumRetailPrice(item.getInternalWriteoffLiters(),
                productEntity.getMinimumRetailPrice()));

        if (event.getVolume() != null) {
            int currentVolume = item.getVolume() == null ? 0 : item.getVolume();
            item.setVolume(currentVolume - event.getVolume());
        }

        if (egaisMark != null) {
            if(item.getMarks() == null) {
                item.setMarks(new ArrayList<>());
            }
            // The mark is dropped when the item has no volume and the event is not an unpacked
            // amount, or when both amount and volume are down to zero or below. Example: amount 1,
            // volume 500, cancelling volume 500 leaves amount 1, so the mark stays.
            if((item.getVolume() == null && event.getUnpackedAmount() == null) ||
                    ((item.getAmount() != null && item.getAmount().signum() <= 0) && (item.getVolume() != null && item.getVolume() <= 0))) {
                item.getMarks().remove(egaisMark);
            }
        }

        document.update();
        document.setDateLastAutomaticUpdate(TerminalSessionImpl.getOpDate());
        document.setModifiedInfo(TerminalSessionImpl.getOperationInfo());

        EgaisDocumentsEvents.fireEgaisDocumentUpdatedEvent(document);

        // The mark table is updated only for whole-bottle events with both a bRegId and a mark.
        // Unpacked-amount events leave it untouched.
        if (bRegId != null && egaisMark != null && event.getUnpackedAmount() == null) {
            RestoServiceLocator.get(EgaisMarkTableProcessing.class).unprocessMarks(bRegId, Collections.singleton(egaisMark), document);
        }

        // The document recorded on the event is what processAll reprocesses afterwards.
        return event.markAsProcessed(document);
    }

    @NotNull
    private EgaisUnsealEvent handleDocumentItemOpen(@Nullable EgaisShopWriteoff document, @Nullable EgaisShopWriteoffItem item, @NotNull EgaisRegister register,
                                                    @NotNull EgaisShopWriteoffType type, @Nullable Guid eventGroupId, @NotNull EgaisProductEntity productEntity,
                                                    @Nullable String bRegId, @Nullable EgaisMark egaisMark, @NotNull EgaisUnsealEvent event) {
        // A new document is UPDATING for this register, type, group and department. Its incoming
        // date is the event date, which closeAndSendDocuments later uses to age it. It is saved
        // before its number is generated and before the created event is fired.
        if(document == null) {
            document = new EgaisShopWriteoff(Guid.next(), EgaisInternalDocumentStatus.UPDATING, register, type, true, fsRarId, department);
            document.setGroupId(eventGroupId);
            document.setDateIncoming(event.getDate());
            document.setCreatedInfo(TerminalSessionImpl.getOperationInfo());

            document.save();
            LOG.info(String.format("New document created: %s", document));

            EgaisDocumentNumberHelper.generateAndSaveNewDocumentNumber(document);
            EgaisDocumentsEvents.fireEgaisDocumentCreatedEvent(document);
        }

        // A new item starts with zero amount, zero liters, the resolved bRegId and an empty mark
        // list. An existing item without a product takes the event's product.
        if(item == null) {
            document.updating();
            item = new EgaisShopWriteoffItem(Guid.next(), document.getNextItemNum(), productEntity.getProductInfoV2(), BigDecimal.ZERO, bRegId, new ArrayList<>(), event.getProduct(), BigDecimal.ZERO);
            document.getItems().add(item);
            document.update();
        } else if (item.getProduct() == null) {
            document.updating();
            item.setProduct(event.getProduct());
            document.update();
        }

        BigDecimal unsealedAmount = getUnsealedAmount(event);
        BigDecimal internalWriteoff = getInternalWriteoff(item, unsealedAmount);

        document.updating();

        // Example: an event with no volume and no unpacked amount adds 1 to the amount, and adds
        // calcAmountInPrimaryUnit(1, productInfo, null) to the liters. The sale sum is then
        // recalculated from the new liter total.
        item.setAmount(DecimalUtils.guardNulls(item.getAmount()).add(unsealedAmount));
        item.setInternalWriteoffLiters(DecimalUtils.guardNulls(item.getInternalWriteoffLiters()).add(internalWriteoff));
        item.setSumSale(EgaisHelper.calcTotalMinimumRetailPrice(item.getInternalWriteoffLiters(), productEntity.getMinimumRetailPrice()));

        if (event.getVolume() != null) {
            int currentVolume = item.getVolume() == null ? 0 : item.getVolume();
            item.setVolume(currentVolume + event.getVolume());
        }

        if (egaisMark != null) {
            if(item.getMarks() == null) {
                item.setMarks(new ArrayList<>());
            }
            // A mark is added at most once, so repeated unseals of the same mark do not duplicate
            // it.
            if(!item.getMarks().contains(egaisMark)) {
                item.getMarks().add(egaisMark);
            }
        }

        document.update();
        document.setDateLastAutomaticUpdate(TerminalSessionImpl.getOpDate());
        document.setModifiedInfo(TerminalSessionImpl.getOperationInfo());

        EgaisDocumentsEvents.fireEgaisDocumentUpdatedEvent(document);

        if (bRegId != null && egaisMark != null && event.getUnpackedAmount() == null) {
            // Registers the mark against this document and item in the mark table, under the same
            // whole-bottle conditions as in the cancel path.
            RestoServiceLocator.get(EgaisMarkTableProcessing.class).processMarks(false, bRegId, Collections.singleton(egaisMark), document, item);
        }

        return event.markAsProcessed(document);
    }

    @NotNull
    private static BigDecimal getUnsealedAmount(@NotNull EgaisUnsealEvent event) {
        BigDecimal unsealedAmount;
        // A volume event moves only the volume, so it contributes 0 to the amount. Otherwise the
        // event counts as the unpacked amount, or as one bottle when that is null.
        if(event.getVolume() != null) {
            unsealedAmount = BigDecimal.ZERO;
        } else {
            unsealedAmount = event.getUnpackedAmount() == null ? BigDecimal.ONE : event.getUnpackedAmount();
        }
        return unsealedAmount;
    }

    @NotNull
    private static BigDecimal getInternalWriteoff(@NotNull EgaisShopWriteoffItem item, @NotNull BigDecimal unsealedAmount) {
        // Converted with the item's product info, not the product entity's, so the liters match
        // the item's own units.
        return EgaisHelper.calcAmountInPrimaryUnit(unsealedAmount, item.getProductInfo(), null);
    }

    private void closeAndSendDocuments(@NotNull Date now) {
        // Example: now = day 10 23:30 with stop time 23:00 gives today = day 10 00:00, yesterday =
        // day 9, tomorrow = day 11 and stopUpdatingDate = day 10 23:00.
        Date today = DateUtils.toStartOfTheDay(now);
        Date yesterday = DateUtils.toDate(DateUtils.toLocalDate(today).minusDays(1));
        Date tomorrow = DateUtils.toDate(DateUtils.toLocalDate(today).plusDays(1));
        Date stopUpdatingDate = DateUtils.toDate(DateUtils.toLocalDate(today).atTime(stopUpdatingTime));

        // Covers both registers and both states. NO_ACK documents are included so that documents
        // already stopped can still be queued for sending.
        Collection<EgaisShopWriteoff> documents = RestoServiceLocator.get(LoadedEgaisInternalDocumentsDao.class).getEgaisShopWriteoffsAutomatic(fsRarId, null,
                EgaisInternalDocumentStatus.NO_ACK, EgaisInternalDocumentStatus.UPDATING);

        for(EgaisShopWriteoff document : documents) {
            // A document without an incoming date is only stopped, with the unknown-error reason,
            // and is never sent from here.
            if(document.getDateIncoming() == null) {
                openDocumentIfNeeded(document, LocalizationUtil.getMessage(RestoServerErrors.Error_unknown));
            }
            else if (isDocumentTooOld(document.getDateIncoming(), yesterday, today)) {
                openDocumentIfNeeded(document, LocalizationUtil.getMessage(RestoServerResources.EgaisActionReason_TooOld));
                sendDocumentIfNeeded(document, LocalizationUtil.getMessage(RestoServerResources.EgaisActionReason_TooOld));
            } else if (now.after(stopUpdatingDate) && isDayToStopUpdating(document.getDateIncoming(), yesterday, today, tomorrow)) {
                openDocumentIfNeeded(document, LocalizationUtil.getMessage(RestoServerResources.EgaisActionReason_ScheduledTime));
                sendDocumentIfNeeded(document, LocalizationUtil.getMessage(RestoServerResources.EgaisActionReason_ScheduledTime));
            } else if (useCloseSessionEvents && !isIntersectsAnySession(document.getGroupId(), now, now) &&
                    isIntersectsAnySession(document.getGroupId(), document.getDateIncoming(), now)) {
                openDocumentIfNeeded(document, LocalizationUtil.getMessage(RestoServerResources.EgaisActionReason_AllSessionsClosed));
            }
        }
    }

    private boolean isDocumentTooOld(Date dateIncoming, Date yesterday, Date today) {
        // With autoSendToday, anything before the start of today counts as too old. Without it,
        // only anything before the start of yesterday does.
        return autoSendToday ? dateIncoming.before(today) : dateIncoming.before(yesterday);
    }

    private boolean isDayToStopUpdating(Date dateIncoming, Date yesterday, Date today, Date tomorrow) {
        // The interval includes its lower bound, so a document stamped exactly at midnight belongs
        // to the day that starts then.
        return autoSendToday ? DateUtils.isBetweenIncludingLower(dateIncoming, today, tomorrow) :
                DateUtils.isBetweenIncludingLower(dateIncoming, yesterday, today);
    }

    private void openDocumentIfNeeded(@NotNull EgaisShopWriteoff document, @NotNull String causeMessage) {
        // Only UPDATING documents change state and fire the stop-updating event. A document
        // already in NO_ACK is left alone.
        if (document.getStatus() == EgaisInternalDocumentStatus.UPDATING) {
            document.setStatus(EgaisInternalDocumentStatus.NO_ACK);
            EgaisDocumentsEvents.fireEgaisDocumentStopUpdating(document, causeMessage);
        }
    }

    private void sendDocumentIfNeeded(@NotNull EgaisShopWriteoff document, @Nls @NotNull String causeMessage) {
        // Does nothing unless auto-send is enabled and the document is in NO_ACK. Callers
        // therefore stop the document first.
        if (autoSend && document.getStatus() == EgaisInternalDocumentStatus.NO_ACK) {
            document.setStatus(EgaisInternalDocumentStatus.TO_SEND);
            EgaisDocumentsEvents.fireEgaisDocumentToSend(document, causeMessage);
        }
    }
    
    /**
     * True when a session is open at from, via the floor entry, or when one opens anywhere in
     * [from, to). With from equal to to, the range is empty, so this only tests whether a session
     * is open at that instant. Example: map {d1:false, d3 10:00:true, d3 22:00:false} with from d3
     * 09:00 and to d3 23:00 returns true.
     */
    private boolean isIntersectsAnySession(@Nullable Guid groupId, @NotNull Date from, @NotNull Date to) {
        if (groupId == null) return false;
        NavigableMap<Date, Boolean> map = sessions.get(groupId);
        if (map == null) return false;
        Map.Entry<Date, Boolean> before = map.floorEntry(from);
        if (before != null && before.getValue()) return true;
        return map.subMap(from, true, to, false).containsValue(true);
    }
}
