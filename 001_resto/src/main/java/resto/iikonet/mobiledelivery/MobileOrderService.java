/*
 * Handles logins and periodic syncs from the courier mobile app. Both entry points load the
 * courier's deliveries and must get a license slot before doing anything else. A sync then
 * geocodes deliveries that lack coordinates, applies the phone's changes (directly or through a
 * status merge), stores reported courier locations, and returns the courier's deliveries split
 * into full and partial descriptions. License slots held by couriers are tracked in a shared
 * in-memory map. Every method that touches that map is synchronized on the service instance.
 */
package resto.iikonet.mobiledelivery;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.ParseException;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.joda.time.DateTime;

import resto.Version;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.hibernate.HibernateSession;
import resto.delivery.dao.DeliveryOrdersDao;
import resto.delivery.order.DeliveryCourierLocation;
import resto.delivery.order.DeliveryOrder;
import resto.delivery.services.DeliveryOrderEventsService;
import resto.front.User;
import resto.front.address.City;
import resto.front.address.DeliveryAddress;
import resto.front.address.Street;
import resto.front.delivery.DeliveryProblem;
import resto.front.delivery.DeliveryStatus;
import resto.front.delivery.geocode.DeliveryGeocodeResponse;
import resto.front.delivery.geocode.DeliveryOrderGeocodeService;
import resto.frontDelivery.converters.DeliveryOrderConverter;
import resto.frontDelivery.dto.order.DeliveryStatusDto;
import resto.iikonet.mobiledelivery.dto.CourierDto;
import resto.iikonet.mobiledelivery.dto.ErrorStatus;
import resto.iikonet.mobiledelivery.dto.LocationDto;
import resto.iikonet.mobiledelivery.dto.MobileDeliveryOrder;
import resto.iikonet.mobiledelivery.dto.MobileLoginRequestDto;
import resto.iikonet.mobiledelivery.dto.MobileLoginResultDto;
import resto.iikonet.mobiledelivery.dto.SendUpdateDto;
import resto.iikonet.mobiledelivery.dto.SyncResultDto;
import resto.iikonet.mobiledelivery.dto.UpdateDeliveryOrderDto;
import resto.iikonet.orders.DeliveryOrderDisplayStatus;
import resto.licensing.GetConnectionResult;
import resto.licensing.LicenseService;
import resto.licensing.ModuleId;
import resto.licensing.RestrictionId;
import resto.utils.DateUtils;
import resto.utils.log4j.RestoLogger;

public class MobileOrderService {
    private static final RestoLogger LOG = RestoLogger.getLogger();
    @NotNull
    private final EntityManager entityManager;
    @NotNull
    private final DeliveryOrdersDao deliveryOrdersDao;

    /**
     * Couriers currently holding a license connection, with the connection id and when they were
     * last seen. It is a plain HashMap, so it is read and changed only from synchronized methods.
     * It lives only in memory.
     */
    private Map<User, MobileOrderService.LicenseInfo> courierToLicenseMap;

    public MobileOrderService(@NotNull EntityManager entityManager, @NotNull DeliveryOrdersDao deliveryOrdersDao) {
        this.courierToLicenseMap = new HashMap<>();
        this.entityManager = entityManager;
        this.deliveryOrdersDao = deliveryOrdersDao;
    }

