/*
 * Exposes EDI operations as the remote service "edi". It covers sending, cancelling and manual
 * confirming, despatching and executing of EDI orders, plus an FTP login check, two purchase
 * deviation reports and maintenance of EDI systems. Each batch operation loops over its collection
 * and calls the matching single-order method, so the first exception stops the loop and later
 * items are not handled. Sending and cancelling route each order by the EdiSystemType of its EDI
 * system. Reports read processed documents in a period, filter them in memory and pass them to
 * report builders. Deleting an EDI system first requires that it is external and has no incomplete
 * orders.
 */
package resto.edi.service;

import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.DisplayableException;
import resto.Err;
import resto.RestoException;
import resto.back.documents.DocumentStatus;
import resto.back.documents.DocumentsDao;
import resto.back.store.Store;
import resto.caller.Arg;
import resto.caller.Op;
import resto.chain.corporation.DepartmentEntity;
import resto.chain.production.ProductionOrderDocument;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.Transactional;
import resto.edi.deviationsreport.OrderDeviationType;
import resto.edi.deviationsreport.PurchasesDeviationsInternalReportBuilder;
import resto.edi.deviationsreport.PurchasesDeviationsReportBuilder;
import resto.edi.deviationsreport.PurchasesDeviationsReportInternalItem;
import resto.edi.deviationsreport.PurchasesDeviationsReportItem;
import resto.edi.documents.EdiIncomingInvoice;
import resto.edi.documents.EdiOrderDocument;
import resto.edi.documents.dao.EdiDocumentsDao;
import resto.edi.documents.processing.KonturOrderProcessing;
import resto.edi.systems.EdiSystem;
import resto.edi.systems.EdiSystemType;
import resto.front.User;
import resto.index.IntervalCriteria;
import resto.rpc.NotTransacted;
import resto.rpc.RemoteService;
import resto.rpc.UsesDB;
import resto.utils.log4j.RestoLogger;

import static resto.DisplayableException.error;
import static resto.localization.generated.RestoServerErrors.EdiSystemDeletingNotAllowed;
import static resto.localization.generated.RestoServerErrors.EdiSystemModificationNotAllowed;
import static resto.localization.generated.RestoServerErrors.ErrorNotSupportedDeviationFilter;
import static resto.localization.generated.RestoServerErrors.ExternalOrderMissingSellerEdiSystemMessage;
import static resto.localization.generated.RestoServerErrors.FailedToConnectFtp;

/**
 * Every member is static, and the only field is the logger, so calls share no state through this
 * class.
 */
@SuppressWarnings("UnusedDeclaration")
@RemoteService(name = "edi")
public class EdiService {

    public static final RestoLogger LOG = RestoLogger.getLogger(EdiService.class);

    @Op
    @NotNull
    public static EdiIncomingInvoice createInvoice(@Arg("ediOrder") @NotNull EdiOrderDocument ediOrder)  {

        // The invoice is built from the order alone; both further arguments of
        // ManualInvoiceProcessing.createInvoice are passed as null.
        return ManualInvoiceProcessing.createInvoice(ediOrder, null, null);
    }

    @Op
    @NotNull
    public static Collection<EdiIncomingInvoice> getInvoices(@Arg("ediOrderId") Guid orderId) {
        return EdiOrderDocument.getInvoicesByOrderId(orderId);
    }

    public static void sendOrder(@Arg("order") @NotNull EdiOrderDocument order) {
        // Routing uses the EDI system already set on the order. INTERNAL and UNSPECIFIED systems
        // throw, and the default branch throws for any other enum value.
        switch (order.getEdiSystem().getSystemType()) {
            case KONTUR_EDI_SYSTEM:
                KonturOrderProcessing.processOrderToSend(order);
                break;
            case EXTERNAL_EDI_SYSTEM:
                EdiApiProcessing.toSendOrder(order); //todo доделать
                break;
            case INTERNAL_EDI_SYSTEM:
            case UNSPECIFIED_EDI_SYSTEM:
                throw RestoException.format("Unable to send order %s for %s", order, order.getEdiSystem().getSystemType());
            default:
                throw RestoException.format("Sending is not implemented for EDI type %s: %s",
                        order.getEdiSystem().getSystemType(), order);
        }
    }

