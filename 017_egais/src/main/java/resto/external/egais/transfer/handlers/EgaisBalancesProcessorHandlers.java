/*
 * Turns a parsed UTM balance reply into balance document items and stores them. Each public entry
 * asserts it is outside an executor context, opens a transaction, maps the reply positions to
 * items numbered from 1 in reply order, then hands them to processBalanceResponse. That method
 * finds the document by the reply's replyId or, when the RestoProperties flag allows, creates a
 * numbered one for the sender's FSRAR id. The items then replace the document's previous items and
 * the status moves to REPLY_RECEIVED.
 */
package resto.external.egais.transfer.handlers;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoProperties;
import resto.caller.TerminalSessionImpl;
import resto.chain.corporation.DepartmentEntity;
import resto.core.RestoExecutor;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.Transactional;
import resto.external.egais.EgaisHelper;
import resto.external.egais.dao.LoadedEgaisBalanceDocumentsDao;
import resto.external.egais.dto.generated.ReplyRestsShopV2;
import resto.external.egais.dto.generated.ReplyRestsV2;
import resto.external.egais.dto.generated.ShopPositionTypeV2;
import resto.external.egais.dto.generated.StockPositionTypeV2;
import resto.external.egais.model.EgaisProductInfo;
import resto.external.egais.model.balance.EgaisBalanceDocument;
import resto.external.egais.model.balance.EgaisBalanceDocumentItem;
import resto.external.egais.model.balance.EgaisBalanceDocumentStatus;
import resto.external.egais.model.balance.EgaisBalanceDocumentType;
import resto.external.egais.model.numbers.EgaisDocumentNumberHelper;
import resto.external.egais.transfer.EgaisReceivedData;
import resto.utils.log4j.RestoLogger;

/**
 * Обработка ответов ЕГАИС на запросы остатков: остатки склада (регистр 1) и торгового зала
 * (регистр 2). Ответ становится позициями запроса, отправленного нами (его находят по replyId),
 * или нового документа остатков, если запроса не было и это разрешено настройкой.
 */
public class EgaisBalancesProcessorHandlers {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    /** Store balances: each position keeps its form A and form B registration ids. */
    public static void processBalanceResponseStoreV2(@NotNull EgaisReceivedData egaisReceivedData, @NotNull ReplyRestsV2 replyRests) {
        // Asserted before runTransacted, so the transaction and every lookup below start only on a
        // caller that is not already inside an executor context.
        RestoServiceLocator.get(RestoExecutor.class).assertNotInsideContext();
        RestoServiceLocator.get(EntityManager.class).runTransacted(() -> {
            List<EgaisBalanceDocumentItem> items = new ArrayList<>();
            // A reply without a products element yields an empty list, and the document is still
            // processed: its earlier items are cleared and its status still changes.
            if (replyRests.getProducts() != null) {
                for (StockPositionTypeV2 position : replyRests.getProducts().getStockPosition()) {
                    EgaisProductInfo productInfo = EgaisEntityHandlers.toProductInfo(position.getProduct());
                    // items.size() + 1 numbers positions in reply order: the first gets 1 while
                    // the list is empty, the third gets 3.
                    items.add(newItem(items.size() + 1, productInfo, position.getQuantity(),
                            position.getInformF1RegId(), position.getInformF2RegId()));
                }
            }
            processBalanceResponse(egaisReceivedData, EgaisBalanceDocumentType.STORE, replyRests.getRestsDate(), items);
        });
    }

