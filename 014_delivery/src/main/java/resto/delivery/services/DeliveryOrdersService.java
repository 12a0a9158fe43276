/*
 * Handles remote calls that load, save, cancel, move, force-close and count delivery orders, with
 * reads and writes going through the DeliveryOrdersDao taken from RestoServiceLocator. Saving is
 * the central path. The customer is saved, the stored copy is loaded by id, and its revision is
 * compared with the incoming one. A stale incoming order is kept as a draft and returned as a
 * conflict. Otherwise the change flags are computed against the stored copy, the order is written,
 * and events are fired. Cancelling and force-closing both run through that save path, and moving
 * to another terminal repeats its conflict and flag steps for two orders.
 */
package resto.delivery.services;

import com.google.common.base.Objects;
import com.google.common.base.Strings;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.caller.Arg;
import resto.caller.Op;
import resto.core.RestoServiceLocator;
import resto.db.ByValue;
import resto.db.Guid;
import resto.delivery.dao.DeliveryOrdersDao;
import resto.delivery.order.DeliveryOrder;
import resto.delivery.paymentitem.DeliveryPaymentItem;
import resto.delivery.services.data.DeliveryOrderSaveResult;
import resto.delivery.services.data.DeliveryOrdersBrdDataLoadingRequest;
import resto.delivery.services.data.DeliveryOrdersBrdDataLoadingResponse;
import resto.delivery.services.data.DeliveryOrdersLoadingRequest;
import resto.delivery.services.data.DeliveryOrdersLoadingResponse;
import resto.delivery.terminal.DeliveryTerminal;
import resto.front.User;
import resto.front.address.Address;
import resto.front.address.Street;
import resto.front.address.dao.StreetDao;
import resto.front.customer.Customer;
import resto.front.customer.service.CustomerService;
import resto.front.delivery.DeliveryStatus;
import resto.front.survey.SurveyItemResponse;
import resto.licensing.LicenseService;
import resto.rpc.RefuseWhileStarting;
import resto.rpc.RemoteService;
import resto.rpc.UsesDB;
import resto.utils.log4j.RestoLogger;

import static java.util.stream.Collectors.toSet;
import static org.apache.commons.lang3.StringUtils.isEmpty;
import static resto.caller.TerminalSessionImpl.getOpDate;
import static resto.delivery.services.DeliveryOrdersLoadingService.getAllDeliveryOrdersBrdData;
import static resto.licensing.ModuleId.CALL_CENTER;
import static resto.localization.LocalizationUtil.getMessage;
import static resto.localization.generated.RestoServerResources.ChangesSavedInDraft;
import static resto.localization.generated.RestoServerResources.DataDeliveryDate;

@RemoteService(name = "deliveryOrders")
@RefuseWhileStarting
public class DeliveryOrdersService {
    private final static RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Throws RestoException when the CALL_CENTER module is absent from the license. Most entry
     * points call it before any DAO access; move and cancel first run their input checks, and
     * force-close gets it through saveDeliveryOrder for each order.
     */
    private static void checkIsCallCenterModuleLicensed() {
        if (!LicenseService.isModulePresent(CALL_CENTER.getValue()))
            throw RestoException.format("Module CALL_CENTER not licensed.");
    }

    /**
     * Fills a fresh response with two lists: the orders the DAO returns for the request's date
     * range and revision, and the conflicted orders, which are loaded without any of the request's
     * parameters.
     */
    @NotNull
    public static DeliveryOrdersLoadingResponse loadDeliveryOrders(@NotNull DeliveryOrdersLoadingRequest request) {
        checkIsCallCenterModuleLicensed();
        final DeliveryOrdersDao deliveryDao = RestoServiceLocator.get(DeliveryOrdersDao.class);
        final Collection<DeliveryOrder> deliveryOrders = deliveryDao.loadDeliveryOrders(request.getDateFrom(),
                request.getDateTo(), request.getRevision());
        final Collection<DeliveryOrder> conflictedOrders = deliveryDao.loadConflictedOrders();
        DeliveryOrdersLoadingResponse result = new DeliveryOrdersLoadingResponse();
        result.getConflictedOrders().addAll(conflictedOrders);
        result.getDeliveryOrders().addAll(deliveryOrders);

        return result;
    }