    @Op
    public static void sendOrders(@Arg("orders") @NotNull Collection<EdiOrderDocument> orders) {
        // заказ посылается в ЭДО, привязанную к поставщику
        for (EdiOrderDocument order : orders) {
            // The seller's EDI system overwrites whatever system the order held, so sendOrder
            // routes by the seller. If a seller has no system, the exception stops the loop and
            // the remaining orders are neither reassigned nor sent.
            EdiSystem system = getEdiSystemFromSeller(order.getSeller());
            order.setEdiSystem(system);
            sendOrder(order);
        }
    }

    @NotNull
    private static EdiSystem getEdiSystemFromSeller(@NotNull User seller) {
        // A seller whose system type is UNSPECIFIED cannot receive orders, so this throws a
        // displayable error naming the seller instead of returning that system.
        if (seller.getEdiSystem().getSystemType() == EdiSystemType.UNSPECIFIED_EDI_SYSTEM) {
            throw error(ExternalOrderMissingSellerEdiSystemMessage, seller.getName());
        }
        return seller.getEdiSystem();
    }

    public static void cancelOrder(@Arg("order") @NotNull EdiOrderDocument order) {

        // Unlike sendOrder, an UNSPECIFIED system goes through the same EdiApiProcessing path as
        // EXTERNAL, and only INTERNAL or other types throw.
        switch (order.getEdiSystem().getSystemType()) {
            case KONTUR_EDI_SYSTEM:
                KonturOrderProcessing.processOrderCancel(order);
                break;
            case EXTERNAL_EDI_SYSTEM:
            case UNSPECIFIED_EDI_SYSTEM:
                EdiApiProcessing.cancelOrder(order);
                break;
            case INTERNAL_EDI_SYSTEM:
            default:
                throw RestoException.format("Order cancellation is not implemented for EDI type %s: %s",
                        order.getEdiSystem().getSystemType(), order);
        }
    }

    @Op
    public static void cancelOrders(@Arg("orders") @NotNull Collection<EdiOrderDocument> orders) {

        for (EdiOrderDocument order : orders) {
            // Uses the EDI system already on each order; unlike sendOrders, nothing is reassigned
            // from the seller.
            cancelOrder(order);
        }
    }

    public static void confirmOrderManually(@Arg("order") @NotNull EdiOrderDocument order) {
        ManualOrderProcessing.manualOrderConfirm(order);
    }

    @Op
    public static void confirmOrdersManually(@Arg("orders") @NotNull Collection<EdiOrderDocument> orders) {
        // todo вероятно когда-нибудь тут надо будет накладывать блокировки на документы

        for (EdiOrderDocument order : orders) {
            confirmOrderManually(order);
        }
    }

    @Nullable
    public static EdiIncomingInvoice despatchOrderManually(@Arg("order") @NotNull EdiOrderDocument order,
                                                             @Arg("createInvoice") boolean isCreateInvoice) {

        // Returns the invoice from manualOrderDespatch, or null; isCreateInvoice is passed through
        // to decide whether one is made.
        return ManualOrderProcessing.manualOrderDespatch(order, isCreateInvoice);
    }

    @Op
    public static void despatchOrdersManually(@Arg("orders") @NotNull Collection<EdiOrderDocument> orders,
                                                @Arg("createInvoice") boolean isCreateInvoices) {

        for (EdiOrderDocument order : orders) {
            // The invoice returned for each order is discarded, and the same createInvoice flag
            // applies to every order in the batch.
            despatchOrderManually(order, isCreateInvoices);
        }
    }

