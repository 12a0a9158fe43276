/*
 * Stores EGAIS replies to organization, product, form A and unanswered-invoice queries as local
 * query documents, and refreshes the cached organization and product entities from them. Each
 * public handler checks that it is not already inside an executor context and runs all its work in
 * one transaction. It finds the original request by the reply id, or, if the properties allow it,
 * creates a new query document for an unsolicited reply. It then stamps the query's date and
 * status, rebuilds its items from the reply and passes the result to a cache-update helper.
 * Replies to queries overwrite cached data unconditionally, while invoice and balance data replace
 * it only when their date is strictly newer.
 */
package resto.external.egais.transfer.handlers;

import com.google.common.base.MoreObjects;

import java.util.Date;
import java.util.List;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

import resto.RestoException;
import resto.RestoProperties;
import resto.caller.TerminalSessionImpl;
import resto.chain.corporation.DepartmentEntity;
import resto.core.RestoExecutor;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.Transactional;
import resto.external.egais.EgaisHelper;
import resto.external.egais.dao.LoadedEgaisInternalDocumentsDao;
import resto.external.egais.dao.LoadedEgaisOrganizationEntitiesDao;
import resto.external.egais.dao.LoadedEgaisProductEntitiesDao;
import resto.external.egais.dao.LoadedEgaisReplyFormsDao;
import resto.external.egais.dto.generated.NoAnswerTTN;
import resto.external.egais.dto.generated.NoAnswerType;
import resto.external.egais.dto.generated.OrgInfoEx;
import resto.external.egais.dto.generated.OrgInfoExV2;
import resto.external.egais.dto.generated.ProductInfo;
import resto.external.egais.dto.generated.ProductInfoReplyV2;
import resto.external.egais.dto.generated.ReplyAP;
import resto.external.egais.dto.generated.ReplyAPV2;
import resto.external.egais.dto.generated.ReplyClient;
import resto.external.egais.dto.generated.ReplyClientV2;
import resto.external.egais.dto.generated.ReplyForm1;
import resto.external.egais.model.EgaisAbstractInvoice;
import resto.external.egais.model.EgaisAddress;
import resto.external.egais.model.EgaisApiVersion;
import resto.external.egais.model.EgaisInternalDocumentStatus;
import resto.external.egais.model.EgaisOrganizationInfo;
import resto.external.egais.model.EgaisProductInfo;
import resto.external.egais.model.balance.EgaisBalanceDocument;
import resto.external.egais.model.balance.EgaisBalanceDocumentItem;
import resto.external.egais.model.entities.EgaisOrganizationEntity;
import resto.external.egais.model.entities.EgaisProductEntity;
import resto.external.egais.model.entities.EgaisQueryFormA;
import resto.external.egais.model.entities.EgaisQueryNotAnsweredInvoices;
import resto.external.egais.model.entities.EgaisQueryNotAnsweredInvoicesItem;
import resto.external.egais.model.entities.EgaisQueryOrganization;
import resto.external.egais.model.entities.EgaisQueryOrganizationItem;
import resto.external.egais.model.entities.EgaisQueryOrganizationType;
import resto.external.egais.model.entities.EgaisQueryProduct;
import resto.external.egais.model.entities.EgaisQueryProductItem;
import resto.external.egais.model.entities.EgaisReplyFormA;
import resto.external.egais.model.numbers.EgaisDocumentNumberHelper;
import resto.external.egais.service.EgaisDocumentsService;
import resto.external.egais.transfer.EgaisReceivedData;
import resto.utils.Util;
import resto.utils.log4j.RestoLogger;

/**
 * Holds only static handlers. The only shared state is the logger, so handlers for different
 * replies do not depend on each other through this class.
 */
public class EgaisQueryProcessorHandlers {

