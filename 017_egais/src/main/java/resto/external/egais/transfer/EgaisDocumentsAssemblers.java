/*
 * Builds a fixed, unmodifiable table of the 31 kinds of outgoing UTM document. Each entry pairs a
 * POST path and a document element name with a selector that asks a DAO, by FSRAR id, for the
 * documents waiting to go out, a function turning one such document into its generated DTO, a
 * setter placing that DTO into the DocBody, an optional extra function, and a handler for the send
 * result. Four private helpers fetch the DAOs from RestoServiceLocator whenever a selector runs.
 * Invoice formats and several reference queries get one entry per API version, each passing its
 * own EgaisApiVersion to the selector.
 */
package resto.external.egais.transfer;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import resto.core.RestoServiceLocator;
import resto.external.egais.EgaisDocumentTypes;
import resto.external.egais.dao.LoadedEgaisBalanceDocumentsDao;
import resto.external.egais.dao.LoadedEgaisIncomingDocumentsDao;
import resto.external.egais.dao.LoadedEgaisInternalDocumentsDao;
import resto.external.egais.dao.LoadedEgaisOutgoingDocumentsDao;
import resto.external.egais.dto.generated.DocBody;
import resto.external.egais.dto.generated.QueryParameters;
import resto.external.egais.model.EgaisApiVersion;
import resto.external.egais.model.EgaisRegister;
import resto.external.egais.model.balance.EgaisBalanceDocument;
import resto.external.egais.model.balance.EgaisBalanceDocumentType;
import resto.external.egais.model.shop.EgaisShopTransferDirection;
import resto.external.egais.transfer.handlers.EgaisInvoicesV1AssemblerHandlers;
import resto.external.egais.transfer.handlers.EgaisInvoicesV2AssemblerHandlers;
import resto.external.egais.transfer.handlers.EgaisInvoicesV3AssemblerHandlers;
import resto.external.egais.transfer.handlers.EgaisInvoicesV4AssemblerHandlers;
import resto.external.egais.transfer.handlers.EgaisMarkAssemblers;
import resto.external.egais.transfer.handlers.EgaisQueryAssemblers;
import resto.external.egais.transfer.handlers.EgaisRequestRepealAssemblers;
import resto.external.egais.transfer.handlers.EgaisSendHandlers;
import resto.external.egais.transfer.handlers.EgaisShopAssemblers;

/**
 * Исходящие документы обмена с УТМ: для каждого вида - путь POST-запроса к УТМ (opt/in/ и имя
 * элемента документа), выборка документов к отправке по FSRAR_ID, сборка документа и обработка
 * результата отправки. Документы отправляются в порядке этого списка.
 */
public class EgaisDocumentsAssemblers {

    /**
     * Private, so the class serves only as a holder of static members and is never instantiated.
     */
    private EgaisDocumentsAssemblers() {
    }

    /**
     * Prefix of every request path: "opt/in/" + "WayBill_v3" gives "opt/in/WayBill_v3". The second
     * constructor argument repeats the bare element name "WayBill_v3" as its own literal instead
     * of being derived from the path, so each entry carries the same name twice, and a new entry
     * has to keep the two strings consistent by hand.
     */
    private static final String POST_PATH = "opt/in/";