    public static void executeOrderManually(@Arg("order") @NotNull EdiOrderDocument order) {

        ManualOrderProcessing.manualOrderExecute(order);
    }

    @Op
    public static void executeOrdersManually(@Arg("orders") @NotNull Collection<EdiOrderDocument> orders) {
        // todo вероятно когда-нибудь тут надо будет накладывать блокировки на документы

        for (EdiOrderDocument order : orders) {
            executeOrderManually(order);
        }
    }

    /**
     * Runs outside a transaction and sends no entity updates, because it only opens and closes a
     * network connection.
     */
    @Op(dontSendEntityUpdates = true /*не имеет отношения к entity на клиентской стороне всё равно*/)
    @NotTransacted
    public static void testKonturFtpConnection(
            @Arg("host") @NotNull String host,
            @Arg("port") @Nullable Integer port,
            @Arg("user") @NotNull String user,
            @Arg("passwd") @NotNull String passwd) {
        FTPClient ftpClient = new FTPClient();
        try {
            // A null port falls back to FTP.DEFAULT_PORT, the standard FTP port 21.
            ftpClient.connect(host, port != null ? port : FTP.DEFAULT_PORT);
            // FTPClient.login reports rejected credentials by returning false rather than
            // throwing, so the refusal is turned into a displayable error that carries the
            // server's reply text.
            if (!ftpClient.login(user, passwd)) {
                throw DisplayableException.message(FailedToConnectFtp, host + ":" + port)
                        .code(Err.CONNECT_KONTUR_FTP)
                        .format("Failed to test connection to FTP server [host=%s, port=%d]: %s", host, port, ftpClient.getReplyString());
            }
        } catch (IOException e) {
            // Any IOException from connect or login is wrapped with the same message and error
            // code, keeping the original as the cause.
            throw DisplayableException.message(FailedToConnectFtp, host + ":" + port)
                    .code(Err.CONNECT_KONTUR_FTP)
                    .cause(e);
        } finally {
            // Disconnect runs only if a connection was opened. A failure here is only logged, so
            // it cannot replace the exception already being thrown.
            if (ftpClient.isConnected())
                try {
                    ftpClient.disconnect();
                } catch (IOException e) {
                    LOG.warn.format(e, "Failed to disconnect from FTP server[host=%s, port=%d]", host, port);
                }
        }
    }

    @Op
    @UsesDB(requiresSync = false)
    public static Collection<PurchasesDeviationsReportItem> buildPurchasesDeviationsReport(
            @Arg("dateFrom") @NotNull Date dateFrom,
            @Arg("dateTo") @NotNull Date dateTo,
            @Arg("supplierFilter") @Nullable Set<User> suppliers,
            @Arg("storeFilter") @Nullable Set<Store> stores,
            @Arg("deviationFilter") @Nullable Set<OrderDeviationType> deviationFilter) {
        List<PurchasesDeviationsReportItem> result = Lists.newArrayList();

        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        DocumentsDao dao = RestoServiceLocator.get(DocumentsDao.class);

        // The report period runs from dateFrom to dateTo, built with betweenIncludingLower.
        IntervalCriteria<Date> period = IntervalCriteria.betweenIncludingLower(dateFrom, dateTo);

        // Only PROCESSED orders are kept. A null supplier or store filter means that filter is not
        // applied.
        Collection<EdiOrderDocument> orders = dao.getDocumentsReadOnly(EdiOrderDocument.class, period)
                    .stream()
                    .filter(order -> order.getStatus() == DocumentStatus.PROCESSED)
                    .filter(order -> suppliers == null || suppliers.contains(order.getSeller()))
                    .filter(order -> stores == null || stores.contains(order.getStore()))
                    .collect(Collectors.toList());
        for (EdiOrderDocument order : orders) {
            // Only PROCESSED invoices of the order feed the builder, so other invoices add nothing
            // to the received figures.
            Set<EdiIncomingInvoice> orderInvoices = EdiOrderDocument.getInvoicesByOrderId(order.getId())
                    .stream()
                    .filter(invoice -> invoice.getStatus() == DocumentStatus.PROCESSED)
                    .collect(Collectors.toSet());
            PurchasesDeviationsReportBuilder builder = new PurchasesDeviationsReportBuilder(order, orderInvoices);
            List<PurchasesDeviationsReportItem> orderPurchases = builder.build();

            // The deviation filter is judged per order, so either all of an order's items are
            // added or none are.
            if (isOrderMatchDeviationFilter(orderPurchases, deviationFilter)) {
                result.addAll(orderPurchases);
            }
        }

        return result;
    }