    /**
     * Shared by every handler for skip, unsolicited-reply and outdated-data messages.
     */
    private final static RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Handles a version 1 client reply. It finds or creates the organization query, replaces its
     * items with one item per returned client, and then writes those clients into the organization
     * entity cache. If the reply has no matching request and unsolicited replies are disabled,
     * nothing is stored.
     */
    public static void processReplyClientV1(@NotNull EgaisReceivedData egaisReceivedData, @NotNull ReplyClient replyClient) {
        // Runs before the transaction starts, so a call from inside an executor context is caught
        // before any data is read or written.
        RestoServiceLocator.get(RestoExecutor.class).assertNotInsideContext();
        // The query document and the organization entities it updates are written in this single
        // transaction, so they are stored together.
        RestoServiceLocator.get(EntityManager.class).runTransacted(
                () -> {
                    // A null reply id skips the lookup and is treated the same as an unknown
                    // request.
                    String replyId = egaisReceivedData.getReplyId();
                    EgaisQueryOrganization query = null;
                    if (replyId != null) {
                        // The cast assumes the reply id belongs to an organization query. A
                        // document of another type under the same reply id makes the cast throw
                        // ClassCastException.
                        query = (EgaisQueryOrganization) RestoServiceLocator.get(LoadedEgaisInternalDocumentsDao.class)
                                .getEgaisDocumentByReplyId(replyId);
                    }
                    // No matching request was found, either because the reply id was null or
                    // because no document has that reply id.
                    if (query == null) {
                        // With the property off, the reply is only logged at info level and the
                        // lambda returns before anything is saved.
                        if (!RestoServiceLocator.get(RestoProperties.class).isEgaisProcessDocumentsWithoutRequest()) {
                            LOG.info.format("Skipping ReplyClient v1 received without our request: replyId = '%s', %d positions",
                                    replyId,
                                    replyClient.getClients().getClient().size()
                            );
                            return;
                        }
                        LOG.warn.format("ReplyClient v1 received without our request: replyId = '%s', %d positions",
                                replyId,
                                replyClient.getClients().getClient().size()
                        );
                        // The department is looked up from the RAR id of the sender, so an
                        // unsolicited query can still be linked to a department.
                        DepartmentEntity department = EgaisHelper.tryResolveSingleDepartment(egaisReceivedData.getSourceRarId());
                        // TODO fill corporation?
                        query = new EgaisQueryOrganization(
                                Guid.next(),
                                EgaisQueryOrganizationType.QUERY_CLIENT,
                                EgaisInternalDocumentStatus.PROCESSED_BY_EGAIS,
                                true,
                                egaisReceivedData.getSourceRarId(),
                                department,
                                EgaisApiVersion.V1,
                                new TreeMap<>()
                        );
                        // The new document gets its number before its first save, so the saved row
                        // already carries it.
                        EgaisDocumentNumberHelper.generateAndSaveNewDocumentNumber(query);
                        query.save();
                    } else {
                        if (LOG.isDebugEnabled()) {
                            LOG.debug(String.format("ReplyClient v1 received for our request: replyId = '%s', %d positions",
                                    replyId,
                                    replyClient.getClients().getClient().size()
                            ));
                        }
                    }
                    // The incoming date is the terminal's operation date, not a date taken from
                    // the reply. The cache update reads the same operation date.
                    query.setDateIncoming(TerminalSessionImpl.getOpDate());
                    query.setStatus(EgaisInternalDocumentStatus.PROCESSED_BY_EGAIS);
                    query.setDeleted(false);
                    // The item list is changed between updating() and update(), the same order
                    // every handler in this class uses.
                    query.updating();
                    // Clearing first means a repeated reply for the same request replaces the
                    // earlier items instead of adding to them.
                    query.getItems().clear();
                    for (OrgInfoEx orgInfoEx : replyClient.getClients().getClient()) {
                        // Items are numbered from 1 in reply order: three clients get numbers 1, 2
                        // and 3, because each number is the list size before the add, plus one.
                        int itemNum = query.getItems().size() + 1;
                        // The caption names the position for the converter, for example
                        // "ReplyClient[2]" for the second client.
                        String caption = String.format("ReplyClient[%d]", itemNum);
                        EgaisOrganizationInfo orgInfo = EgaisEntityHandlers.toOrganizationInfo(caption, orgInfoEx);
                        // A missing or nil state element gives a null state, not an empty string.
                        String orgState = orgInfoEx.getState() != null && !orgInfoEx.getState().isNil() ? orgInfoEx.getState().getValue() : null;
                        // A missing address list stays null, which is different from an empty list
                        // returned when the element is present but has no addresses.
                        List<EgaisAddress> flAddressList = orgInfoEx.getAddresslist() == null
                                ? null
                                : orgInfoEx.getAddresslist().getAddress().stream()
                                .map(EgaisEntityHandlers::toEgaisAddress)
                                .collect(Collectors.toList());
                        // Version 1 replies have no waybill version, so that field is null.
                        EgaisQueryOrganizationItem item = new EgaisQueryOrganizationItem(
                                Guid.next(),
                                itemNum,
                                orgInfo,
                                orgState,
                                null,
                                flAddressList
                        );
                        query.getItems().add(item);
                    }
                    query.update();
                    // Runs after update(), so the cache is built from the items just stored.
                    updateOrganizationIfApplicable(query);
                }
        );
    }