    /** Shop balances: the shop keeps no registration ids, so the positions have none. */
    public static void processBalanceResponseShopV2(@NotNull EgaisReceivedData egaisReceivedData, @NotNull ReplyRestsShopV2 replyRests) {
        RestoServiceLocator.get(RestoExecutor.class).assertNotInsideContext();
        RestoServiceLocator.get(EntityManager.class).runTransacted(() -> {
            List<EgaisBalanceDocumentItem> items = new ArrayList<>();
            if (replyRests.getProducts() != null) {
                for (ShopPositionTypeV2 position : replyRests.getProducts().getShopPosition()) {
                    EgaisProductInfo productInfo = EgaisEntityHandlers.toProductInfo(position.getProduct());
                    items.add(newItem(items.size() + 1, productInfo, position.getQuantity(), null, null));
                }
            }
            processBalanceResponse(egaisReceivedData, EgaisBalanceDocumentType.SHOP, replyRests.getRestsDate(), items);
        });
    }

    @NotNull
    private static EgaisBalanceDocumentItem newItem(int num, @NotNull EgaisProductInfo productInfo, @Nullable BigDecimal quantity,
                                                    @Nullable String aRegId, @Nullable String bRegId) {
        // Each item gets a fresh Guid, and its primary-unit amount is derived from the reply
        // quantity, which may be null, and the product info.
        return new EgaisBalanceDocumentItem(Guid.next(), num, productInfo, quantity,
                EgaisHelper.calcAmountInPrimaryUnit(quantity, productInfo, null), aRegId, bRegId);
    }

    /**
     * Both callers reach this inside runTransacted, so the lookup, save and update below share one
     * transaction.
     */
    @Transactional
    private static void processBalanceResponse(@NotNull EgaisReceivedData egaisReceivedData, @NotNull EgaisBalanceDocumentType balanceType,
                                               @NotNull Date restsDate, @NotNull List<EgaisBalanceDocumentItem> items) {
        String replyId = egaisReceivedData.getReplyId();
        // A reply without a replyId is never looked up and is handled like one that matches no
        // request.
        EgaisBalanceDocument document = replyId == null ? null
                : RestoServiceLocator.get(LoadedEgaisBalanceDocumentsDao.class).getEgaisBalanceByReplyId(replyId);

        if (document == null) {
            // With the property off, an unmatched reply is only logged at info level and dropped;
            // nothing is saved.
            if (!RestoServiceLocator.get(RestoProperties.class).isEgaisProcessDocumentsWithoutRequest()) {
                LOG.info.format("Skipping %s balances received without our request: replyId = '%s', date %tF %<tT, %d positions",
                        balanceType, replyId, restsDate, items.size());
                return;
            }
            LOG.warn.format("%s balances received without our request: replyId = '%s', date %tF %<tT, %d positions",
                    balanceType, replyId, restsDate, items.size());

            DepartmentEntity department = EgaisHelper.tryResolveSingleDepartment(egaisReceivedData.getSourceRarId());
            // A document created here is tied to the sender's FSRAR id and the department resolved
            // from it, and is dated with the reply's rests date.
            document = new EgaisBalanceDocument(Guid.next(), balanceType, true, egaisReceivedData.getSourceRarId(), department);
            document.setDateIncoming(restsDate);
            document.setCreatedInfo(TerminalSessionImpl.getOperationInfo());
            // The number is assigned before the first save of the new document.
            EgaisDocumentNumberHelper.generateAndSaveNewDocumentNumber(document);
            document.save();
        } else if (LOG.isDebugEnabled()) {
            LOG.debug(String.format("%s balances received for our request: replyId = '%s', date %tF %<tT, %d positions",
                    balanceType, replyId, restsDate, items.size()));
        }

        // Each reply is a full snapshot: the items of an earlier reply are replaced.
        document.setDateProcessedByEgais(restsDate);
        // A matched document that was marked deleted is restored when its reply arrives.
        document.setDeleted(false);
        document.setModifiedInfo(TerminalSessionImpl.getOperationInfo());
        // updating() and update() bracket the item replacement, and the same item list is cleared
        // and refilled rather than swapped for a new one.
        document.updating();
        document.getItems().clear();
        document.getItems().addAll(items);
        document.update();
        // The status change recounts the inventory with the new items.
        document.setBalanceStatus(EgaisBalanceDocumentStatus.REPLY_RECEIVED);
    }
}