    @Op
    @UsesDB(requiresSync = false)
    public static List<PurchasesDeviationsReportInternalItem> buildInternalPurchasesDeviationsReport(
            @Arg("dateFrom") @NotNull Date dateFrom,
            @Arg("dateTo") @NotNull Date dateTo,
            @Arg("supplierFilter") @Nullable Set<DepartmentEntity> departmentsTo,
            @Arg("storeFilter") @Nullable Set<Store> stores,
            @Arg("franchiseSuppliers") @Nullable Set<User> franchiseSuppliers, //Поставщики для накладной!!!
            @Arg("deviationFilter") @Nullable Set<OrderDeviationType> deviationFilter) {
        // Only a null filter or exactly {AMOUNT} is accepted. For example, {AMOUNT, NO_RECEIVES}
        // throws, and so does an empty set, since it does not equal the singleton.
        if (deviationFilter != null
                && !deviationFilter.equals(Collections.singleton(OrderDeviationType.AMOUNT))) {
            throw error(ErrorNotSupportedDeviationFilter);
        }

        IntervalCriteria<Date> period = IntervalCriteria.betweenIncludingLower(dateFrom, dateTo);

        DocumentsDao dao = RestoServiceLocator.get(DocumentsDao.class);

       List<ProductionOrderDocument> productionOrderDocuments =  dao.getDocumentsReadOnly(ProductionOrderDocument.class, period)
                .stream()
                .filter(doc -> doc.getStatus() == DocumentStatus.PROCESSED)
                .filter(doc -> {
                    // The branches are tried in order. A document with department, store and
                    // supplier all set takes the first branch, so the franchise supplier filter is
                    // not applied to it. Documents with a supplier but no department, or that fit
                    // no branch, are left out.
                    if (doc.getDepartmentTo() != null && doc.getStoreFrom() != null) {
                        return (departmentsTo == null || departmentsTo.contains(doc.getDepartmentTo())) &&
                                (stores == null || stores.contains(doc.getStoreFrom()));
                    } else if (doc.getDepartmentTo() != null && doc.getSupplier() != null) {
                        return (departmentsTo == null || departmentsTo.contains(doc.getDepartmentTo())) &&
                               (franchiseSuppliers == null || franchiseSuppliers.contains(doc.getSupplier()));
                    } else if (doc.getDepartmentTo() == null && doc.getStoreFrom() != null && doc.getSupplier() != null) {
                        return false; //пропускаем внешний приход на ресторан
                    } else {
                        return false; //не понятно как обработать
                    }
                })
                .collect(Collectors.toList());
        // The filter is passed on as is, so the builder gets either null or {AMOUNT}.
        return new PurchasesDeviationsInternalReportBuilder(productionOrderDocuments).build(deviationFilter);
    }

    @Op
    public static void createExternalEdiSystem(@Arg("id") @NotNull Guid id, @Arg("name") @NotNull String name) {
        // Only the id and name are given here; the new system is stored at once with save().
        new EdiSystem(id, name).save();
    }