    /**
     * Same flow as the version 1 handler. It differs in that organization data is nested one level
     * deeper and a waybill version is read for each client.
     */
    public static void processReplyClientV2(@NotNull EgaisReceivedData egaisReceivedData, @NotNull ReplyClientV2 replyClient) {
        RestoServiceLocator.get(RestoExecutor.class).assertNotInsideContext();
        RestoServiceLocator.get(EntityManager.class).runTransacted(
                () -> {
                    String replyId = egaisReceivedData.getReplyId();
                    EgaisQueryOrganization query = null;
                    if (replyId != null) {
                        query = (EgaisQueryOrganization) RestoServiceLocator.get(LoadedEgaisInternalDocumentsDao.class)
                                .getEgaisDocumentByReplyId(replyId);
                    }
                    if (query == null) {
                        if (!RestoServiceLocator.get(RestoProperties.class).isEgaisProcessDocumentsWithoutRequest()) {
                            LOG.info.format("Skipping ReplyClient v2 received without our request: replyId = '%s', %d positions",
                                    replyId,
                                    replyClient.getClients().getClient().size()
                            );
                            return;
                        }
                        LOG.warn.format("ReplyClient v2 received without our request: replyId = '%s', %d positions",
                                replyId,
                                replyClient.getClients().getClient().size()
                        );
                        DepartmentEntity department = EgaisHelper.tryResolveSingleDepartment(egaisReceivedData.getSourceRarId());
                        // The new query is marked V2, which later sends its items to the V2
                        // columns of the organization cache.
                        query = new EgaisQueryOrganization(
                                Guid.next(),
                                EgaisQueryOrganizationType.QUERY_CLIENT,
                                EgaisInternalDocumentStatus.PROCESSED_BY_EGAIS,
                                true,
                                egaisReceivedData.getSourceRarId(),
                                department,
                                EgaisApiVersion.V2,
                                new TreeMap<>()
                        );
                        EgaisDocumentNumberHelper.generateAndSaveNewDocumentNumber(query);
                        query.save();
                    } else {
                        if (LOG.isDebugEnabled()) {
                            LOG.debug(String.format("ReplyClient v2 received for our request: replyId = '%s', %d positions",
                                    replyId,
                                    replyClient.getClients().getClient().size()
                            ));
                        }
                    }
                    query.setDateIncoming(TerminalSessionImpl.getOpDate());
                    query.setStatus(EgaisInternalDocumentStatus.PROCESSED_BY_EGAIS);
                    query.setDeleted(false);
                    query.updating();
                    query.getItems().clear();
                    for (OrgInfoExV2 orgInfoEx : replyClient.getClients().getClient()) {
                        int itemNum = query.getItems().size() + 1;
                        String caption = String.format("ReplyClient[%d]", itemNum);
                        // In version 2 the organization fields are inside the nested OrgInfoV2
                        // element, so the converter is given that element rather than the whole
                        // entry.
                        EgaisOrganizationInfo orgInfo = EgaisEntityHandlers.toOrganizationInfo(caption, orgInfoEx.getOrgInfoV2());
                        String orgState = orgInfoEx.getState() != null && !orgInfoEx.getState().isNil() ? orgInfoEx.getState().getValue() : null;
                        List<EgaisAddress> flAddressList = orgInfoEx.getAddresslist() == null
                                ? null
                                : orgInfoEx.getAddresslist().getAddress().stream()
                                .map(EgaisEntityHandlers::toEgaisAddress)
                                .collect(Collectors.toList());
                        // As with the state, a missing or nil waybill version becomes null.
                        String versionWb = orgInfoEx.getVersionWB() != null && !orgInfoEx.getVersionWB().isNil()
                                ? orgInfoEx.getVersionWB().getValue()
                                : null;
                        EgaisQueryOrganizationItem item = new EgaisQueryOrganizationItem(
                                Guid.next(),
                                itemNum,
                                orgInfo,
                                orgState,
                                versionWb,
                                flAddressList
                        );
                        query.getItems().add(item);
                    }
                    query.update();
                    // Writes the V2 organization data and waybill version into the cache.
                    updateOrganizationIfApplicable(query);
                }
        );
    }

