/*
 * Keeps draft copies of delivery orders. createDeliveryOrderDraft first deletes every existing
 * draft of a delivery, then saves a new one that createDraft builds in memory. createDraft copies
 * the delivery's plain fields and deep-clones its child collections with new ids, re-linking items
 * to the cloned guests and combos. The id-based remote operations resolve the delivery through
 * DeliveryOrdersDao, then read or remove its drafts through DeliveryOrdersDraftDao. Both DAOs are
 * fetched from RestoServiceLocator on each call, and the class holds no state besides its logger.
 */
package resto.delivery.services;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import resto.caller.Arg;
import resto.caller.Op;
import resto.core.EntityUtil;
import resto.core.RestoServiceLocator;
import resto.db.Guid;
import resto.delivery.dao.DeliveryOrdersDao;
import resto.delivery.dao.DeliveryOrdersDraftDao;
import resto.delivery.order.DeliveryDiscount;
import resto.delivery.order.DeliveryOrder;
import resto.delivery.order.DeliveryOrderComboInfo;
import resto.delivery.order.DeliveryOrderDraft;
import resto.delivery.order.DeliveryOrderGuest;
import resto.delivery.order.DeliveryOrderItem;
import resto.delivery.paymentitem.DeliveryPaymentItem;
import resto.front.survey.SurveyItemResponse;
import resto.rpc.RefuseWhileStarting;
import resto.rpc.RemoteService;
import resto.rpc.UsesDB;
import resto.utils.log4j.RestoLogger;

/**
 * Операции над черновиками доставок.
 *
 */
@RemoteService(name = "deliveryOrdersDraft")
@RefuseWhileStarting
public class DeliveryOrdersDraftService {
    /**
     * Used only by createDeliveryOrderDraft, to record each draft it creates.
     */
    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Удаляет все черновики по заданному Id доставки
     * @param deliveryOrderId Идентификатор доставки
     * @return Список удаленных черновиков
     */
    @Op(dontSendEntityUpdates = true, waitFlush = false)
    @UsesDB(requiresSync = false, write = true)
    @NotNull
    public static Collection<Guid> deleteDeliveryOrderDrafts(@Arg("deliveryOrderId") Guid deliveryOrderId) {
        // The draft DAO queries by DeliveryOrder entity rather than by id, so the delivery is
        // loaded first.
        final DeliveryOrdersDao deliveryOrdersDao = RestoServiceLocator.get(DeliveryOrdersDao.class);
        final DeliveryOrder deliveryOrder = deliveryOrdersDao.getDeliveryOrderById(deliveryOrderId);
        final DeliveryOrdersDraftDao deliveryOrderDraftDao = RestoServiceLocator.get(DeliveryOrdersDraftDao.class);
        Collection<DeliveryOrderDraft> drafts = deliveryOrderDraftDao.getAllDeliveryOrdersDrafts(deliveryOrder);
        // Collects the ids of the removed drafts, so a delivery without drafts yields an empty
        // list rather than null.
        final Collection<Guid> deletedDrafts = Lists.newArrayList();
        for (DeliveryOrderDraft draft : drafts) {
            deliveryOrderDraftDao.removeDeliveryOrderDraft(draft);
            // The id is read from the in-memory draft object, after the DAO call that removes it.
            deletedDrafts.add(draft.getId());
        }
        return deletedDrafts;

    }

    /**
     * Удаляет все черновики заданной доставки
     * @param sourceDelivery Исходная доставка
     */
    @UsesDB(requiresSync = false, write = true)
    public static void deleteDeliveryOrderDrafts(@NotNull final DeliveryOrder sourceDelivery) {
        // Same removal as the id-based overload, but it takes the entity directly, skips the
        // lookup and returns nothing. It lacks @Op, and createDeliveryOrderDraft calls it before
        // saving a new draft.
        final DeliveryOrdersDraftDao deliveryOrderDraftDao = RestoServiceLocator.get(DeliveryOrdersDraftDao.class);
        Collection<DeliveryOrderDraft> drafts = deliveryOrderDraftDao.getAllDeliveryOrdersDrafts(sourceDelivery);
        for (DeliveryOrderDraft draft : drafts) {
            deliveryOrderDraftDao.removeDeliveryOrderDraft(draft);
        }
    }
    /**
     * Загрузка всех черновиков по заданному Id доставки
     * @param deliveryOrderId Идентификатор доставки
     * @return Список черновиков
     */
    @Op(dontSendEntityUpdates = true, waitFlush = false)
    @UsesDB(requiresSync = false)
    @NotNull
    public static Collection<DeliveryOrderDraft> loadDeliveryOrderDraft(@Arg("deliveryOrderId") Guid deliveryOrderId) {
        // Read-only: unlike the delete operations, its @UsesDB has no write flag.
        final DeliveryOrdersDao deliveryOrdersDao = RestoServiceLocator.get(DeliveryOrdersDao.class);
        final DeliveryOrder deliveryOrder = deliveryOrdersDao.getDeliveryOrderById(deliveryOrderId);
        final DeliveryOrdersDraftDao deliveryOrderDraftDao = RestoServiceLocator.get(DeliveryOrdersDraftDao.class);
        return deliveryOrderDraftDao.getAllDeliveryOrdersDrafts(deliveryOrder);
    }