    /**
     * Builds the reference-data response from the request, then attaches a new loading response
     * that holds only the single order fetched by the given id.
     */
    @UsesDB(requiresSync = false)
    @Op(dontSendEntityUpdates = true, waitFlush = false)
    @NotNull
    public static DeliveryOrdersBrdDataLoadingResponse loadDeliveryOrder(
        @Arg("request") @NotNull DeliveryOrdersBrdDataLoadingRequest request,
        @Arg("deliveryOrderId") @NotNull Guid deliveryOrderId
    ) {
        checkIsCallCenterModuleLicensed();
        final DeliveryOrdersBrdDataLoadingResponse deliveryOrdersBrdDataLoadingResponse = getAllDeliveryOrdersBrdData(request);
        final DeliveryOrdersLoadingResponse deliveryOrdersLoadingResponse = new DeliveryOrdersLoadingResponse();
        deliveryOrdersBrdDataLoadingResponse.setDeliveryOrdersLoadingResponse(deliveryOrdersLoadingResponse);

        final DeliveryOrdersDao deliveryDao = RestoServiceLocator.get(DeliveryOrdersDao.class);
        final DeliveryOrder deliveryOrder = deliveryDao.getDeliveryOrderById(deliveryOrderId);
        deliveryOrdersLoadingResponse.getDeliveryOrders().add(deliveryOrder);

        return deliveryOrdersBrdDataLoadingResponse;
    }

    /**
     * The caller must already have set the status to CANCELLED. That check runs before the license
     * check, so a wrong status is reported even without the license. A conflicted save returns
     * early, with no merge and no cancel event.
     */
    @UsesDB(requiresSync = false, write = true)
    @Op(dontSendEntityUpdates = true, waitFlush = false)
    public static DeliveryOrderSaveResult cancelDeliveryOrder(@Arg("deliveryOrder") @NotNull DeliveryOrder deliveryOrder) {
        if (deliveryOrder.getDeliveryStatus() != DeliveryStatus.CANCELLED) {
            throw RestoException.format("Delivery status is not cancelled");
        }
        checkIsCallCenterModuleLicensed();

        // Для внешней не назначенной доставки заполняем в адресах пустую улицу и дом "0",
        // если они не заданы.
        if (deliveryOrder.isExternalNotAssigned()) {
            fixExternalCancellingDelivery(deliveryOrder);
        }
        // For a stored order not in NEW or UNCONFIRMED status, the save copies only selected
        // fields onto the stored copy and leaves its status alone. The merge that follows writes
        // the whole incoming order, including the cancelled status.
        DeliveryOrderSaveResult result = saveDeliveryOrder(deliveryOrder);
        if (result.isInConflict()) {
            return result;
        }
        final DeliveryOrdersDao deliveryOrdersDao = RestoServiceLocator.get(DeliveryOrdersDao.class);
        deliveryOrdersDao.mergeDeliveryOrder(deliveryOrder);

        // Fires only after both the save and the merge have run, so a draft-only cancellation
        // raises no cancel event.
        DeliveryOrderEventsService.fireDeliveryCancelled(deliveryOrder);
        // A missing cancel cause is logged as null.
        LOG.info(String.format("Cancel delivery with id %s, number %s. CancelCause is %s, CancelComment is \"%s\"",
            deliveryOrder.getId(), deliveryOrder.getDeliveryNumber(),
            deliveryOrder.getDeliveryCancelCause() != null ? deliveryOrder.getDeliveryCancelCause().getName() : null,
            deliveryOrder.getDeliveryCancelComment()));
        return result;
    }