    /**
     * Copies every item of an organization query into the cached organization entity with the same
     * client registration id, creating the entity if it is missing. It overwrites without checking
     * the stored update date. An unknown query version is logged and that item is skipped.
     */
    @Transactional
    private static void updateOrganizationIfApplicable(EgaisQueryOrganization query) {
        LoadedEgaisOrganizationEntitiesDao dao = RestoServiceLocator.get(LoadedEgaisOrganizationEntitiesDao.class);
        // One operation date is used for every item, so all entries updated by this reply share
        // the same timestamp.
        Date date = TerminalSessionImpl.getOpDate();
        for (EgaisQueryOrganizationItem item : query.getItems()) {
            String clientRegId = item.getOrgInfo().getClientRegId();
            // The registration id is used as the name when the full name is absent. Guava's
            // firstNonNull throws NullPointerException if both are null.
            String clientName = MoreObjects.firstNonNull(item.getOrgInfo().getFullName(), clientRegId);
            EgaisOrganizationEntity entry = dao.getOrCreateByClientRegId(clientRegId, clientName);
            switch (query.getVersionQuery()) {
                // V1 updates the V1 organization info and its date, along with the name, state and
                // addresses, which both versions share.
                case V1:
                    entry.setDateUpdatedOrgInfoV1(date);
                    entry.setOrgInfoV1(item.getOrgInfo());
                    entry.setFullName(clientName);
                    entry.setOrgState(item.getOrgState());
                    entry.setFlAddressList(item.getFlAddressList());
                    break;
                case V2:
                    entry.setDateUpdatedOrgInfoV2(date);
                    entry.setOrgInfoV2(item.getOrgInfo());
                    // The V2 branch also stores the waybill version, with the same date as the V2
                    // organization info.
                    entry.setDateUpdatedVersionWb(date);
                    entry.setVersionWb(item.getVersionWb());
                    entry.setFullName(clientName);
                    entry.setOrgState(item.getOrgState());
                    entry.setFlAddressList(item.getFlAddressList());
                    break;
                default:
                    LOG.warn.format("Ignoring item of query result for unknown version '%s': %s", query.getVersionQuery(), item);
                    break;
            }
        }
    }

    /**
     * Updates the cache from an invoice's shipper and recipient. Unlike the query reply path, it
     * replaces stored data only when the operation date is strictly after the stored date for that
     * version's column.
     */
    @Transactional
    protected static void updateOrganizationIfApplicable(EgaisAbstractInvoice<?> invoice) {
        LoadedEgaisOrganizationEntitiesDao dao = RestoServiceLocator.get(LoadedEgaisOrganizationEntitiesDao.class);
        Date date = TerminalSessionImpl.getOpDate();
        // The shipper is processed first and then the recipient. If both have the same
        // registration id, the second pass finds the date it has just stored, which is not
        // strictly after itself, and is skipped.
        EgaisOrganizationInfo[] organizationInfos = {invoice.getShipperInfo(), invoice.getRecipientInfo()};
        for (EgaisOrganizationInfo orgInfo : organizationInfos) {
            String clientRegId = orgInfo.getClientRegId();
            String clientName = MoreObjects.firstNonNull(orgInfo.getFullName(), clientRegId);
            EgaisOrganizationEntity entry = dao.getOrCreateByClientRegId(clientRegId, clientName);
            switch (invoice.getVersionInvoice()) {
                case V1:
                    // Example: stored 10:00 and operation date 11:00 means the entry is replaced;
                    // stored 11:00 and operation date 11:00 means it is kept, because after() is
                    // strict. A null stored date always allows the write.
                    if (entry.getDateUpdatedOrgInfoV1() == null || date.after(entry.getDateUpdatedOrgInfoV1())) {
                        entry.setDateUpdatedOrgInfoV1(date);
                        entry.setOrgInfoV1(orgInfo);
                        entry.setFullName(clientName);
                    } else if (LOG.isDebugEnabled()) {
                        LOG.debug(String.format(
                                "Not using outdated invoice for organization entities cache update: %tF %<tT < %tF %<tT: %s",
                                date, entry.getDateUpdatedOrgInfoV1(), invoice
                        ));
                    }
                    break;
                case V2:
                case V3:
                // V2, V3 and V4 invoices all write to the V2 organization columns and use the V2
                // date for the freshness check.
                case V4:  // we can put V4 invoice data to V2 column
                    if (entry.getDateUpdatedOrgInfoV2() == null || date.after(entry.getDateUpdatedOrgInfoV2())) {
                        entry.setDateUpdatedOrgInfoV2(date);
                        entry.setOrgInfoV2(orgInfo);
                        entry.setFullName(clientName);
                    } else if (LOG.isDebugEnabled()) {
                        LOG.debug(String.format(
                                "Not using outdated invoice for organization entities cache update: %tF %<tT < %tF %<tT: %s",
                                date, entry.getDateUpdatedOrgInfoV2(), invoice
                        ));
                    }
                    break;
                // Unlike the query path, an unknown invoice version throws. This stops the loop,
                // so any organizations not yet processed are not updated.
                default:
                    throw RestoException.format("Ignoring invoice for unknown version '%s': %s",
                            invoice.getVersionInvoice(), invoice);
            }
        }
    }