    /**
     * Загрузка всех черновиков по заданному списку Id доставок
     * @param deliveryOrdersId Идентификаторы доставок
     * @return Список черновиков
     */
    @Op(dontSendEntityUpdates = true, waitFlush = false)
    @UsesDB(requiresSync = false)
    @NotNull
    public static Collection<DeliveryOrderDraft> loadDeliveryOrdersDraft(@Arg("deliveryOrderIds") Collection<Guid> deliveryOrdersId) {
        // Concatenates the drafts for each id in input order, with one delivery lookup per id.
        // Duplicate ids repeat results: ids [A, A], where A has 2 drafts, give 4 entries.
        final Collection<DeliveryOrderDraft> result = Lists.newArrayList();
        deliveryOrdersId.forEach(id -> {
            result.addAll(loadDeliveryOrderDraft(id));
        });
        return result;
    }


    /**
     * Создает черновик заказа доставки. Все предыдущие черновики заказа доставки удаляются
     *
     * @param deliveryOrder Доставка, на основе которой будет создан черновик
     */
    @UsesDB(requiresSync = false, write = true)
    public static void createDeliveryOrderDraft(@NotNull DeliveryOrder deliveryOrder) {

        // Deleting first means that after the save below, the new draft is the delivery's only
        // draft.
        deleteDeliveryOrderDrafts(deliveryOrder);
        // Built in memory only; nothing is persisted until saveOrUpdateDeliveryOrderDraft.
        DeliveryOrderDraft draft = createDraft(deliveryOrder);

        final DeliveryOrdersDraftDao deliveryOrderDraftDao = RestoServiceLocator.get(DeliveryOrdersDraftDao.class);
        deliveryOrderDraftDao.saveOrUpdateDeliveryOrderDraft(draft);
        LOG.info(String.format("Create draft for delivery with id %s, number %s",
                deliveryOrder.getId(), deliveryOrder.getDeliveryNumber()));
    }