    /**
     * Fills gaps on the order's own address and on every address of its customer. A null street
     * gets the street from StreetDao.getEmptyStreet(), and a null or "" house gets "0". Values
     * that are already set are left as they are, and a null address or a null customer is skipped.
     * The empty street is fetched once, even when nothing needs it.
     */
    private static void fixExternalCancellingDelivery(@NotNull DeliveryOrder deliveryOrder) {
        final Street emptyStreet = RestoServiceLocator.get(StreetDao.class).getEmptyStreet();
        if (deliveryOrder.getAddress() != null) {
            if (deliveryOrder.getAddress().getStreet() == null) {
                deliveryOrder.getAddress().setStreet(emptyStreet);
            }
            if (isEmpty(deliveryOrder.getAddress().getHouse())) {
                deliveryOrder.getAddress().setHouse("0");
            }
        }
        if (deliveryOrder.getCustomer() != null) {
            for (Address address : deliveryOrder.getCustomer().getAddresses()) {
                if (address.getStreet() == null) {
                    address.setStreet(emptyStreet);
                }
                if (isEmpty(address.getHouse())) {
                    address.setHouse("0");
                }
            }
        }
    }

    /**
     * Returns an empty result on success, or a result carrying a conflict message when the stored
     * revision is newer. The license check runs on every call, including each call made from
     * cancel and force-close.
     */
    @UsesDB(write = true, requiresSync = false)
    @Op(dontSendEntityUpdates = true, waitFlush = false)
    public static DeliveryOrderSaveResult saveDeliveryOrder(@Arg("deliveryOrder") @NotNull DeliveryOrder deliveryOrder) {
        checkIsCallCenterModuleLicensed();
        DeliveryOrderSaveResult result = new DeliveryOrderSaveResult();
        // Runs before the conflict check, so the customer is saved even when the order itself ends
        // up only as a draft.
        if (deliveryOrder.getCustomer() != null) {
            CustomerService.saveCustomer(deliveryOrder.getCustomer());
        }
        final DeliveryOrdersDao deliveryOrdersDao = RestoServiceLocator.get(DeliveryOrdersDao.class);
        // A null result means the id is unknown, and the order is then treated as new: no conflict
        // check, the create branch below, and change flags computed against null.
        final DeliveryOrder oldOrder = deliveryOrdersDao.tryGetDeliveryOrderById(deliveryOrder.getId());
        if (oldOrder != null) {
            // Example: stored revision 7 and incoming 5 give a message, and the draft is created.
            // Equal revisions, or an incoming revision above the stored one, pass.
            final String message = checkConflictlessness(oldOrder, deliveryOrder);
            if (message != null) {
                DeliveryOrdersDraftService.createDeliveryOrderDraft(deliveryOrder);
                result.setConflict(String.format("%s\n%s", message, getMessage(ChangesSavedInDraft)));
                return result;
            }
        }
        // Cleared on the incoming order before either branch writes it. The partial-update branch
        // clears it on the stored copy as well.
        deliveryOrder.setLastModifyDeliveryNode(null);

        // These comparisons must run before updateDeliveryOrder. That method copies problem,
        // opinion comment and opinion marks onto oldOrder, so comparing afterward would find no
        // change.
        final boolean problemChanged = isProblemFlagChanged(deliveryOrder, oldOrder);
        final boolean customerOpinionChanged = isCustomerOpinionChanged(deliveryOrder, oldOrder);
        final boolean orderTypeChanged = isOrderTypeChanged(deliveryOrder, oldOrder);
        final Collection<DeliveryPaymentItem> deletedExternalPayments = getDeletedExternalPayments(deliveryOrder, oldOrder);
        if (oldOrder != null) {
            updateDeliveryOrder(deliveryOrder, deliveryOrdersDao, oldOrder);
        } else {
            deliveryOrdersDao.saveOrUpdateDeliveryOrder(deliveryOrder);

            DeliveryOrderEventsService.fireDeliveryCreated(deliveryOrder);

            final Customer customer = deliveryOrder.getCustomer();
            // The black-list event is fired in addition to the created event, and only for new
            // orders whose customer has black-list info marked as listed.
            if (customer != null && customer.getBlackListInfo() != null && customer.getBlackListInfo().isInBlackList()) {
                DeliveryOrderEventsService.fireDeliveryCreatedToBlackListUser(deliveryOrder);
            }
        }

        // Events fire only after the write succeeded. The null second argument is passed the same
        // way here and in the move path.
        if (problemChanged) {
            DeliveryOrderEventsService.fireDeliveryProblemChanged(deliveryOrder, null);
        }
        if (customerOpinionChanged) {
            DeliveryOrderEventsService.fireCustomerOpinionChanged(deliveryOrder, null);
        }
        if (orderTypeChanged) {
            DeliveryOrderEventsService.fireDeliveryOrderTypeChanged(deliveryOrder);
        }
        // One event per external payment item that was on the stored order but is gone from the
        // incoming one.
        deletedExternalPayments.forEach(deliveryPaymentItem ->
            DeliveryOrderEventsService.fireDeliveryDeletedExternalPayment(deliveryOrder, deliveryPaymentItem));

        LOG.info(String.format("Save delivery with id %s, number %s.", deliveryOrder.getId(), deliveryOrder.getDeliveryNumber()));
        return result;
    }