    /**
     * Handles a version 1 product reply. It finds or creates the product query, replaces its items
     * with one item per returned product, and writes each product into the product entity cache.
     * Unsolicited replies follow the same property-controlled skip-or-create rule as the client
     * handlers.
     */
    public static void processReplyAPV1(@NotNull EgaisReceivedData egaisReceivedData, @NotNull ReplyAP replyAP) {
        RestoServiceLocator.get(RestoExecutor.class).assertNotInsideContext();
        RestoServiceLocator.get(EntityManager.class).runTransacted(
                () -> {
                    String replyId = egaisReceivedData.getReplyId();
                    EgaisQueryProduct query = null;
                    if (replyId != null) {
                        // As in the client handlers, a document of another type under this reply
                        // id makes the cast throw.
                        query = (EgaisQueryProduct) RestoServiceLocator.get(LoadedEgaisInternalDocumentsDao.class)
                                .getEgaisDocumentByReplyId(replyId);
                    }
                    if (query == null) {
                        if (!RestoServiceLocator.get(RestoProperties.class).isEgaisProcessDocumentsWithoutRequest()) {
                            LOG.info.format("Skipping ReplyAP v1 received without our request: replyId = '%s', %d positions",
                                    replyId,
                                    replyAP.getProducts().getProduct().size()
                            );
                            return;
                        }
                        LOG.warn.format("ReplyAP v1 received without our request: replyId = '%s', %d positions",
                                replyId,
                                replyAP.getProducts().getProduct().size()
                        );
                        DepartmentEntity department = EgaisHelper.tryResolveSingleDepartment(egaisReceivedData.getSourceRarId());
                        // TODO fill corporation?
                        query = new EgaisQueryProduct(
                                Guid.next(),
                                EgaisInternalDocumentStatus.PROCESSED_BY_EGAIS,
                                true,
                                egaisReceivedData.getSourceRarId(),
                                department,
                                EgaisApiVersion.V1,
                                new TreeMap<>()
                        );
                        // The number is generated before the first save, as for the other new
                        // query documents.
                        EgaisDocumentNumberHelper.generateAndSaveNewDocumentNumber(query);
                        query.save();
                    } else {
                        if (LOG.isDebugEnabled()) {
                            LOG.debug(String.format("ReplyAP v1 received for our request: replyId = '%s', %d positions",
                                    replyId,
                                    replyAP.getProducts().getProduct().size()
                            ));
                        }
                    }
                    query.setDateIncoming(TerminalSessionImpl.getOpDate());
                    query.setStatus(EgaisInternalDocumentStatus.PROCESSED_BY_EGAIS);
                    query.setDeleted(false);
                    query.updating();
                    // Clearing first makes a repeated reply replace the earlier product items.
                    query.getItems().clear();
                    for (ProductInfo productInfo : replyAP.getProducts().getProduct()) {
                        // Products are numbered from 1 in reply order; this number is the one
                        // shown in the cache helper's message about a missing alcCode.
                        int itemNum = query.getItems().size() + 1;
                        EgaisProductInfo egaisProductInfo = EgaisEntityHandlers.toProductInfo(productInfo);
                        EgaisQueryProductItem item = new EgaisQueryProductItem(
                                Guid.next(),
                                itemNum,
                                egaisProductInfo
                        );
                        query.getItems().add(item);
                    }
                    query.update();
                    // Runs after update(), so the cache sees the rebuilt item list.
                    updateProductIfApplicable(query);
                }
        );
    }

    /**
     * Same flow as the version 1 product handler, but it reads ProductInfoReplyV2 entries and
     * marks a newly created query as V2.
     */
    public static void processReplyAPV2(@NotNull EgaisReceivedData egaisReceivedData, @NotNull ReplyAPV2 replyAP) {
        RestoServiceLocator.get(RestoExecutor.class).assertNotInsideContext();
        RestoServiceLocator.get(EntityManager.class).runTransacted(
                () -> {
                    String replyId = egaisReceivedData.getReplyId();
                    EgaisQueryProduct query = null;
                    if (replyId != null) {
                        query = (EgaisQueryProduct) RestoServiceLocator.get(LoadedEgaisInternalDocumentsDao.class)
                                .getEgaisDocumentByReplyId(replyId);
                    }
                    if (query == null) {
                        if (!RestoServiceLocator.get(RestoProperties.class).isEgaisProcessDocumentsWithoutRequest()) {
                            LOG.info.format("Skipping ReplyAP v2 received without our request: replyId = '%s', %d positions",
                                    replyId,
                                    replyAP.getProducts().getProduct().size()
                            );
                            return;
                        }
                        LOG.warn.format("ReplyAP v2 received without our request: replyId = '%s', %d positions",
                                replyId,
                                replyAP.getProducts().getProduct().size()
                        );
                        DepartmentEntity department = EgaisHelper.tryResolveSingleDepartment(egaisReceivedData.getSourceRarId());
                        query = new EgaisQueryProduct(
                                Guid.next(),
                                EgaisInternalDocumentStatus.PROCESSED_BY_EGAIS,
                                true,
                                egaisReceivedData.getSourceRarId(),
                                department,
                                EgaisApiVersion.V2,
                                new TreeMap<>()
                        );
                        EgaisDocumentNumberHelper.generateAndSaveNewDocumentNumber(query);
                        query.save();
                    } else {
                        if (LOG.isDebugEnabled()) {
                            LOG.debug(String.format("ReplyAP v2 received for our request: replyId = '%s', %d positions",
                                    replyId,
                                    replyAP.getProducts().getProduct().size()
                            ));
                        }
                    }
                    query.setDateIncoming(TerminalSessionImpl.getOpDate());
                    query.setStatus(EgaisInternalDocumentStatus.PROCESSED_BY_EGAIS);
                    query.setDeleted(false);
                    query.updating();
                    query.getItems().clear();
                    // Each V2 product entry goes through its own converter overload, which gives
                    // the same EgaisProductInfo type as in version 1.
                    for (ProductInfoReplyV2 productInfo : replyAP.getProducts().getProduct()) {
                        int itemNum = query.getItems().size() + 1;
                        EgaisProductInfo egaisProductInfo = EgaisEntityHandlers.toProductInfo(productInfo);
                        EgaisQueryProductItem item = new EgaisQueryProductItem(
                                Guid.next(),
                                itemNum,
                                egaisProductInfo
                        );
                        query.getItems().add(item);
                    }
                    query.update();
                    updateProductIfApplicable(query);
                }
        );
    }

