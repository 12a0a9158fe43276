/*
 * Registry of incoming-document processors, one per DocBody element. Each pairs a name, a DocBody
 * getter and a handler method from one of several handler classes, grouped by area: client and
 * product replies, waybills and their acts in four versions, repeal requests, registration info,
 * tickets, balances and mark replies. getProcessor walks PROCESSORS in array order and returns the
 * first entry whose getter yields non-null for a body. Which element is set in a body therefore
 * decides which handler runs.
 */
package resto.external.egais.transfer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.external.egais.dto.generated.ConfirmRepealWB;
import resto.external.egais.dto.generated.ConfirmTicketType;
import resto.external.egais.dto.generated.DocBody;
import resto.external.egais.dto.generated.NoAnswerTTN;
import resto.external.egais.dto.generated.ReplyAP;
import resto.external.egais.dto.generated.ReplyAPV2;
import resto.external.egais.dto.generated.ReplyClient;
import resto.external.egais.dto.generated.ReplyClientV2;
import resto.external.egais.dto.generated.ReplyForm1;
import resto.external.egais.dto.generated.ReplyRestBCode;
import resto.external.egais.dto.generated.ReplyRestBCodeV2;
import resto.external.egais.dto.generated.ReplyRestsShopV2;
import resto.external.egais.dto.generated.ReplyRestsV2;
import resto.external.egais.dto.generated.RequestRepealWB;
import resto.external.egais.dto.generated.TicketType;
import resto.external.egais.dto.generated.WayBillActType;
import resto.external.egais.dto.generated.WayBillActTypeV2;
import resto.external.egais.dto.generated.WayBillActTypeV3;
import resto.external.egais.dto.generated.WayBillActTypeV4;
import resto.external.egais.dto.generated.WayBillInformBRegType;
import resto.external.egais.dto.generated.WayBillInformF2RegType;
import resto.external.egais.dto.generated.WayBillType;
import resto.external.egais.dto.generated.WayBillTypeV2;
import resto.external.egais.dto.generated.WayBillTypeV3;
import resto.external.egais.dto.generated.WayBillTypeV4;
import resto.external.egais.transfer.handlers.EgaisBalancesProcessorHandlers;
import resto.external.egais.transfer.handlers.EgaisInvoicesV1ProcessorHandlers;
import resto.external.egais.transfer.handlers.EgaisInvoicesV2ProcessorHandlers;
import resto.external.egais.transfer.handlers.EgaisInvoicesV3ProcessorHandlers;
import resto.external.egais.transfer.handlers.EgaisInvoicesV4ProcessorHandlers;
import resto.external.egais.transfer.handlers.EgaisMarkProcessorHandlers;
import resto.external.egais.transfer.handlers.EgaisQueryProcessorHandlers;
import resto.external.egais.transfer.handlers.EgaisRequestRepealHandlers;

public class EgaisDocumentsProcessors {
    /**
     * Holds only static constants and a lookup, so it is never instantiated.
     */
    private EgaisDocumentsProcessors() {
    }