    /**
     * Keeps only external items from each order and returns the stored ones absent from the
     * incoming set, matched by the items' equals and hashCode. Example: stored external {A, B} and
     * incoming external {B} give {A}. New external items and non-external items are ignored. The
     * result is a Guava view over the two local sets, which nothing changes afterward.
     */
    @NotNull
    private static Collection<DeliveryPaymentItem> getDeletedExternalPayments(
        DeliveryOrder deliveryOrder, @Nullable DeliveryOrder oldOrder) {
        if (oldOrder == null) {
            return Collections.emptyList();
        }
        final Set<DeliveryPaymentItem> oldPaymentItems = oldOrder.getPaymentItems().stream()
            .filter(DeliveryPaymentItem::isExternal)
            .collect(toSet());
        // No stored external items means nothing can have been deleted, so the incoming items are
        // not scanned.
        if (oldPaymentItems.size() == 0) {
            return Collections.emptyList();
        }
        final Set<DeliveryPaymentItem> paymentItems = deliveryOrder.getPaymentItems().stream()
            .filter(DeliveryPaymentItem::isExternal)
            .collect(toSet());
        final Sets.SetView<DeliveryPaymentItem> view = Sets.difference(oldPaymentItems, paymentItems);
        return view;
    }

    /**
     * For a new order, any non-empty comment or any mark counts as a change. For a stored order, a
     * different comment or a different mark count is a change; StringUtils.equals is null-safe,
     * but null and "" still differ. Otherwise the stored marks are summed per survey item id, and
     * each incoming mark is compared with that sum.
     */
    private static boolean isCustomerOpinionChanged(DeliveryOrder deliveryOrder, @Nullable DeliveryOrder oldOrder) {
        if (oldOrder != null) {
            if (!StringUtils.equals(oldOrder.getOpinionComment(), deliveryOrder.getOpinionComment()) ||
                oldOrder.getOpinionMarks().size() != deliveryOrder.getOpinionMarks().size()) {
                    return true;
            } else {
                // Example: stored [X:4, Y:3] and incoming [X:5, Y:3] give oldMarks {X=4, Y=3}; X's
                // 5 differs from 4, so the result is true. An id missing from the stored order
                // maps to null and always counts as a change.
                Map<UUID, Integer> oldMarks = oldOrder.getOpinionMarks().stream().collect(
                    Collectors.groupingBy(SurveyItemResponse::getSurveyItemId, Collectors.summingInt(SurveyItemResponse::getMark))
                );

                for (SurveyItemResponse newItemResponse : deliveryOrder.getOpinionMarks()) {
                    if (!Objects.equal(oldMarks.get(newItemResponse.getSurveyItemId()), newItemResponse.getMark())) {
                        return true;
                    }
                }
                return false;
            }
        } else return !Strings.isNullOrEmpty(deliveryOrder.getOpinionComment()) || !deliveryOrder.getOpinionMarks().isEmpty();
    }

    /**
     * A new order counts as changed only if it already has a problem. A stored order counts as
     * changed when its hasProblem value flips in either direction.
     */
    private static boolean isProblemFlagChanged(DeliveryOrder deliveryOrder, @Nullable DeliveryOrder oldOrder) {
        return (oldOrder != null && deliveryOrder.getProblem().hasProblem() != oldOrder.getProblem().hasProblem())
            || (oldOrder == null && deliveryOrder.getProblem().hasProblem());
    }