    /**
     * The module check runs before the PIN lookup, so a missing license is reported even for an
     * unknown PIN. Users are scanned linearly, and the first one whose trimmed PIN equals the
     * trimmed request PIN wins. For example, a stored PIN of " 1234" matches a request of "1234 ".
     */
    public MobileLoginResultDto processLogin(MobileLoginRequestDto loginRequest) {
        Collection<User> users = entityManager.getAll(User.class);
        MobileLoginResultDto loginResult = new MobileLoginResultDto();
        loginResult.setServerVersion(Version.getCurrentVersion().getLongDescription());

        ModuleId moduleId = getActualModuleId();

        boolean modulePresent = LicenseService.isModulePresent(moduleId.getValue());

        if (!modulePresent) {
            loginResult.setError(ErrorStatus.NO_IIKO_DELIVERYMAN_LICENSE);
            return loginResult;
        }

        for (User user : users) {
            // Deleted users and users without a PIN are skipped. A null request PIN matches nobody
            // and ends in DELIVERY_COURIER_WITH_PIN_NOT_FOUND.
            if (!user.isDeleted() && user.getPin() != null && loginRequest.getPinCode() != null
                    && user.getPin().trim().equals(loginRequest.getPinCode().trim())) {
                // найден курьер-пользователь
                List<DeliveryOrder> serverOrders = getDeliveriesByCourier(user);

                if (checkLicenseLimitations(user, serverOrders, moduleId)) {   // курьер может войти?
                    loginResult.setCourier(new CourierDto(user.getId().toUUID(), user.getName()));
                    loginResult.setError(ErrorStatus.NO_ERROR);
                    // Cash register use is allowed only when the fiscal variant of the module was
                    // chosen.
                    loginResult.setCashRegisterAllowed(moduleId == ModuleId.DELIVERY_MOBILE_FISCAL);
                } else {
                    loginResult.setError(ErrorStatus.NOT_ENOUGH_LICENSE_SLOTS);
                }
                // The method returns after the first PIN match, whether or not a license was
                // granted. A later user with the same PIN is never tried.
                return loginResult;
            }
        }
        // не найден курьер-пользователь
        loginResult.setError(ErrorStatus.DELIVERY_COURIER_WITH_PIN_NOT_FOUND);
        return loginResult;
    }

    /**
     * Prefers the fiscal module when it is licensed and otherwise falls back to the plain mobile
     * module. The result is not checked for presence here; processLogin checks it separately.
     */
    private synchronized ModuleId getActualModuleId(){
        return LicenseService.isModulePresent(ModuleId.DELIVERY_MOBILE_FISCAL.getValue())
                ? ModuleId.DELIVERY_MOBILE_FISCAL
                : ModuleId.DELIVERY_MOBILE;
    }

    /*
     * Проверка лицензии
     */
    private synchronized boolean tryGetLicense(User user, Collection<DeliveryOrder> serverOrders, ModuleId moduleId) {
        // Проверяем активные заказы
        List<DeliveryOrder> activeOrders = Lists.newArrayList();
        // Only CANCELLED orders are dropped, so delivered and on-way orders both count as active.
        // A courier with orders [DELIVERED, CANCELLED] still has one active order.
        activeOrders.addAll(serverOrders
                .stream()
                .filter(order -> order.getDeliveryStatus() != DeliveryStatus.CANCELLED)
                .collect(Collectors.toList()));

        // This flag decides both how purgeOldLicenses treats every held license and whether the
        // free path below can be taken.
        boolean existActiveOrders = !activeOrders.isEmpty();

        // удаляем курьеров, без доставок, для кого уже истек период
        purgeOldLicenses(existActiveOrders);

        // Если нет активных
        if (!existActiveOrders) {
            // разрешено подключение заглушки?
            int slots = LicenseService.getRestrictionState(moduleId.getValue(), RestrictionId.MAX_CONNECTIONS);
            // With no active orders and a positive MAX_CONNECTIONS restriction, the courier is let
            // in without taking a connection and without a map entry. The next call for this
            // courier therefore runs through tryGetLicense again.
            if (slots > 0) {
                return true;
            }
        }

        //получим лицонзию
        GetConnectionResult connectionResult = LicenseService.getConnection(moduleId.getValue());
        // Only a successful connection is remembered. Later calls then find the courier in the map
        // and skip this method through refreshLicense.
        if (connectionResult.isSuccess()) {
            MobileOrderService.LicenseInfo info = new MobileOrderService.LicenseInfo();
            info.lastActiveDate = new Date();
            info.licenseId = connectionResult.getConnectionId();
            courierToLicenseMap.put(user, info);
            return true;
        }

        // No connection was available, which callers report as NOT_ENOUGH_LICENSE_SLOTS.
        return false;
    }