    /**
     * Writes every product item of a query into the cached product entity with the same alcCode,
     * creating it if needed. The write is unconditional, and the version decides between the V1
     * and V2 columns. An unknown version is logged and that item is skipped.
     */
    @Transactional
    protected static void updateProductIfApplicable(EgaisQueryProduct query) {
        LoadedEgaisProductEntitiesDao dao = RestoServiceLocator.get(LoadedEgaisProductEntitiesDao.class);
        Date date = TerminalSessionImpl.getOpDate();
        for (EgaisQueryProductItem item : query.getItems()) {
            // An item without an alcCode stops the update with a message naming the item number
            // and the query, because the cache is keyed by alcCode.
            String alcCode = Util.requireNonNull(
                    item.getProductInfo().getAlcCode(),
                    String.format("alcCode must not be null in item #%d of %s", item.getNum(), query)
            );
            // The alcCode is used as the name when the full name is absent, so the entity name is
            // never null here.
            String productName = MoreObjects.firstNonNull(item.getProductInfo().getFullName(), alcCode);
            EgaisProductEntity entry = dao.getOrCreateByAlcCode(alcCode, productName);
            switch (query.getVersionQuery()) {
                case V1:
                    entry.setDateUpdatedProductInfoV1(date);
                    entry.setProductInfoV1(item.getProductInfo());
                    entry.setFullName(productName);
                    break;
                case V2:
                    entry.setDateUpdatedProductInfoV2(date);
                    entry.setProductInfoV2(item.getProductInfo());
                    entry.setFullName(productName);
                    break;
                default:
                    LOG.warn.format("Ignoring item of query result for unknown version '%s': %s", query.getVersionQuery(), item);
                    break;
            }
        }
    }

    /**
     * Writes balance document items into the V2 product columns only. The date comes from the
     * document's incoming date, which must be set. An entry is replaced only when that date is
     * strictly after the stored V2 date, so an older balance result cannot overwrite newer product
     * data.
     */
    @Transactional
    protected static void updateProductV2IfApplicable(EgaisBalanceDocument query) {
        LoadedEgaisProductEntitiesDao dao = RestoServiceLocator.get(LoadedEgaisProductEntitiesDao.class);
        // Unlike the other cache helpers, this one uses the document's own incoming date rather
        // than the operation date, so the freshness check compares the dates the data was
        // received.
        Date date = Util.requireNonNull(query.getDateIncoming(), "dateIncoming must be set");
        for (EgaisBalanceDocumentItem item : query.getItems()) {
            String alcCode = Util.requireNonNull(
                    item.getProductInfo().getAlcCode(),
                    String.format("alcCode must not be null in item #%d of %s", item.getNum(), query)
            );
            String productName = MoreObjects.firstNonNull(item.getProductInfo().getFullName(), alcCode);
            EgaisProductEntity entry = dao.getOrCreateByAlcCode(alcCode, productName);
            // Example: stored V2 date 12:00 and balance date 12:00 keeps the stored data; only a
            // later date, or no stored date, replaces it.
            if (entry.getDateUpdatedProductInfoV2() == null || date.after(entry.getDateUpdatedProductInfoV2())) {
                entry.setDateUpdatedProductInfoV2(date);
                entry.setProductInfoV2(item.getProductInfo());
                entry.setFullName(productName);
            } else if (LOG.isDebugEnabled()) {
                LOG.debug(String.format(
                        "Not using outdated balance query result for entities cache update: %tF %<tT < %tF %<tT: %s",
                        date, entry.getDateUpdatedProductInfoV2(), item
                ));
            }
        }
    }