    /**
     * A new order never reports a type change. For a stored order, the type ids are compared with
     * null-safe equality.
     */
    private static boolean isOrderTypeChanged(DeliveryOrder deliveryOrder, @Nullable DeliveryOrder oldOrder) {
        return oldOrder != null && !java.util.Objects.equals(deliveryOrder.getOrderType().getId(), oldOrder.getOrderType().getId());
    }

    /**
     * Rejects a terminal switch, which only moveDeliveryOrderToNewTerminal may make. The switch is
     * seen only when both orders have a terminal and their ids differ; if either terminal is null,
     * the check passes.
     */
    private static void updateDeliveryOrder(@NotNull DeliveryOrder deliveryOrder,
                                            @NotNull DeliveryOrdersDao deliveryOrdersDao,
                                            @NotNull DeliveryOrder oldOrder) {
        final boolean deliveryTerminalChanged = oldOrder.getDeliveryTerminal() != null
            && deliveryOrder.getDeliveryTerminal() != null
            && !Objects.equal(oldOrder.getDeliveryTerminal().getId(), deliveryOrder.getDeliveryTerminal().getId());
        if (deliveryTerminalChanged) {
            throw RestoException.format("Delivery terminal must not be changed");
        }

        // Достаточно полное сохранение
        if (oldOrder.getDeliveryStatus() == DeliveryStatus.UNCONFIRMED
            || oldOrder.getDeliveryStatus() == DeliveryStatus.NEW) {
            // While the stored order is UNCONFIRMED or NEW, the whole incoming order is merged, so
            // items, address, status and every other field take the incoming values.
            deliveryOrdersDao.mergeDeliveryOrder(deliveryOrder);

        } else {
            // Past those statuses, only the fields copied below move onto the stored copy. Every
            // other incoming change, status included, is dropped, and the stored copy is what gets
            // saved.
            oldOrder.setProblem(deliveryOrder.getProblem());
            oldOrder.setLastModifyDeliveryNode(null);
            oldOrder.setComment(deliveryOrder.getComment());
            oldOrder.setOpinionComment(deliveryOrder.getOpinionComment());
            // The stored collection is emptied and refilled in place rather than replaced by the
            // incoming collection.
            oldOrder.getOpinionMarks().clear();
            oldOrder.getOpinionMarks().addAll(deliveryOrder.getOpinionMarks());
            oldOrder.setAvgCourierMark(deliveryOrder.getAvgCourierMark());
            oldOrder.setAvgOperatorMark(deliveryOrder.getAvgOperatorMark());
            oldOrder.setAvgFoodMark(deliveryOrder.getAvgFoodMark());
            oldOrder.setAvgMark(deliveryOrder.getAvgMark());
            oldOrder.setForceClosed(deliveryOrder.isForceClosed());
            oldOrder.setForceCloseTime(deliveryOrder.getForceCloseTime());
            oldOrder.setCookingFinishTime(deliveryOrder.getCookingFinishTime());
            oldOrder.setIikoCard5Coupon(deliveryOrder.getIikoCard5Coupon());
            oldOrder.setReferrerId(deliveryOrder.getReferrerId());
            oldOrder.setCustomApiData(deliveryOrder.getCustomApiData());
            oldOrder.setCourier(deliveryOrder.getCourier());
            oldOrder.setCourierSelectedManually(deliveryOrder.isCourierSelectedManually());
            deliveryOrdersDao.saveOrUpdateDeliveryOrder(oldOrder);
        }

        // Cancelled orders skip the edited event; the cancel path fires its own cancelled event
        // after its merge.
        if (deliveryOrder.getDeliveryStatus() != DeliveryStatus.CANCELLED) {
            DeliveryOrderEventsService.fireDeliveryEdited(oldOrder, null);
        }
    }