    /**
     * Создает черновик доставки с копиями гостей, комбо, позиций, оплат, оценок и скидок
     *
     * @param deliveryOrder Исходная доставка
     * @return Черновик
     */
    @NotNull
    private static DeliveryOrderDraft createDraft(@NotNull DeliveryOrder deliveryOrder) {
        // A fresh Guid gives the draft its own identity, separate from the source delivery's id.
        DeliveryOrderDraft draft = new DeliveryOrderDraft(deliveryOrder);
        draft.setId(Guid.next());
        draft.setSourceId(deliveryOrder.getSourceId());
        draft.setOrderId(deliveryOrder.getOrderId());
        draft.setSourceKey(deliveryOrder.getSourceKey());
        // Plain and reference fields are assigned straight from the source's getters. Only the
        // child collections below go through deepCloneWithNewIds.
        draft.setAddress(deliveryOrder.getAddress());
        draft.setComment(deliveryOrder.getComment());
        draft.setCustomer(deliveryOrder.getCustomer());
        draft.setDeliveryDate(deliveryOrder.getDeliveryDate());
        draft.setCreatedTime(deliveryOrder.getCreatedTime());
        draft.setCookingFinishTime(deliveryOrder.getCookingFinishTime());
        draft.setConfirmTime(deliveryOrder.getConfirmTime());
        draft.setActualTime(deliveryOrder.getActualTime());
        draft.setCloseTime(deliveryOrder.getCloseTime());
        draft.setCancelTime(deliveryOrder.getCancelTime());
        draft.setBillTime(deliveryOrder.getBillTime());
        draft.setPrintTime(deliveryOrder.getPrintTime());
        draft.setSendTime(deliveryOrder.getSendTime());
        draft.setDeliveryDurationInMinutes(deliveryOrder.getDeliveryDurationInMinutes());
        draft.setDeliveryNumber(deliveryOrder.getDeliveryNumber());
        draft.setDeliveryStatus(deliveryOrder.getDeliveryStatus());
        draft.setDeliveryTerminal(deliveryOrder.getDeliveryTerminal());
        draft.setCourier(deliveryOrder.getCourier());
        draft.setCourierSelectedManually(deliveryOrder.isCourierSelectedManually());
        draft.setDeliveryOperator(deliveryOrder.getDeliveryOperator());
        draft.setConception(deliveryOrder.getConception());
        draft.setMarketingSource(deliveryOrder.getMarketingSource());
        draft.setEmailAddress(deliveryOrder.getEmailAddress());
        draft.setLastModifyDeliveryNode(deliveryOrder.getLastModifyDeliveryNode());
        draft.setOrderSum(deliveryOrder.getOrderSum());
        draft.setLastModifyNode(deliveryOrder.getLastModifyNode());
        draft.setPhoneNumber(deliveryOrder.getPhoneNumber());
        draft.setCustomerName(deliveryOrder.getCustomerName());
        draft.setOrderType(deliveryOrder.getOrderType());
        draft.setSelfService(deliveryOrder.isSelfService());
        draft.setProblem(deliveryOrder.getProblem());
        draft.setPersonsCount(deliveryOrder.getPersonsCount());
        draft.setSplitBetweenPersons(deliveryOrder.isSplitBetweenPersons());
        draft.setLatitude(deliveryOrder.getLatitude());
        draft.setLongitude(deliveryOrder.getLongitude());
        draft.setIndexInCourierRoute(deliveryOrder.getIndexInCourierRoute());
        draft.setOpinionComment(deliveryOrder.getOpinionComment());
        draft.setAvgMark(deliveryOrder.getAvgMark());
        draft.setAvgCourierMark(deliveryOrder.getAvgCourierMark());
        draft.setAvgOperatorMark(deliveryOrder.getAvgOperatorMark());
        draft.setAvgFoodMark(deliveryOrder.getAvgFoodMark());
        draft.setPredictedCookingCompleteTime(deliveryOrder.getPredictedCookingCompleteTime());
        draft.setPredictedDeliveryTime(deliveryOrder.getPredictedDeliveryTime());

        //Гости
        draft.getGuests().clear();
        // Maps each source guest id to its clone's new id. Items refer to guests by id, so guests
        // must be cloned before items for the remapping at the item loop to work.
        final Map<Guid, Guid> oldToNewGuests = new HashMap<>();
        for (DeliveryOrderGuest guest : deliveryOrder.getGuests()) {
            DeliveryOrderGuest clonedGuest = EntityUtil.deepCloneWithNewIds(guest);
            // Points the clone at the draft, not at the source delivery.
            clonedGuest.setDeliveryOrder(draft);
            draft.getGuests().add(clonedGuest);
            oldToNewGuests.put(guest.getId(), clonedGuest.getId());
        }
        //Информация о комбо
        draft.getCombos().clear();
        // Source combo id to cloned combo id. Like the guest map, it must be filled before the
        // items are cloned.
        final Map<Guid, Guid> oldToNewCombos = new HashMap<>();
        for (DeliveryOrderComboInfo combo : deliveryOrder.getCombos()) {
            DeliveryOrderComboInfo clonedCombo = EntityUtil.deepCloneWithNewIds(combo);
            clonedCombo.setDeliveryOrder(draft);
            draft.getCombos().add(clonedCombo);
            oldToNewCombos.put(combo.getId(), clonedCombo.getId());
        }
        //Все позиции
        draft.getItems().clear();
        for (DeliveryOrderItem item : deliveryOrder.getItems()) {
            DeliveryOrderItem clonedItem = EntityUtil.deepCloneWithNewIds(item);
            clonedItem.setDeliveryOrder(draft);
            // Rewrites the item's guest reference to the cloned guest. For example, an item on
            // guest G1, cloned as G1x, gets G1x. An item whose guest id is not a key of the map
            // gets a null guest id.
            final Guid clonedGuestId = oldToNewGuests.get(item.getGuestId());
            clonedItem.setGuestId(clonedGuestId);
            // Only items that belong to a combo are remapped. A combo id missing from the map also
            // becomes null.
            if (item.getComboId() != null) {
                clonedItem.setComboId(oldToNewCombos.get(item.getComboId()));
            }
            draft.getItems().add(clonedItem);
        }
        // Payment items have no id references to remap, so each is only cloned and re-parented.
        draft.getPaymentItems().clear();
        for (DeliveryPaymentItem paymentItem : deliveryOrder.getPaymentItems()) {
            DeliveryPaymentItem clonedItem = EntityUtil.deepCloneWithNewIds(paymentItem);
            clonedItem.setDeliveryOrder(draft);
            draft.getPaymentItems().add(clonedItem);
        }
        draft.getOpinionMarks().clear();
        // Survey responses are cloned, but no delivery link is set on them here.
        for (SurveyItemResponse itemResponse : deliveryOrder.getOpinionMarks()) {
            SurveyItemResponse clonedItemResponse = EntityUtil.deepCloneWithNewIds(itemResponse);
            draft.getOpinionMarks().add(clonedItemResponse);
        }

        draft.getDiscounts().clear();
        // Discounts are cloned and re-parented the same way as payment items.
        for (DeliveryDiscount deliveryDiscount : deliveryOrder.getDiscounts()) {
            DeliveryDiscount clonedDeliveryDiscount = EntityUtil.deepCloneWithNewIds(deliveryDiscount);
            clonedDeliveryDiscount.setDeliveryOrder(draft);
            draft.getDiscounts().add(clonedDeliveryDiscount);
        }

        return draft;
    }


}