    /**
     * Handles a form A reply for one registration id. It records the reply on the matching query,
     * or on a new one, and copies the reply fields into the form A entity kept under that
     * registration id. No item list is built here.
     */
    public static void processReplyForm1(@NotNull EgaisReceivedData egaisReceivedData, @NotNull ReplyForm1 replyForm1) {
        RestoServiceLocator.get(RestoExecutor.class).assertNotInsideContext();
        RestoServiceLocator.get(EntityManager.class).runTransacted(
                () -> {
                    String replyId = egaisReceivedData.getReplyId();
                    EgaisQueryFormA query = null;
                    if (replyId != null) {
                        query = (EgaisQueryFormA)RestoServiceLocator.get(LoadedEgaisInternalDocumentsDao.class)
                                .getEgaisDocumentByReplyId(replyId);
                    }
                    if (query == null) {
                        if (!RestoServiceLocator.get(RestoProperties.class).isEgaisProcessDocumentsWithoutRequest()) {
                            LOG.info.format("Skipping ReplyForm1 received without our request: replyId = '%s'", replyId);
                            return;
                        }
                        LOG.warn.format("ReplyForm1 received without our request: replyId = '%s'", replyId);
                        DepartmentEntity department = EgaisHelper.tryResolveSingleDepartment(egaisReceivedData.getSourceRarId());
                        // A query created for an unsolicited reply is marked V2 and stores the
                        // reply's form registration id.
                        query = new EgaisQueryFormA(
                                Guid.next(),
                                EgaisInternalDocumentStatus.PROCESSED_BY_EGAIS,
                                true,
                                egaisReceivedData.getSourceRarId(),
                                department,
                                EgaisApiVersion.V2,
                                replyForm1.getInformF1RegId()
                        );
                        EgaisDocumentNumberHelper.generateAndSaveNewDocumentNumber(query);
                        query.save();
                    } else {
                        if (LOG.isDebugEnabled()) {
                            LOG.debug(String.format("ReplyForm1 v2 received for our request: replyId = '%s'", replyId));
                        }
                    }
                    // The incoming date set here is later copied into the form A entity as its
                    // update date.
                    query.setDateIncoming(TerminalSessionImpl.getOpDate());
                    query.setStatus(EgaisInternalDocumentStatus.PROCESSED_BY_EGAIS);
                    query.setDeleted(false);

                    EgaisProductInfo egaisProductInfo = EgaisEntityHandlers.toProductInfo(replyForm1.getProduct());
                    // The original client is optional; without it the form A entity gets a null
                    // original client.
                    EgaisOrganizationInfo originalClientInfo = replyForm1.getOriginalClient() == null
                            ? null
                            : EgaisEntityHandlers.toOrganizationInfo(
                                    "originalClient", replyForm1.getOriginalClient()
                    );

                    // The entity is found by form registration id or created with the converted
                    // product info. Each reply for the same id updates the same entity.
                    EgaisReplyFormA replyFormA = RestoServiceLocator.get(LoadedEgaisReplyFormsDao.class)
                            .getOrCreateByARegId(replyForm1.getInformF1RegId(), egaisProductInfo);
                    // All reply fields are copied between updating() and update(), so every field
                    // in the entity is replaced with the values from the latest reply.
                    replyFormA.updating();
                    replyFormA.setOriginalClient(originalClientInfo);
                    replyFormA.setOriginalDocNumber(replyForm1.getOriginalDocNumber());
                    replyFormA.setOriginalDocDate(replyForm1.getOriginalDocDate());
                    replyFormA.setProductInfo(egaisProductInfo);
                    replyFormA.setBottlingDate(replyForm1.getBottlingDate());
                    replyFormA.setQuantity(replyForm1.getQuantity());
                    replyFormA.setEgaisNumber(replyForm1.getEGAISNumber());
                    replyFormA.setEgaisDate(replyForm1.getEGAISDate());
                    replyFormA.setGtdNumber(replyForm1.getGTDNUMBER());
                    replyFormA.setGtdDate(replyForm1.getGTDDate());
                    // The update date equals the operation date that was just set as the query's
                    // incoming date.
                    replyFormA.setDateUpdated(query.getDateIncoming());
                    replyFormA.update();
                }
        );
    }