    /**
     * The caller sends two versions of one stored order plus idMappings. The version for the new
     * terminal becomes a fresh order with a new id. The version for the old terminal overwrites
     * the stored record, with its child ids rewritten through the map. Status, terminal and
     * existence checks all run before the license check.
     */
    @UsesDB(write = true, requiresSync = false)
    @Op(dontSendEntityUpdates = true, waitFlush = false)
    public static DeliveryOrderSaveResult moveDeliveryOrderToNewTerminal(@Arg("orderToNewTerminal") @NotNull ByValue<DeliveryOrder> orderToNewTerminal,
                                                                         @Arg("orderToOldTerminal") @NotNull ByValue<DeliveryOrder> orderToOldTerminal,
                                                                         @Arg("idMappings") @NotNull Map<Guid, Guid> idMappings) {
        final DeliveryOrder deliveryOrderToNewTerminal = orderToNewTerminal.value();
        final DeliveryOrder deliveryOrderToOldTerminal = orderToOldTerminal.value();
        // Only NEW or UNCONFIRMED orders may move. The status is checked on the new-terminal
        // version.
        if (deliveryOrderToNewTerminal.getDeliveryStatus() != DeliveryStatus.NEW &&
            deliveryOrderToNewTerminal.getDeliveryStatus() != DeliveryStatus.UNCONFIRMED) {
            throw RestoException.format("Delivery status must be new or unconfirmed");
        }
        // A null terminal on either version counts as no change, so the call is rejected.
        final boolean deliveryTerminalChanged = deliveryOrderToNewTerminal.getDeliveryTerminal() != null
            && deliveryOrderToOldTerminal.getDeliveryTerminal() != null
            && !Objects.equal(deliveryOrderToOldTerminal.getDeliveryTerminal().getId(),
            deliveryOrderToNewTerminal.getDeliveryTerminal().getId());
        if (!deliveryTerminalChanged) {
            throw RestoException.format("Delivery terminal must be changed");
        }
        final DeliveryOrdersDao deliveryOrdersDao = RestoServiceLocator.get(DeliveryOrdersDao.class);
        final DeliveryOrder oldOrder = deliveryOrdersDao.tryGetDeliveryOrderById(deliveryOrderToNewTerminal.getId());
        if (oldOrder == null) {
            throw RestoException.format("Delivery must be saved");
        }
        checkIsCallCenterModuleLicensed();
        if (deliveryOrderToNewTerminal.getCustomer() != null) {
            CustomerService.saveCustomer(deliveryOrderToNewTerminal.getCustomer());
        }
        final DeliveryOrderSaveResult result = new DeliveryOrderSaveResult();
        // Same revision rule as saveDeliveryOrder. On conflict, only the new-terminal version is
        // drafted and nothing is written.
        final String message = checkConflictlessness(oldOrder, deliveryOrderToNewTerminal);
        if (message != null) {
            DeliveryOrdersDraftService.createDeliveryOrderDraft(deliveryOrderToNewTerminal);
            result.setConflict(String.format("%s\n%s", message, getMessage(ChangesSavedInDraft)));
            return result;
        }

        // Flags are computed against the stored copy before any writes, using the new-terminal
        // version, as in saveDeliveryOrder.
        final boolean problemChanged = isProblemFlagChanged(deliveryOrderToNewTerminal, oldOrder);
        final boolean customerOpinionChanged = isCustomerOpinionChanged(deliveryOrderToNewTerminal, oldOrder);
        final boolean orderTypeChanged = isOrderTypeChanged(deliveryOrderToNewTerminal, oldOrder);
        final Collection<DeliveryPaymentItem> deletedExternalPayments = getDeletedExternalPayments(deliveryOrderToNewTerminal, oldOrder);
        // The clone gets back-links to the stored id and the old terminal's group, while the
        // old-terminal version gets forward links to the clone. Each side can then find the other.
        final DeliveryOrder newOrder = deliveryOrderToNewTerminal.cloneWithNewId();
        newOrder.setMovedFromDeliveryId(oldOrder.getId());
        newOrder.setMovedFromTerminalGroupId(oldOrder.getDeliveryTerminal().getGroupId());
        deliveryOrderToOldTerminal.setMovedToDeliveryId(newOrder.getId());
        deliveryOrderToOldTerminal.setMovedToTerminalGroupId(newOrder.getDeliveryTerminal().getGroupId());
        deliveryOrderToOldTerminal.setLastModifyDeliveryNode(null);
        // Сохранение заказа со старым терминалом, оригинальным ID и новой статусной информацией
        deliveryOrderToOldTerminal.setId(deliveryOrderToNewTerminal.getId());
        deliveryOrderToOldTerminal.getItems().stream().forEach(item -> {
            item.setId(idMappings.get(item.getId()));
            item.getModifiers().stream().forEach(m ->
                m.setId(idMappings.get(m.getId())));
        });
        deliveryOrderToOldTerminal.getGuests().stream().forEach(item -> {
            item.setId(idMappings.get(item.getId()));
        });
        deliveryOrderToOldTerminal.getPaymentItems().stream().forEach(item -> {
            item.setId(idMappings.get(item.getId()));
        });
        deliveryOrderToOldTerminal.getDiscounts().stream().forEach(item -> {
            item.setId(idMappings.get(item.getId()));
        });
        deliveryOrderToOldTerminal.getCombos().stream().forEach(item -> {
            item.setId(idMappings.get(item.getId()));
        });
        deliveryOrderToOldTerminal.getOpinionMarks().stream().forEach(item -> {
            item.setId(idMappings.get(item.getId()));
        });
        // The old-terminal version is merged first, under the stored id, and the clone is saved
        // afterward as a separate order.
        deliveryOrdersDao.mergeDeliveryOrder(deliveryOrderToOldTerminal);
        // Сохранение заказа с новым терминалом, новым ID и новой статусной информацией
        newOrder.setOrderId(Guid.next());
        newOrder.setEcsData(null);
        newOrder.setLastModifyDeliveryNode(null);
        deliveryOrdersDao.saveOrUpdateDeliveryOrder(newOrder);

        if (problemChanged) {
            DeliveryOrderEventsService.fireDeliveryProblemChanged(deliveryOrderToNewTerminal, null);
        }
        if (customerOpinionChanged) {
            DeliveryOrderEventsService.fireCustomerOpinionChanged(deliveryOrderToNewTerminal, null);
        }
        if (orderTypeChanged) {
            DeliveryOrderEventsService.fireDeliveryOrderTypeChanged(deliveryOrderToNewTerminal);
        }
        deletedExternalPayments.forEach(deliveryPaymentItem ->
            DeliveryOrderEventsService.fireDeliveryDeletedExternalPayment(deliveryOrderToNewTerminal, deliveryPaymentItem));

        // The moved event names the clone and the terminals of both versions. The change events
        // above refer to the incoming new-terminal version.
        DeliveryOrderEventsService.fireDeliveryMoved(
            newOrder, deliveryOrderToOldTerminal.getDeliveryTerminal(), newOrder.getDeliveryTerminal());
        LOG.info(String.format(
            "Move delivery with id %s, number %s from terminal with id %s" +
            " to new terminal with id %s. New delivery with id %s.",
            deliveryOrderToOldTerminal.getId(),
            deliveryOrderToOldTerminal.getDeliveryNumber(),
            deliveryOrderToOldTerminal.getDeliveryTerminal().getId(),
            newOrder.getDeliveryTerminal().getId(),
            newOrder.getId())
        );
        return result;
    }