    /**
     * The flag comes from the courier currently asking for a license and is applied to every entry
     * in the map. When it is false, every held connection is released and removed. When it is
     * true, only entries idle for more than ten minutes are released. The iterator's remove is
     * used so the map can shrink during the loop.
     */
    private synchronized void purgeOldLicenses(boolean existActiveOrders) {
        Iterator<Map.Entry<User, MobileOrderService.LicenseInfo>> iterator = courierToLicenseMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<User, MobileOrderService.LicenseInfo> entry = iterator.next();
            MobileOrderService.LicenseInfo info = entry.getValue();
            if (existActiveOrders) {    // если еще есть активные доставки,то будем их ждать 10 минут
                // Suppose a courier was last active at 12:00 and the check runs at 12:11. The
                // cutoff is 12:01, and 12:00 is before it, so that connection is released.
                if (info.lastActiveDate.before(new DateTime().minusMinutes(10).toDate())) {
                    LicenseService.releaseConnections(Collections.singleton(info.licenseId));
                    iterator.remove();
                }
            } else {// если активных нет, то отпускаем лицензию
                LicenseService.releaseConnections(Collections.singleton(info.licenseId));
                iterator.remove();
            }
        }
    }

    /*
        true - разрешено подключение курьеру, false - реестр лицензий не позволяет
     */
    private synchronized boolean checkLicenseLimitations(User user, Collection<DeliveryOrder> serverOrders, ModuleId moduleId) {
        // A courier already in the map is always admitted and only gets its timestamp renewed. The
        // order checks in tryGetLicense apply only to couriers without a held connection.
        if (refreshLicense(user)) return true;
        return tryGetLicense(user, serverOrders, moduleId);
    }

    /**
     * Renewing lastActiveDate keeps the entry from being purged by the ten-minute rule while the
     * courier keeps syncing.
     */
    private synchronized boolean refreshLicense(User user) {
        MobileOrderService.LicenseInfo licenseInfo = this.courierToLicenseMap.get(user);
        if (licenseInfo != null) {
            licenseInfo.lastActiveDate = new Date();
            return true;
        }
        return false;
    }

    /**
     * The license check comes before any write, so a rejected sync changes nothing in the
     * database. The same DeliveryOrder instances are passed to updateOrders and to the conversion,
     * so the response already reflects changes applied or merged in this sync.
     */
    public SyncResultDto syncMobileAndServer(SendUpdateDto updateReq, @NotNull String sourceKey) {
        User courier = entityManager.getStrict(User.class, Guid.parseUUID(updateReq.getCourierId()));

        List<DeliveryOrder> serverOrders = getDeliveriesByCourier(courier);

        if (!checkLicenseLimitations(courier, serverOrders, getActualModuleId())) {
            SyncResultDto result = new SyncResultDto();
            result.setError(ErrorStatus.NOT_ENOUGH_LICENSE_SLOTS);
            return result;
        }

        //есть лицензия, продолжаем
        for (DeliveryOrder serverOrder : serverOrders) {
            // Geocoding failures are logged inside tryFixEmptyCoordinates and never stop the sync.
            tryFixEmptyCoordinates(serverOrder, sourceKey);
        }

        // The returned ids are the deliveries the phone must treat as conflicted. This covers both
        // merge conflicts and any update that threw.
        List<UUID> conflictedDeliveries = updateOrders(updateReq.getChangedDeliveries(), serverOrders, sourceKey);
        saveCourierLocations(updateReq.getLocations(), courier);
        List<MobileDeliveryOrder> orders = convertDeliveryOrders(serverOrders);

        List<MobileDeliveryOrder> fullDescOrders = Lists.newArrayList();//неизвестные телефону доставки или отмененные
        List<UpdateDeliveryOrderDto> partiallyDescOrders = Lists.newArrayList();//известные телефону доставки
        // A cancelled delivery is always sent in full, even when the phone already knows it. Any
        // delivery the phone does not list as known is also sent in full.
        for (MobileDeliveryOrder order : orders) {
            // если знаем эту доставку
            if (updateReq.getKnownDeliveries().contains(order.getDeliveryId())
                    // и она не отменена
                    && order.getDeliveryStatus() != DeliveryStatusDto.CANCELLED) {
                // - то будем возвращать только такие данные,
                // которые физически влияют на работу мобильного приложения
                partiallyDescOrders.add(convertToPartiallyDto(order));
            } else {
                // иначе - возвращаем вообще все данные
                fullDescOrders.add(order);
            }
        }
        SyncResultDto result = new SyncResultDto();
        result.setFullDescOrders(fullDescOrders);
        result.setPartiallyDescOrders(partiallyDescOrders);
        result.setConflicts(conflictedDeliveries);
        result.setError(ErrorStatus.NO_ERROR);
        return result;
    }

    /**
     * Copies only the five fields the phone needs to refresh a delivery it already holds.
     */
    private static UpdateDeliveryOrderDto convertToPartiallyDto(MobileDeliveryOrder order) {
        UpdateDeliveryOrderDto result = new UpdateDeliveryOrderDto();
        result.setDeliveryId(order.getDeliveryId());
        result.setDeliveryStatus(order.getDeliveryStatus());
        result.setProblem(order.getProblem());
        result.setRevision(order.getRevision());
        result.setIndexInCourierRoute(order.getIndexInCourierRoute());
        return result;
    }

    /**
     * Keys are the orders' ids converted to UUID so they can be matched against
     * update.getDeliveryId(). If ids repeat, the later order replaces the earlier one.
     */
    private static Map<UUID, DeliveryOrder> prepareIdToOrderMap(Iterable<DeliveryOrder> serverOrders) {
        Map<UUID, DeliveryOrder> orderIdToOrders = Maps.newHashMap();
        for (DeliveryOrder serverOrder : serverOrders) {
            orderIdToOrders.put(serverOrder.getId().toUUID(), serverOrder);
        }
        return orderIdToOrders;
    }

    /**
     * Only orders whose display status is one of the five listed ones reach the phone. Orders in
     * any other display status are left out of both response lists.
     */
    private static List<MobileDeliveryOrder> convertDeliveryOrders(Iterable<DeliveryOrder> serverOrders) {
        List<MobileDeliveryOrder> requestResult = Lists.newArrayList();
        for (DeliveryOrder serverOrder : serverOrders) {
            DeliveryOrderDisplayStatus displayStatus =
                    DeliveryOrderDisplayStatus.getDeliveryOrderDisplayStatus(serverOrder);
            if (displayStatus == DeliveryOrderDisplayStatus.CANCELED ||
                    displayStatus == DeliveryOrderDisplayStatus.COOKING_COMPLETED ||
                    displayStatus == DeliveryOrderDisplayStatus.COOKING_STARTED ||
                    displayStatus == DeliveryOrderDisplayStatus.DELIVERED ||
                    displayStatus == DeliveryOrderDisplayStatus.ON_WAY) {
                requestResult.add(MobileOrderConvert.convert(serverOrder));
            }
        }
        return requestResult;
    }

    /**
     * The three true flags are passed to the DAO as they stand. The query runs inside
     * HibernateSession.exec.
     */
    private List<DeliveryOrder> getDeliveriesByCourier(User courier) {
        return HibernateSession.exec(() -> deliveryOrdersDao.getDeliveriesByCourier(
                courier,
                true,
                true,
                true));
    }

    /**
     * All locations are saved in one execAndUpdateRevision call. A location whose date does not
     * parse with DATETIME_FORMAT_WITH_SECONDS is logged and skipped, and the others are still
     * saved.
     */
    private static void saveCourierLocations(Collection<LocationDto> locationDtos, User courier) {
        if (locationDtos == null || locationDtos.isEmpty())
            return;

        HibernateSession.execAndUpdateRevision(() -> {
            for (LocationDto locationDto : locationDtos) {
                try {
                    DeliveryCourierLocation location = new DeliveryCourierLocation(
                            courier,
                            locationDto.getLatitude(),
                            locationDto.getLongitude(),
                            locationDto.getAccuracy(),
                            DateUtils.DATETIME_FORMAT_WITH_SECONDS.parse(locationDto.getDate())
                    );
                    HibernateSession.get().saveOrUpdate(location);
                } catch (ParseException e) {
                    LOG.error.format(e, "Failed to save location of %s", courier.getName());
                }
            }
        });
    }

    /**
     * Updates for ids not among the courier's server orders are ignored without being reported.
     * Every exception is caught per update and turns that delivery into a conflict. For example,
     * an unparsable delivery date on one update marks only that id, and the remaining updates are
     * still processed in the same session.
     */
    private List<UUID> updateOrders(
            Collection<UpdateDeliveryOrderDto> updates
            , Iterable<DeliveryOrder> serverOrders
            , @NotNull String sourceKey) {

        if (updates == null || updates.isEmpty())
            return Collections.emptyList();

        Map<UUID, DeliveryOrder> orderIdToOrders = prepareIdToOrderMap(serverOrders);

        return HibernateSession.execAndUpdateRevision(() -> {
            List<UUID> conflictedDeliveries = Lists.newArrayList();
            for (UpdateDeliveryOrderDto update : updates) {
                try {
                    DeliveryOrder order = orderIdToOrders.get(update.getDeliveryId());
                    if (order != null) {
                        // Direct apply happens only when the server order is ON_WAY or DELIVERED
                        // and its revision matches the one the phone last saw. Everything else
                        // goes through the merge.
                        if (canOrderBeUpdated(update, order)) {
                            updateDeliveryOrder(update, order, sourceKey);
                            saveDelivery(order, sourceKey);                                         //доставку в базу
                        } else {
                            //есть изменения на сервере после последнего обмена и доставка была изменена в мобилке
                            boolean hasConflict = tryMergeDelivery(update, order);
                            if (hasConflict) {
                                conflictedDeliveries.add(update.getDeliveryId());                   //фиксируем конфликт
                            } else {
                                saveDelivery(order, sourceKey);                                     //без конфликта сохраняем в базу
                            }
                        }
                    }
                } catch (Exception e) {
                    LOG.error.format(e, "Failed to update DeliveryOrder");
                    conflictedDeliveries.add(update.getDeliveryId());
                }
            }

            return conflictedDeliveries;
        });
    }

    /**
     * Must run inside a HibernateSession, because it uses HibernateSession.get(). The last-modify
     * node is cleared before the update, and the edit event is fired afterwards with the caller's
     * source key.
     */
    private static void saveDelivery(DeliveryOrder deliveryOrder, @NotNull String sourceKey) {
        deliveryOrder.setLastModifyDeliveryNode(null);                                   // сбрасываем узел последнего изменения
        HibernateSession.get().update(deliveryOrder);
        DeliveryOrderEventsService.fireDeliveryEdited(deliveryOrder, sourceKey);
    }

    /**
     * Branches are tried in order, and true means conflict. Server ON_WAY with mobile DELIVERED
     * takes the mobile delivery date. Server DELIVERED with mobile ON_WAY reverts the order to
     * ON_WAY. Mobile DELIVERED or ON_WAY against any other server status is a conflict, as is the
     * same status with a different problem. In the non-conflict branches that do not change
     * status, the mobile problem is not applied, yet the caller still saves the order.
     */
    private boolean tryMergeDelivery(UpdateDeliveryOrderDto update, DeliveryOrder order) throws ParseException {
        if (order.getDeliveryStatus() == DeliveryStatus.ON_WAY &&                               //если на сервере заказ в пути,
                update.getDeliveryStatus() == DeliveryStatusDto.DELIVERED) {                    //а на мобиле этот заказ выполнился,
            updateDeliveryStatusToDelivered(update, order);                                     //в базе статус ставится "Выполнен" с датой из мобилки
            return false;                                                                       //возвращаем false-нет конфликта, чтобы сохранить такой заказ
        } else if (order.getDeliveryStatus() == DeliveryStatus.DELIVERED &&                     //если на сервере заказ выполнен,
                update.getDeliveryStatus() == DeliveryStatusDto.ON_WAY) {                       //а на мобиле этот заказ не выполнился
            updateDeliveryStatusToOnWay(order);                                  //в базе статус ставится "В пути"
            return false;                                                                       //возвращаем false-нет конфликта, чтобы сохранить такой заказ в базе
        } else if (order.getDeliveryStatus() != DeliveryStatus.ON_WAY &&                        //если для заказа на сервере статус не "в пути",
                order.getDeliveryStatus() != DeliveryStatus.DELIVERED &&
                update.getDeliveryStatus() == DeliveryStatusDto.DELIVERED) {                    //а на мобиле этот заказ выполнился,
            LOG.info(String.format("Conflict merge: Delivery id %s, number %s: mobile is Delivered, server is not On Way. Conflict", order.getId(), order.getDeliveryNumber()));
            return true;                                                                        //- конфликт
        } else if (order.getDeliveryStatus() != DeliveryStatus.DELIVERED &&                     //если для заказа на сервере статус не "Выполнен",
                order.getDeliveryStatus() != DeliveryStatus.ON_WAY &&
                update.getDeliveryStatus() == DeliveryStatusDto.ON_WAY) {                       //а на мобиле этот заказ все еще выполняется,
            LOG.info(String.format("Conflict merge: Delivery id %s, number %s: mobile is On Way, server is not Delivered. Conflict", order.getId(), order.getDeliveryNumber()));
            return true;                                                                        //- конфликт
        } else if (haveSameStatus(update, order) &&
                !haveSameProblem(update, order)) {                                              //если статусы схожие, но проблемы разные,
            LOG.info(String.format("Conflict merge: Delivery id %s, number %s: mobile and server have same Delivery status but diff problem. Conflict", order.getId(), order.getDeliveryNumber()));
            return true;                                                                        //- конфликт
        } else if (haveSameStatus(update, order) &&
                haveSameProblem(update, order)) {                                               //если проблемы и статусы схожие,
            LOG.info(String.format("Conflict merge: Delivery id %s, number %s: mobile and server have same Delivery and problem. No conflict", order.getId(), order.getDeliveryNumber()));
        }                                                                                       //на прошлых этапах не определили конфликт
        return false;                                                                           //возвращаем false-нет конфликта
    }

    /**
     * Both the has-problem flag and the text must match. The text is compared with equals on the
     * server side, so a null server text throws, and updateOrders then records the delivery as a
     * conflict.
     */
    private static boolean haveSameProblem(UpdateDeliveryOrderDto update, DeliveryOrder serverOrder) {
        return serverOrder.getProblem().hasProblem() == update.getProblem().hasProblem() &&                      //если есть проблема как в мобилке, так и в базе
                serverOrder.getProblem().getProblem().equals(update.getProblem().getProblem());                 //и описание проблемы в мобилке и базе одно и тоже
    }

    /**
     * Converts the mobile status to the server enum before comparing. This is the same conversion
     * updateDeliveryOrder uses.
     */
    private boolean haveSameStatus(UpdateDeliveryOrderDto update, DeliveryOrder serverOrder) {
        return serverOrder.getDeliveryStatus() == DeliveryOrderConverter.createDeliveryStatus(update.getDeliveryStatus());
    }

    /**
     * Clears the actual time before switching to ON_WAY, because an unfinished delivery cannot
     * have a completion time.
     */
    private static void updateDeliveryStatusToOnWay(DeliveryOrder deliveryOrder) throws ParseException {
        deliveryOrder.setActualTime(null);              // дата и время при незавершенном заказе быть не могут
        deliveryOrder.setDeliveryStatus(DeliveryStatus.ON_WAY);
        LOG.info(String.format("Conflict merge: Courier updated Delivery Status to ONWAY with id %s, number %s."
                , deliveryOrder.getId(), deliveryOrder.getDeliveryNumber()));
    }

    /**
     * The completion time comes from the phone. If it fails to parse, the ParseException
     * propagates before the status changes, and the delivery is counted as conflicted.
     */
    private static void updateDeliveryStatusToDelivered(UpdateDeliveryOrderDto update, DeliveryOrder deliveryOrder) throws ParseException {
        deliveryOrder.setActualTime(DateUtils.DATETIME_FORMAT_WITH_SECONDS.parse(update.getDeliveryDate()));        // дата и время завершения стоят из удаленной версии
        deliveryOrder.setDeliveryStatus(DeliveryStatus.DELIVERED);
        LOG.info(String.format("Conflict merge: Courier updated Delivery Status to DELIVERED with id %s, number %s."
                , deliveryOrder.getId(), deliveryOrder.getDeliveryNumber()));
    }

    /**
     * The problem is always replaced with the phone's version. The problem event fires only when
     * the has-problem flag flips, not when only the text changes. The status is touched only if it
     * differs: DELIVERED takes the phone's date, ON_WAY clears the time, and any other status
     * keeps the existing actual time.
     */
    private static void updateDeliveryOrder(UpdateDeliveryOrderDto update, DeliveryOrder deliveryOrder, @NotNull String sourceKey) throws ParseException {
        boolean problemChanged = update.getProblem().hasProblem() != deliveryOrder.getProblem().hasProblem();
        deliveryOrder.setProblem(new DeliveryProblem(update.getProblem().getProblem(), update.getProblem().hasProblem()));
        if (problemChanged) {
            DeliveryOrderEventsService.fireDeliveryProblemChanged(deliveryOrder, sourceKey);
        }
        DeliveryStatus ds = DeliveryOrderConverter.createDeliveryStatus(update.getDeliveryStatus());
        if (ds != deliveryOrder.getDeliveryStatus()) {
            if (ds == DeliveryStatus.DELIVERED) {
                deliveryOrder.setActualTime(DateUtils.DATETIME_FORMAT_WITH_SECONDS.parse(update.getDeliveryDate()));
            } else if (ds == DeliveryStatus.ON_WAY) {
                deliveryOrder.setActualTime(null);
            }
            deliveryOrder.setDeliveryStatus(ds);
        }
        LOG.info(String.format("Courier updated delivery with id %s, number %s.",
                deliveryOrder.getId(), deliveryOrder.getDeliveryNumber()));
    }

    /**
     * Suppose the server order is ON_WAY with revision 5. An update carrying revision 5 is applied
     * directly, while one carrying revision 4 goes to tryMergeDelivery.
     */
    private static boolean canOrderBeUpdated(UpdateDeliveryOrderDto update, DeliveryOrder serverOrder) {
        return (serverOrder.getDeliveryStatus() == DeliveryStatus.ON_WAY
                || serverOrder.getDeliveryStatus() == DeliveryStatus.DELIVERED)
                // ревизия не поменялась
                && serverOrder.getRevision() == update.getRevision();
    }

    /**
     * Works only when latitude or longitude is missing and the address, street and city are all
     * present; otherwise it returns quietly. The built address string is geocoded, and a valid
     * response is saved in its own revision-updating session. Any exception is logged as a
     * warning, so one bad address does not block the sync.
     */
    private static void tryFixEmptyCoordinates(DeliveryOrder order, String sourceKey) {
        if (order.getLatitude() != null && order.getLongitude() != null)
            return;
        try {
            // координаты пустые - пробуем получить их геокодированием адреса
            DeliveryAddress address = order.getAddress();
            if (address == null)
                return;
            Street street = address.getStreet();
            if (street == null)
                return;
            City city = street.getCity();
            if (city == null)
                return;
            String deliveryAddress =
                    DeliveryOrderGeocodeService.getAddressForGeocoding(
                            city.getName(),
                            street.getName(),
                            address.getHouse(),
                            address.getBuilding(),
                            address.getIndex()
                    );
            DeliveryGeocodeResponse geocodeResponse = DeliveryOrderGeocodeService.findDeliveryZones(
                    deliveryAddress,
                    null,
                    order.getId(),
                    order.getOrderId()
            );
            if (geocodeResponse.isValid()) {
                order.setLatitude(geocodeResponse.getLatitude().doubleValue());
                order.setLongitude(geocodeResponse.getLongitude().doubleValue());
                // The save runs in a separate execAndUpdateRevision call, because this method is
                // called outside the session that updateOrders opens.
                HibernateSession.execAndUpdateRevision(() -> saveDelivery(order, sourceKey));
            }
        } catch (Exception e) {
            LOG.warn.format(e, "Can't fix empty coordinates for delivery with id=%s", order.getId());
        }
    }

    /**
     * A held license connection, kept for release, and the time of the courier's last login or
     * sync, used for the ten-minute rule.
     */
    private static class LicenseInfo {
        private Guid licenseId;
        private Date lastActiveDate;
    }
}