    /**
     * Handles a reply listing invoices not yet answered for a consignee. It stores one item per
     * listed invoice on the matching query, or on a new one, and then sends follow-up V2
     * organization queries based on that query.
     */
    public static void processReplyNoAnswerTTN(@NotNull EgaisReceivedData egaisReceivedData,
                                               @NotNull NoAnswerTTN replyNoAnswerTTN) {
        RestoServiceLocator.get(RestoExecutor.class).assertNotInsideContext();
        RestoServiceLocator.get(EntityManager.class).runTransacted(
                () -> {
                    String replyId = egaisReceivedData.getReplyId();
                    EgaisQueryNotAnsweredInvoices query = null;
                    if (replyId != null) {
                        query = (EgaisQueryNotAnsweredInvoices) RestoServiceLocator.get(LoadedEgaisInternalDocumentsDao.class)
                                .getEgaisDocumentByReplyId(replyId);
                    }
                    if (query == null) {
                        if (!RestoServiceLocator.get(RestoProperties.class).isEgaisProcessDocumentsWithoutRequest()) {
                            // %tF %<tT prints the reply date once as date and time, for example
                            // 2020-01-31 12:00:00, and the position count follows it.
                            LOG.info.format("Skipping ReplyNoAnswerTTN received without our request: replyId = '%s', date %tF %<tT, %d positions",
                                    replyId,
                                    replyNoAnswerTTN.getReplyDate(),
                                    replyNoAnswerTTN.getTtnlist().getNoAnswer().size()
                            );
                            return;
                        }
                        LOG.warn.format("ReplyNoAnswerTTN received without our request: replyId = '%s', date %tF %<tT, %d positions",
                                replyId,
                                replyNoAnswerTTN.getReplyDate(),
                                replyNoAnswerTTN.getTtnlist().getNoAnswer().size()
                        );
                        DepartmentEntity department = EgaisHelper.tryResolveSingleDepartment(egaisReceivedData.getSourceRarId());
                        // A new query records the consignee from the reply together with the
                        // department resolved from the sender.
                        query = new EgaisQueryNotAnsweredInvoices(
                                Guid.next(),
                                true,
                                department,
                                EgaisInternalDocumentStatus.PROCESSED_BY_EGAIS,
                                egaisReceivedData.getSourceRarId(),
                                replyNoAnswerTTN.getConsignee()
                        );
                        // Here the incoming date comes from the reply date, not from the operation
                        // date, and it is set before the number is generated and the document is
                        // saved.
                        query.setDateIncoming(replyNoAnswerTTN.getReplyDate());
                        // Only a newly created query gets creation info; both paths get
                        // modification info below.
                        query.setCreatedInfo(TerminalSessionImpl.getOperationInfo());
                        EgaisDocumentNumberHelper.generateAndSaveNewDocumentNumber(query);
                        query.save();
                        // After the first save, the number is saved again through the validating
                        // number helper.
                        EgaisDocumentNumberHelper.saveDocumentNumberWithValidationThrowing(query, null);
                    } else {
                        // For a known request, the incoming date is also replaced by the reply
                        // date, so both paths store the same date.
                        query.setDateIncoming(replyNoAnswerTTN.getReplyDate());
                        if (LOG.isDebugEnabled()) {
                            LOG.debug(String.format("ReplyNoAnswerTTN received for our request: replyId = '%s', date %tF %<tT, %d positions",
                                    replyId,
                                    replyNoAnswerTTN.getReplyDate(),
                                    replyNoAnswerTTN.getTtnlist().getNoAnswer().size()
                            ));
                        }
                    }
                    // The processed date equals the reply date.
                    query.setDateProcessedByEgais(replyNoAnswerTTN.getReplyDate());
                    query.setStatus(EgaisInternalDocumentStatus.PROCESSED_BY_EGAIS);
                    query.setDeleted(false);
                    query.setModifiedInfo(TerminalSessionImpl.getOperationInfo());
                    query.updating();
                    // Clearing first makes a repeated reply replace the earlier invoice list.
                    query.getItems().clear();
                    for (NoAnswerType item : replyNoAnswerTTN.getTtnlist().getNoAnswer()) {
                        // Invoices are numbered from 1 in the order they appear in the reply's
                        // list.
                        int itemNum = query.getItems().size() + 1;
                        // Each item copies the invoice date, number, waybill registration id and
                        // shipper as received.
                        query.getItems().add(new EgaisQueryNotAnsweredInvoicesItem(
                                Guid.next(),
                                itemNum,
                                item.getTtnDate(),
                                item.getTtnNumber(),
                                item.getWbRegID(),
                                item.getShipper()
                        ));
                    }
                    query.update();
                    // Runs inside the same transaction after update(), so it sees the rebuilt
                    // invoice items.
                    EgaisDocumentsService.sendNewOrganizationQueriesV2(query);
                }
        );
    }

}