    /**
     * Returns null when there is no conflict. Only a stored revision strictly greater than the
     * incoming one yields the localized message.
     */
    @Nullable
    private static String checkConflictlessness(@NotNull DeliveryOrder oldOrder, @NotNull DeliveryOrder newOrder) {
        if (oldOrder.getRevision() > newOrder.getRevision()) {
            return getMessage(DataDeliveryDate);
        }
        return null;
    }

    /**
     * Loads by id, sets the operator and saves, with no revision or conflict check. It then reads
     * the order again by id and returns that freshly read copy rather than the modified instance.
     */
    @UsesDB(requiresSync = false, write = true)
    @Op(dontSendEntityUpdates = true, waitFlush = false)
    @NotNull
    public static DeliveryOrder assignOperator(
        @Arg("deliveryOperator") @NotNull User deliveryOperator,
        @Arg("deliveryId") @NotNull Guid deliveryId) {
        checkIsCallCenterModuleLicensed();
        final DeliveryOrdersDao deliveryDao = RestoServiceLocator.get(DeliveryOrdersDao.class);
        final DeliveryOrder deliveryOrder = deliveryDao.getDeliveryOrderById(deliveryId);
        deliveryOrder.setDeliveryOperator(deliveryOperator);
        deliveryDao.saveOrUpdateDeliveryOrder(deliveryOrder);

        final DeliveryOrder deliveryOrderById = deliveryDao.getDeliveryOrderById(deliveryId);
        return deliveryOrderById;
    }