    /**
     * Arrays.asList wrapped in Collections.unmodifiableList: add, remove or set on ASSEMBLERS
     * throw UnsupportedOperationException, so a new kind goes into this literal at its place in
     * the order. Constructor arguments are: path, element name, selector by FSRAR id, DTO
     * assembler, DocBody setter, an extra function that only the ActWriteOffShop_v2 entry supplies
     * (FIX_MARK_CODE_INFO_FUNCTION), and the send-result handler. Versioned kinds share one
     * handler, as the four WayBill entries all report through onSendOutgoingInvoice, and
     * QueryClients, QueryClients_v2, QueryAP and QueryAP_v2 all use assembleQuery, differing only
     * in the version passed and the setter.
     */
    public static final List<EgaisDocumentAssembler<?, ?>> ASSEMBLERS = Collections.unmodifiableList(Arrays.asList(
            // Outgoing invoices, one assembler per format version, then the answer to the act of
            // discrepancies that the consignee sent back.
            new EgaisDocumentAssembler<>(POST_PATH + "WayBill", "WayBill",
                    fsRarId -> outgoingDao().getEgaisOutgoingInvoicesToSend(fsRarId, EgaisApiVersion.V1),
                    EgaisInvoicesV1AssemblerHandlers::assembleEgaisOutgoingInvoiceV1, (d, body) -> body.setWayBill(d),
                    null, EgaisSendHandlers::onSendOutgoingInvoice),
            new EgaisDocumentAssembler<>(POST_PATH + "WayBill_v2", "WayBill_v2",
                    fsRarId -> outgoingDao().getEgaisOutgoingInvoicesToSend(fsRarId, EgaisApiVersion.V2),
                    EgaisInvoicesV2AssemblerHandlers::assembleEgaisOutgoingInvoiceV2, (d, body) -> body.setWayBillV2(d),
                    null, EgaisSendHandlers::onSendOutgoingInvoice),
            new EgaisDocumentAssembler<>(POST_PATH + "WayBill_v3", "WayBill_v3",
                    fsRarId -> outgoingDao().getEgaisOutgoingInvoicesToSend(fsRarId, EgaisApiVersion.V3),
                    EgaisInvoicesV3AssemblerHandlers::assembleEgaisOutgoingInvoiceV3, (d, body) -> body.setWayBillV3(d),
                    null, EgaisSendHandlers::onSendOutgoingInvoice),
            new EgaisDocumentAssembler<>(POST_PATH + "WayBill_v4", "WayBill_v4",
                    fsRarId -> outgoingDao().getEgaisOutgoingInvoicesToSend(fsRarId, EgaisApiVersion.V4),
                    EgaisInvoicesV4AssemblerHandlers::assembleEgaisOutgoingInvoiceV4, (d, body) -> body.setWayBillV4(d),
                    null, EgaisSendHandlers::onSendOutgoingInvoice),
            new EgaisDocumentAssembler<>(POST_PATH + "ConfirmTicket", "ConfirmTicket",
                    fsRarId -> outgoingDao().getEgaisOutgoingInvoicesToSendConfirmTicket(fsRarId),
                    EgaisInvoicesV1AssemblerHandlers::assembleConfirmTicket, (d, body) -> body.setConfirmTicket(d),
                    null, EgaisSendHandlers::onSendConfirmTicket),

            // Acts answering the incoming invoices, one per format version.
            new EgaisDocumentAssembler<>(POST_PATH + "WayBillAct", "WayBillAct",
                    fsRarId -> incomingDao().getEgaisInvoicesToSend(fsRarId, EgaisApiVersion.V1),
                    EgaisInvoicesV1AssemblerHandlers::assembleEgaisIncomingInvoiceAct, (d, body) -> body.setWayBillAct(d),
                    null, EgaisSendHandlers::onSendEgaisIncomingInvoiceAct),
            new EgaisDocumentAssembler<>(POST_PATH + "WayBillAct_v2", "WayBillAct_v2",
                    fsRarId -> incomingDao().getEgaisInvoicesToSend(fsRarId, EgaisApiVersion.V2),
                    EgaisInvoicesV2AssemblerHandlers::assembleEgaisIncomingInvoiceActV2, (d, body) -> body.setWayBillActV2(d),
                    null, EgaisSendHandlers::onSendEgaisIncomingInvoiceAct),
            new EgaisDocumentAssembler<>(POST_PATH + "WayBillAct_v3", "WayBillAct_v3",
                    fsRarId -> incomingDao().getEgaisInvoicesToSend(fsRarId, EgaisApiVersion.V3),
                    EgaisInvoicesV3AssemblerHandlers::assembleEgaisIncomingInvoiceActV3, (d, body) -> body.setWayBillActV3(d),
                    null, EgaisSendHandlers::onSendEgaisIncomingInvoiceAct),
            new EgaisDocumentAssembler<>(POST_PATH + "WayBillAct_v4", "WayBillAct_v4",
                    fsRarId -> incomingDao().getEgaisInvoicesToSend(fsRarId, EgaisApiVersion.V4),
                    EgaisInvoicesV4AssemblerHandlers::assembleEgaisIncomingInvoiceActV4, (d, body) -> body.setWayBillActV4(d),
                    null, EgaisSendHandlers::onSendEgaisIncomingInvoiceAct),

            // Balance requests: an empty parameter list asks for all balances of the register.
            new EgaisDocumentAssembler<EgaisBalanceDocument, QueryParameters>(POST_PATH + "QueryRests_v2", "QueryRests_v2",
                    fsRarId -> balanceDao().getEgaisBalancesToSend(fsRarId, EgaisBalanceDocumentType.STORE),
                    d -> new QueryParameters(), (d, body) -> body.setQueryRestsV2(d),
                    null, EgaisSendHandlers::onSendBalanceRequest),
            new EgaisDocumentAssembler<EgaisBalanceDocument, QueryParameters>(POST_PATH + "QueryRestsShop_v2", "QueryRestsShop_v2",
                    fsRarId -> balanceDao().getEgaisBalancesToSend(fsRarId, EgaisBalanceDocumentType.SHOP),
                    d -> new QueryParameters(), (d, body) -> body.setQueryRestsShopV2(d),
                    null, EgaisSendHandlers::onSendBalanceRequest),
            new EgaisDocumentAssembler<>(POST_PATH + "QueryRestBCode", "QueryRestBCode",
                    fsRarId -> internalDao().getEgaisMarkBalanceQueriesToSend(fsRarId),
                    EgaisQueryAssemblers::assembleMarkQuery, (d, body) -> body.setQueryRestBCode(d),
                    null, EgaisSendHandlers::onSendInternalDocument),

            // Queries to the references of the state system.
            new EgaisDocumentAssembler<>(POST_PATH + "QueryClients", "QueryClients",
                    fsRarId -> internalDao().getEgaisQueryOrganizationsToSend(fsRarId, EgaisApiVersion.V1),
                    EgaisQueryAssemblers::assembleQuery, (d, body) -> body.setQueryClients(d),
                    null, EgaisSendHandlers::onSendInternalDocument),
            new EgaisDocumentAssembler<>(POST_PATH + "QueryClients_v2", "QueryClients_v2",
                    fsRarId -> internalDao().getEgaisQueryOrganizationsToSend(fsRarId, EgaisApiVersion.V2),
                    EgaisQueryAssemblers::assembleQuery, (d, body) -> body.setQueryClientsV2(d),
                    null, EgaisSendHandlers::onSendInternalDocument),
            new EgaisDocumentAssembler<>(POST_PATH + "InfoVersionTTN", "InfoVersionTTN",
                    fsRarId -> internalDao().getEgaisQuerySetTtnVersionToSend(fsRarId),
                    EgaisQueryAssemblers::assembleInfoVersionTtn, (d, body) -> body.setInfoVersionTTN(d),
                    null, EgaisSendHandlers::onSendInternalDocument),
            new EgaisDocumentAssembler<>(POST_PATH + "QueryAP", "QueryAP",
                    fsRarId -> internalDao().getEgaisQueryProductsToSend(fsRarId, EgaisApiVersion.V1),
                    EgaisQueryAssemblers::assembleQuery, (d, body) -> body.setQueryAP(d),
                    null, EgaisSendHandlers::onSendInternalDocument),
            new EgaisDocumentAssembler<>(POST_PATH + "QueryAP_v2", "QueryAP_v2",
                    fsRarId -> internalDao().getEgaisQueryProductsToSend(fsRarId, EgaisApiVersion.V2),
                    EgaisQueryAssemblers::assembleQuery, (d, body) -> body.setQueryAPV2(d),
                    null, EgaisSendHandlers::onSendInternalDocument),
            new EgaisDocumentAssembler<>(POST_PATH + "QueryFormF1", "QueryFormF1",
                    fsRarId -> internalDao().getEgaisQueryFormAToSend(fsRarId, EgaisApiVersion.V2),
                    EgaisQueryAssemblers::assembleQueryForm1, (d, body) -> body.setQueryFormF1(d),
                    null, EgaisSendHandlers::onSendInternalDocument),
            new EgaisDocumentAssembler<>(POST_PATH + "QueryNATTN", "QueryNATTN",
                    fsRarId -> internalDao().getEgaisQueryNotAnsweredInvoicesToSend(fsRarId),
                    EgaisQueryAssemblers::assembleNotAnsweredInvoicesQuery, (d, body) -> body.setQueryNATTN(d),
                    null, EgaisSendHandlers::onSendInternalDocument),
            new EgaisDocumentAssembler<>(POST_PATH + "QueryResendDoc", "QueryResendDoc",
                    fsRarId -> internalDao().getEgaisQueryResendInvoiceToSend(fsRarId),
                    EgaisQueryAssemblers::assembleResendInvoiceQuery, (d, body) -> body.setQueryResendDoc(d),
                    null, EgaisSendHandlers::onSendInternalDocument),

            // Shop documents and write-offs.
            new EgaisDocumentAssembler<>(POST_PATH + "ActChargeOnShop_v2", "ActChargeOnShop_v2",
                    fsRarId -> internalDao().getEgaisShopIncomingsToSend(fsRarId),
                    EgaisShopAssemblers::assembleIncomingShopV2, (d, body) -> body.setActChargeOnShopV2(d),
                    null, EgaisSendHandlers::onSendInternalDocument),
            new EgaisDocumentAssembler<>(POST_PATH + "TransferToShop", "TransferToShop",
                    fsRarId -> internalDao().getEgaisShopTransfersToSend(fsRarId, EgaisShopTransferDirection.TO_SHOP),
                    EgaisShopAssemblers::assembleTransferToShop, (d, body) -> body.setTransferToShop(d),
                    null, EgaisSendHandlers::onSendInternalDocument),
            new EgaisDocumentAssembler<>(POST_PATH + "TransferFromShop", "TransferFromShop",
                    fsRarId -> internalDao().getEgaisShopTransfersToSend(fsRarId, EgaisShopTransferDirection.FROM_SHOP),
                    EgaisShopAssemblers::assembleTransferFromShop, (d, body) -> body.setTransferFromShop(d),
                    null, EgaisSendHandlers::onSendInternalDocument),
            new EgaisDocumentAssembler<>(POST_PATH + "ActWriteOff_v4", "ActWriteOff_v4",
                    fsRarId -> internalDao().getEgaisShopWriteoffsToSend(fsRarId, EgaisRegister.STORE),
                    EgaisShopAssemblers::assembleWriteOffV4, (d, body) -> body.setActWriteOffV4(d),
                    null, EgaisSendHandlers::onSendInternalDocument),
            new EgaisDocumentAssembler<>(POST_PATH + "ActWriteOffShop_v2", "ActWriteOffShop_v2",
                    fsRarId -> internalDao().getEgaisShopWriteoffsToSend(fsRarId, EgaisRegister.SHOP),
                    EgaisShopAssemblers::assembleWriteOffShopV2, (d, body) -> body.setActWriteOffShopV2(d),
                    EgaisShopAssemblers.FIX_MARK_CODE_INFO_FUNCTION, EgaisSendHandlers::onSendInternalDocument),
            new EgaisDocumentAssembler<>(POST_PATH + "ActFixBarCode", "ActFixBarCode",
                    fsRarId -> internalDao().getEgaisMarkFixToSend(fsRarId),
                    EgaisMarkAssemblers::assembleFixBarCode, (d, body) -> body.setActFixBarCode(d),
                    null, EgaisSendHandlers::onSendInternalDocument),
            new EgaisDocumentAssembler<>(POST_PATH + "ActUnFixBarCode", "ActUnFixBarCode",
                    fsRarId -> internalDao().getEgaisMarkUnfixToSend(fsRarId),
                    EgaisMarkAssemblers::assembleUnFixBarCode, (d, body) -> body.setActUnFixBarCode(d),
                    null, EgaisSendHandlers::onSendInternalDocument),

            // Requests to repeal our documents and answers to the requests of the other side.
            new EgaisDocumentAssembler<>(POST_PATH + "RequestRepealACO", "RequestRepealACO",
                    fsRarId -> internalDao().getEgaisRequestRepealsToSend(fsRarId, EgaisDocumentTypes.EGAIS_SHOP_INCOMING),
                    EgaisRequestRepealAssemblers::assembleRepealShopIncoming, (d, body) -> body.setRequestRepealACO(d),
                    null, EgaisSendHandlers::onSendInternalDocument),
            new EgaisDocumentAssembler<>(POST_PATH + "RequestRepealAWO", "RequestRepealAWO",
                    fsRarId -> internalDao().getEgaisRequestRepealsToSend(fsRarId, EgaisDocumentTypes.EGAIS_SHOP_WRITEOFF),
                    EgaisRequestRepealAssemblers::assembleRepealShopWriteoff, (d, body) -> body.setRequestRepealAWO(d),
                    null, EgaisSendHandlers::onSendInternalDocument),
            new EgaisDocumentAssembler<>(POST_PATH + "RequestRepealWB", "RequestRepealWB",
                    fsRarId -> internalDao().getEgaisRequestRepealsToSend(fsRarId, EgaisDocumentTypes.EGAIS_INCOMING_INVOICE),
                    EgaisRequestRepealAssemblers::assembleRepealIncomingInvoiceAct, (d, body) -> body.setRequestRepealWB(d),
                    null, EgaisSendHandlers::onSendInternalDocument),
            new EgaisDocumentAssembler<>(POST_PATH + "ConfirmRepealWB", "ConfirmRepealWB",
                    fsRarId -> internalDao().getEgaisRequestRepealsToSend(fsRarId, EgaisDocumentTypes.EGAIS_OUTGOING_INVOICE),
                    EgaisRequestRepealAssemblers::assembleConfirmRepealOutgoingInvoiceAct, (d, body) -> body.setConfirmRepealWB(d),
                    null, EgaisSendHandlers::onSendInternalDocument)
    ));