    /**
     * Each version has its own getter, so a body carrying only the v2 client element matches
     * REPLY_CLIENT_V2 and never this entry.
     */
    public static final EgaisDocumentProcessor<ReplyClient> REPLY_CLIENT_V1 =
            new EgaisDocumentProcessor<>(
                    "ReplyClient",
                    DocBody::getReplyClient,
                    EgaisQueryProcessorHandlers::processReplyClientV1
            );
    public static final EgaisDocumentProcessor<ReplyClientV2> REPLY_CLIENT_V2 =
            new EgaisDocumentProcessor<>(
                    "ReplyClient_v2",
                    DocBody::getReplyClientV2,
                    EgaisQueryProcessorHandlers::processReplyClientV2
            );
    /**
     * The product replies read the ReplyAP elements, so these constants are named differently from
     * their document names.
     */
    public static final EgaisDocumentProcessor<ReplyAP> REPLY_PRODUCT_V1 =
            new EgaisDocumentProcessor<>(
                    "ReplyAP",
                    DocBody::getReplyAP,
                    EgaisQueryProcessorHandlers::processReplyAPV1
            );
    public static final EgaisDocumentProcessor<ReplyAPV2> REPLY_PRODUCT_V2 =
            new EgaisDocumentProcessor<>(
                    "ReplyAP_v2",
                    DocBody::getReplyAPV2,
                    EgaisQueryProcessorHandlers::processReplyAPV2
            );
    /**
     * Unlike the client and product replies, this form reply has a single version.
     */
    public static final EgaisDocumentProcessor<ReplyForm1> REPLY_FORM_1 =
            new EgaisDocumentProcessor<>(
                    "ReplyForm1",
                    DocBody::getReplyForm1,
                    EgaisQueryProcessorHandlers::processReplyForm1
            );
    /**
     * The name string and the DTO type differ here: the name is ReplyNoAnswerTTN, while the value
     * type is NoAnswerTTN.
     */
    public static final EgaisDocumentProcessor<NoAnswerTTN> REPLY_NO_ANSWER_TTN_PROCESSOR =
            new EgaisDocumentProcessor<>(
                    "ReplyNoAnswerTTN",
                    DocBody::getReplyNoAnswerTTN,
                    EgaisQueryProcessorHandlers::processReplyNoAnswerTTN
            );
    /**
     * Each of the four waybill versions goes to its own handler class, V1 through V4. The versions
     * are told apart only by which getter returns non-null.
     */
    public static final EgaisDocumentProcessor<WayBillType> WAY_BILL_V1_PROCESSOR =
            new EgaisDocumentProcessor<>(
                    "WayBill",
                    DocBody::getWayBill,
                    EgaisInvoicesV1ProcessorHandlers::processWayBillV1
            );
    public static final EgaisDocumentProcessor<WayBillTypeV2> WAY_BILL_V2_PROCESSOR =
            new EgaisDocumentProcessor<>(
                    "WayBill_v2",
                    DocBody::getWayBillV2,
                    EgaisInvoicesV2ProcessorHandlers::processWayBillV2
            );
    public static final EgaisDocumentProcessor<WayBillTypeV3> WAY_BILL_V3_PROCESSOR =
            new EgaisDocumentProcessor<>(
                    "WayBill_v3",
                    DocBody::getWayBillV3,
                    EgaisInvoicesV3ProcessorHandlers::processWayBillV3
            );
    public static final EgaisDocumentProcessor<WayBillTypeV4> WAY_BILL_V4_PROCESSOR =
            new EgaisDocumentProcessor<>(
                    "WayBill_v4",
                    DocBody::getWayBillV4,
                    EgaisInvoicesV4ProcessorHandlers::processWayBillV4
            );
    /**
     * Each act version goes to the same handler class as the waybill of the same version. A change
     * to one version's handling stays inside that class.
     */
    public static final EgaisDocumentProcessor<WayBillActType> WAY_BILL_ACT_V1_PROCESSOR =
            new EgaisDocumentProcessor<>(
                    "WayBillAct",
                    DocBody::getWayBillAct,
                    EgaisInvoicesV1ProcessorHandlers::processWayBillAct
            );
    public static final EgaisDocumentProcessor<WayBillActTypeV2> WAY_BILL_ACT_V2_PROCESSOR =
            new EgaisDocumentProcessor<>(
                    "WayBillAct_v2",
                    DocBody::getWayBillActV2,
                    EgaisInvoicesV2ProcessorHandlers::processWayBillActV2
            );
    public static final EgaisDocumentProcessor<WayBillActTypeV3> WAY_BILL_ACT_V3_PROCESSOR =
            new EgaisDocumentProcessor<>(
                    "WayBillAct_v3",
                    DocBody::getWayBillActV3,
                    EgaisInvoicesV3ProcessorHandlers::processWayBillActV3
            );
    public static final EgaisDocumentProcessor<WayBillActTypeV4> WAY_BILL_ACT_V4_PROCESSOR =
            new EgaisDocumentProcessor<>(
                    "WayBillAct_v4",
                    DocBody::getWayBillActV4,
                    EgaisInvoicesV4ProcessorHandlers::processWayBillActV4
            );
    /**
     * A repeal request and its confirmation share one handler class, so both directions of a
     * repeal are handled in one place.
     */
    public static final EgaisDocumentProcessor<RequestRepealWB> REQUEST_REPEAL_PROCESSOR =
            new EgaisDocumentProcessor<>(
                    "RequestRepealWB",
                    DocBody::getRequestRepealWB,
                    EgaisRequestRepealHandlers::processInvoiceRequestRepeal
            );
    public static final EgaisDocumentProcessor<ConfirmRepealWB> CONFIRM_REPEAL_PROCESSOR =
            new EgaisDocumentProcessor<>(
                    "ConfirmRepealWB",
                    DocBody::getConfirmRepealWB,
                    EgaisRequestRepealHandlers::processInvoiceConfirmRepeal
            );