    /**
     * Same shape as loadDeliveryOrder, but filled with every order the DAO finds for the phone.
     * The second DAO argument is passed as null.
     */
    @UsesDB(requiresSync = false)
    @Op(dontSendEntityUpdates = true)
    @NotNull
    public static DeliveryOrdersBrdDataLoadingResponse loadDeliveryOrdersByPhone(
        @Arg("request") @NotNull DeliveryOrdersBrdDataLoadingRequest request,
        @Arg("phone") @NotNull String phone
    ) {
        checkIsCallCenterModuleLicensed();
        final DeliveryOrdersBrdDataLoadingResponse deliveryOrdersBrdDataLoadingResponse = getAllDeliveryOrdersBrdData(request);
        final DeliveryOrdersLoadingResponse deliveryOrdersLoadingResponse = new DeliveryOrdersLoadingResponse();
        deliveryOrdersBrdDataLoadingResponse.setDeliveryOrdersLoadingResponse(deliveryOrdersLoadingResponse);

        final DeliveryOrdersDao deliveryDao = RestoServiceLocator.get(DeliveryOrdersDao.class);
        final Collection<DeliveryOrder> deliveryOrders = deliveryDao.loadDeliveryOrdersByPhone(phone, null);
        deliveryOrdersLoadingResponse.getDeliveryOrders().addAll(deliveryOrders);
        return deliveryOrdersBrdDataLoadingResponse;
    }

    /**
     * Delegates straight to the DAO after the license check.
     */
    @UsesDB(requiresSync = false)
    @Op(dontSendEntityUpdates = true)
    @NotNull
    public static Collection<DeliveryOrder> loadSplitDeliveryOrders(
        @Arg("deliveryOrder") @NotNull DeliveryOrder deliveryOrder
    ) {
        checkIsCallCenterModuleLicensed();
        final DeliveryOrdersDao deliveryDao = RestoServiceLocator.get(DeliveryOrdersDao.class);
        return deliveryDao.loadSplitOrders(deliveryOrder);
    }

    /**
     * Flags and saves the orders one by one. The license check happens inside each save, so an
     * unlicensed call throws on the first order after its flags were already set. An empty
     * collection does nothing.
     */
    @UsesDB(write = true, requiresSync = false)
    @Op(dontSendEntityUpdates = true, waitFlush = false)
    public static void forceCloseDeliveries(
        @Arg("deliveryOrders") @NotNull Collection<DeliveryOrder> deliveryOrders
    ) {
        // Read once, so every order in the batch gets the same close time.
        final Date closeDate = getOpDate();
        deliveryOrders.forEach(d -> {
            d.setForceClosed(true);
            d.setForceCloseTime(closeDate);
            // Each order goes through the full save with its conflict check; an order in conflict
            // is kept only as a draft and raises no emergency close event.
            final DeliveryOrderSaveResult saveResult = saveDeliveryOrder(d);
            if (!saveResult.isInConflict()) {
                DeliveryOrderEventsService.fireDeliveryEmergencyClosed(d);
            }
        });
    }

    /**
     * An instance method, unlike the others, and it makes no license check. It returns the DAO's
     * per-terminal counts for the date range unchanged.
     */
    @Op(dontSendEntityUpdates = true, waitFlush = false)
    @UsesDB(requiresSync = false)
    @NotNull
    public Map<DeliveryTerminal, Integer> getActiveDeliveriesCountByTerminals(
        @Arg("terminals") @NotNull Collection<DeliveryTerminal> terminals,
        @Arg("dateFrom") @NotNull Date dateFrom,
        @Arg("dateTo") @NotNull Date dateTo
    ) {
        final DeliveryOrdersDao deliveryDao = RestoServiceLocator.get(DeliveryOrdersDao.class);
        return deliveryDao.getActiveDeliveriesCountByTerminals(terminals, dateFrom, dateTo);
    }
}