    @Op
    public static void updateExternalEdiSystem(@Arg("id") @NotNull Guid id, @Arg("name") @NotNull String name, @Arg("delete") boolean delete) {
        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        // getStrict is used so a missing id fails instead of yielding null.
        EdiSystem ediSystem = em.getStrict(EdiSystem.class, id);
        ediSystem.setNameLocal(name);
        // The checks run only when deleting. Renaming or restoring with delete false is allowed
        // for a system of any type.
        if (delete) {
            assertEdiSystemIsExternal(ediSystem);
            assertNoPendingOrders(ediSystem);
        }
        ediSystem.setDeleted(delete);
    }

    @Op
    public static void deleteOrRestoreEdiSystems(@Arg("ediSystems") @NotNull Collection<Guid> ediSystems, @Arg("delete") boolean delete) {
        // Each id is loaded and checked in turn, so the first system that fails a check stops the
        // loop and the later ids are not handled.
        for (Guid id : ediSystems) {
            EntityManager em = RestoServiceLocator.get(EntityManager.class);
            EdiSystem ediSystem = em.getStrict(EdiSystem.class, id);
            if (delete) {
                assertEdiSystemIsExternal(ediSystem);
                assertNoPendingOrders(ediSystem);
            }
            ediSystem.setDeleted(delete);
        }
    }

    public static void assertEdiSystemIsExternal(@NotNull EdiSystem ediSystem) {
        if (ediSystem.getSystemType() != EdiSystemType.EXTERNAL_EDI_SYSTEM) {
            throw error(EdiSystemModificationNotAllowed);
        }
    }

    /**
     * Throws a displayable error with the system name and the count of incomplete orders, so
     * deletion cannot strand orders still in progress.
     */
    @Transactional
    public static void assertNoPendingOrders(@NotNull EdiSystem ediSystem) {
        EdiDocumentsDao ediDocumentsDao = RestoServiceLocator.get(EdiDocumentsDao.class);
        // The second argument is passed as null, so only the EDI system narrows the query.
        Collection<EdiOrderDocument> documents = ediDocumentsDao.getOrdersNotComplete(ediSystem, null);
        if (!documents.isEmpty()) {
            throw error(EdiSystemDeletingNotAllowed, ediSystem.getName(), documents.size());
        }
    }

    private static boolean isOrderMatchDeviationFilter(@NotNull Collection<PurchasesDeviationsReportItem> orderPurchases,
                                                       @Nullable Collection<OrderDeviationType> deviationFilter) {
        // When OrderDeviationType.isEmpty reports the filter as empty, every order matches.
        if (OrderDeviationType.isEmpty(deviationFilter)) {
            return true;
        }

        // NO_RECEIVES matches when every item has no receives. An order with no items also passes
        // here, because allMatch on an empty stream is true.
        if (deviationFilter.contains(OrderDeviationType.NO_RECEIVES) &&
                orderPurchases.stream().allMatch(PurchasesDeviationsReportItem::hasNoReceives)) {
            // Если нет приходов, то остальные метрики не могут быть не нулевыми и фильтруем проще
            return true;
        }

        // NO_DEVIATIONS needs at least one item with receives and no item showing any type from
        // DEVIATION_TYPES.
        if (deviationFilter.contains(OrderDeviationType.NO_DEVIATIONS) &&
                !orderPurchases.stream().allMatch(PurchasesDeviationsReportItem::hasNoReceives) &&
                orderPurchases.stream()
                        .noneMatch(purchase -> OrderDeviationType.DEVIATION_TYPES
                                .stream()
                                .anyMatch(purchase::hasDeviationsOf))) {
            // Если нет отклонений, но есть приход
            return true;
        }

        // Otherwise the order matches if some type is both in DEVIATION_TYPES and in the filter,
        // and at least one item has deviations of it. For example, a filter {T} with T in
        // DEVIATION_TYPES matches as soon as one item has deviations of T.
        return OrderDeviationType.DEVIATION_TYPES.stream()
                .anyMatch(deviationType ->
                        deviationFilter.contains(deviationType) &&
                        orderPurchases.stream()
                                .anyMatch(purchase -> purchase.hasDeviationsOf(deviationType))
                );
    }
}