    /**
     * Each helper looks its DAO up on every call instead of keeping it in a static field. Because
     * the calls are written inside the selector lambdas, the lookup runs only when a selector is
     * invoked, not when the lambda is placed into the static list during class initialization.
     */
    @NotNull
    private static LoadedEgaisOutgoingDocumentsDao outgoingDao() {
        // Serves five entries: the four WayBill versions, told apart by the EgaisApiVersion they
        // pass, and ConfirmTicket, which has its own selector and its own handler,
        // onSendConfirmTicket.
        return RestoServiceLocator.get(LoadedEgaisOutgoingDocumentsDao.class);
    }

    /**
     * Serves only the four WayBillAct entries; all of them call the same getEgaisInvoicesToSend
     * and differ in the version passed, V1 to V4.
     */
    @NotNull
    private static LoadedEgaisIncomingDocumentsDao incomingDao() {
        // Those four entries report through onSendEgaisIncomingInvoiceAct, whatever the version.
        return RestoServiceLocator.get(LoadedEgaisIncomingDocumentsDao.class);
    }

    /**
     * Backs 20 of the 31 entries: the mark balance query QueryRestBCode, the eight reference
     * queries, the shop documents and write-offs, the mark fixing and unfixing acts and the four
     * repeal documents, all of which report through onSendInternalDocument.
     */
    @NotNull
    private static LoadedEgaisInternalDocumentsDao internalDao() {
        // Some selectors on this DAO are reused with a discriminating argument: shop transfers by
        // EgaisShopTransferDirection (TO_SHOP or FROM_SHOP), write-offs by EgaisRegister (STORE
        // for ActWriteOff_v4, SHOP for ActWriteOffShop_v2), and repeals by the EgaisDocumentTypes
        // of the target document, ConfirmRepealWB included with EGAIS_OUTGOING_INVOICE.
        // QueryFormF1 passes V2 although its element name carries no version.
        return RestoServiceLocator.get(LoadedEgaisInternalDocumentsDao.class);
    }

    /**
     * Used by the two register balance requests, STORE for QueryRests_v2 and SHOP for
     * QueryRestsShop_v2, which share onSendBalanceRequest; the mark balance query QueryRestBCode
     * is selected through the internal DAO instead.
     */
    @NotNull
    private static LoadedEgaisBalanceDocumentsDao balanceDao() {
        // For those two entries the DTO assembler ignores the selected balance document and
        // returns a new QueryParameters each time, so the stored document adds nothing to the
        // request body.
        return RestoServiceLocator.get(LoadedEgaisBalanceDocumentsDao.class);
    }
}