    /**
     * The name string is TTNInformBRegInfo, while the getter reads TTNInformBReg. The second
     * version uses a different DTO type, WayBillInformF2RegType, and the V2 handler class.
     */
    public static final EgaisDocumentProcessor<WayBillInformBRegType> BREG_V1_PROCESSOR =
            new EgaisDocumentProcessor<>(
                    "TTNInformBRegInfo",
                    DocBody::getTTNInformBReg,
                    EgaisInvoicesV1ProcessorHandlers::processWayBillInformBReg
            );
    public static final EgaisDocumentProcessor<WayBillInformF2RegType> BREG_V2_PROCESSOR =
            new EgaisDocumentProcessor<>(
                    "TTNInformF2Reg",
                    DocBody::getTTNInformF2Reg,
                    EgaisInvoicesV2ProcessorHandlers::processWayBillInformF2Reg
            );
    /**
     * Tickets and confirmations always go to the V1 handler class, whatever waybill version they
     * refer to.
     */
    public static final EgaisDocumentProcessor<TicketType> TICKET_PROCESSOR =
            new EgaisDocumentProcessor<>(
                    "Ticket",
                    DocBody::getTicket,
                    EgaisInvoicesV1ProcessorHandlers::processTicket
            );
    public static final EgaisDocumentProcessor<ConfirmTicketType> CONFIRM_TICKET_PROCESSOR =
            new EgaisDocumentProcessor<>(
                    "ConfirmTicket",
                    DocBody::getConfirmTicket,
                    EgaisInvoicesV1ProcessorHandlers::processConfirmTicket
            );
    /**
     * Only v2 balance replies are registered, one for store balances and one for shop balances.
     */
    public static final EgaisDocumentProcessor<ReplyRestsV2> REPLY_RESTS_V2_PROCESSOR = new EgaisDocumentProcessor<>(
            "ReplyRests_v2",
            DocBody::getReplyRestsV2,
            EgaisBalancesProcessorHandlers::processBalanceResponseStoreV2
    );
    public static final EgaisDocumentProcessor<ReplyRestsShopV2> REPLY_RESTS_SHOP_V2_PROCESSOR =
            new EgaisDocumentProcessor<>(
                    "ReplyRestsShop_v2",
                    DocBody::getReplyRestsShopV2,
                    EgaisBalancesProcessorHandlers::processBalanceResponseShopV2
            );
    /**
     * Both mark replies go to the same handler class, each with its own method per version.
     */
    public static final EgaisDocumentProcessor<ReplyRestBCode> REPLY_RESTS_BCODE_PROCESSOR =
            new EgaisDocumentProcessor<>(
                    "ReplyRestBCode",
                    DocBody::getReplyRestBCode,
                    EgaisMarkProcessorHandlers::processReplyRestBCode
            );
    public static final EgaisDocumentProcessor<ReplyRestBCodeV2> REPLY_RESTS_BCODE_V2_PROCESSOR =
            new EgaisDocumentProcessor<>(
                    "ReplyRestBCode_v2",
                    DocBody::getReplyRestBCodeV2,
                    EgaisMarkProcessorHandlers::processReplyRestBCodeV2
            );

    /**
     * Lists all 24 constants above, each once, and the order is the match order used by
     * getProcessor. If a body ever had two elements set, the earlier entry would win. A new
     * processor must be added here, or getProcessor can never return it.
     */
    public static final EgaisDocumentProcessor<?>[] PROCESSORS = new EgaisDocumentProcessor<?>[]{
            REPLY_CLIENT_V1,
            REPLY_CLIENT_V2,
            REPLY_PRODUCT_V1,
            REPLY_PRODUCT_V2,
            REPLY_FORM_1,
            REPLY_NO_ANSWER_TTN_PROCESSOR,
            WAY_BILL_V1_PROCESSOR,
            WAY_BILL_V2_PROCESSOR,
            WAY_BILL_V3_PROCESSOR,
            WAY_BILL_V4_PROCESSOR,
            WAY_BILL_ACT_V1_PROCESSOR,
            WAY_BILL_ACT_V2_PROCESSOR,
            WAY_BILL_ACT_V3_PROCESSOR,
            WAY_BILL_ACT_V4_PROCESSOR,
            REQUEST_REPEAL_PROCESSOR,
            CONFIRM_REPEAL_PROCESSOR,
            BREG_V1_PROCESSOR,
            BREG_V2_PROCESSOR,
            TICKET_PROCESSOR,
            CONFIRM_TICKET_PROCESSOR,
            REPLY_RESTS_V2_PROCESSOR,
            REPLY_RESTS_SHOP_V2_PROCESSOR,
            REPLY_RESTS_BCODE_PROCESSOR,
            REPLY_RESTS_BCODE_V2_PROCESSOR
    };

    /**
     * Returns null when no registered getter yields a value, for example for an empty body, so
     * callers must handle a missing processor. Example: for a body holding only WayBill_v3, the
     * first eight entries return null and the ninth matches, giving WAY_BILL_V3_PROCESSOR.
     */
    @Nullable
    public static EgaisDocumentProcessor<?> getProcessor(@NotNull DocBody document) {
        for (EgaisDocumentProcessor<?> processor : PROCESSORS) {
            // Only the null check matters here. The mapped value is discarded, and process later
            // calls the getter again on the body it is given.
            if (processor.getMapFunction().apply(document) != null) {
                return processor;
            }
        }

        return null;
    }
}
