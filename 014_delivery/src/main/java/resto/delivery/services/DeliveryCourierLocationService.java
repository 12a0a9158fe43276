/*
 * Serves courier GPS tracks over RPC in two forms: one courier's points for a calendar day, and
 * recent tracks for all employees. The all-employee list is cached in a static field and refreshed
 * by at most one background thread at a time. In test mode the refresh first fabricates points for
 * couriers switched into demo mode. It interpolates in straight lines between consecutive delivery
 * addresses and marks orders delivered once their due time passes. The demo courier set, the
 * cache, the first-run flag and the in-progress flag are static state shared by RPC calls and the
 * refresh thread.
 */
package resto.delivery.services;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;

import resto.RestoProperties;
import resto.caller.Arg;
import resto.caller.IgnoreUsageCheck;
import resto.caller.Op;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.hibernate.HibernateSession;
import resto.db.hibernate.TypedCriteria;
import resto.delivery.dao.DeliveryCourierLocationDao;
import resto.delivery.dao.DeliveryOrdersDao;
import resto.delivery.order.AbstractDeliveryOrder;
import resto.delivery.order.DeliveryCourierLocation;
import resto.delivery.order.DeliveryOrder;
import resto.delivery.services.data.DeliveryCourierLocationsPackage;
import resto.delivery.services.demo.DeliveryCourierDemoInfo;
import resto.front.User;
import resto.front.address.City;
import resto.front.address.dao.CityDao;
import resto.front.delivery.DeliveryStatus;
import resto.front.delivery.geocode.DeliveryOrderGeocodeService;
import resto.front.delivery.geocode.DeliveryZonePoint;
import resto.rpc.RefuseWhileStarting;
import resto.rpc.RemoteService;
import resto.rpc.UsesDB;
import resto.utils.DateUtils;

@RemoteService(name = "deliveryCourierLocations")
@RefuseWhileStarting
public class DeliveryCourierLocationService {

    /**
     * 300000 ms. This is the time window within which filterOccasionallyBadGpsSignal drops a
     * low-accuracy point.
     */
    public static final int FIVE_MINUTES = 60000 * 5;
    /**
     * Orders sent more than this many hours ago are left out of a courier's online package and out
     * of its start time.
     */
    public static final int MAXIMUM_HISTORICAL_HOURS = 12;
    /**
     * Lets processDemoMode run one extra generation pass, followed by a flush, on its first call
     * only.
     */
    private static volatile boolean firstRun = true;

    // На сколько минут назад отступать, если нет заказов с временем отправки.
    private static final int DEFAULT_START_TIME_MINUTES = 30;

    //точность
    private static final int BAD_ACCURACY = 150;

    /**
     * Stays null until the first loadAllOnlineCourierLocations call fills it synchronously. After
     * that, each background refresh replaces the whole list.
     */
    private static List<DeliveryCourierLocationsPackage> cachedOnlineCourierLocations = null;
    /**
     * Couriers toggled into demo mode through saveCouriersDemoInfo. Only these couriers get
     * interpolated points and auto-delivered orders.
     */
    private static final Set<User> COURIERS_DEMO_MODE = new HashSet<>();

    /**
     * Widens the given date to the whole day. For example, 14:35 becomes 00:00:00 through
     * 23:59:59, because the end is the next midnight minus one second. The method then selects
     * that courier's stored points within the range.
     */
    @Op(dontSendEntityUpdates = true)
    @UsesDB(requiresSync = false)
    @IgnoreUsageCheck("")
    @NotNull
    public static List<DeliveryCourierLocation> loadCourierLocationsDaily(@Arg("courier") User courier,
                                                                          @Arg("date") Date date) {

        // Нормализуем дату по полуночи, чтобы ничего не пропустить.
        DateTime startDay = new DateTime(date).withTimeAtStartOfDay();

        List<DeliveryCourierLocation> list = TypedCriteria.forClass(DeliveryCourierLocation.class)
                .add(DeliveryCourierLocation.DATE.satisfies(
                        DateUtils.getBizDaysCriteria(
                                startDay.toDate(), //с начала дня
                                startDay.plusDays(1)
                                        .withTimeAtStartOfDay()//до начала следующего дня
                                        .minusSeconds(1)
                                        .toDate())))
                .add(DeliveryCourierLocation.COURIER.isEqualTo(courier))
                .list();

        return list;
    }

    @Op(dontSendEntityUpdates = true)
    @NotNull
    public synchronized static DeliveryCourierDemoInfo getCouriersDemoInfo() {
        DeliveryCourierDemoInfo result = new DeliveryCourierDemoInfo();
        // Outside test mode the courier list is left unset and only the disabled flag is returned.
        if (!RestoServiceLocator.get(RestoProperties.class).isDeliveryMobilePlusTestMode()) {
            result.setDemoModeIsEnabled(false);
            return result;
        }
        // Returns a copy, so callers never hold the live set that saveCouriersDemoInfo mutates.
        result.setCouriers(new ArrayList<>(COURIERS_DEMO_MODE));
        result.setDemoModeIsEnabled(true);
        return result;
    }

    /**
     * Works per non-deleted employee that has current deliveries, treating each consecutive pair
     * of orders as a leg from one address to the next. The method synchronizes on the class, as do
     * the other synchronized methods here, so it never runs alongside saveCouriersDemoInfo or
     * getCouriersDemoInfo.
     */
    private static synchronized void createFakeLocationsAndUpdateDelivery() {

        DeliveryOrdersDao deliveryOrdersDao = RestoServiceLocator.get(DeliveryOrdersDao.class);
        EntityManager em = RestoServiceLocator.getInstance().getService(EntityManager.class);

        // Перебираем курьеров.
        for (User courier : em.getAll(User.class)) {
            if (!courier.isEmployee() || courier.isDeleted()) {
                continue;
            }

            // получаем заказы курьера
            List<DeliveryOrder> deliveries = new ArrayList<>(deliveryOrdersDao.getDeliveriesByCourier(
                    courier,
                    false,
                    false,
                    false));

            // сортировка по сроку доставки
            if (deliveries.isEmpty())
                continue;
            // Sorting by delivery date makes each leg run forward in time, so the interval between
            // the two orders is positive.
            Collections.sort(deliveries, Comparator.comparing(AbstractDeliveryOrder::getDeliveryDate));
            Date startTime = getStartTime(deliveries);

            // Получаем последнюю точку при старте.
            DeliveryCourierLocationDao locationDao = RestoServiceLocator.getInstance().getService(DeliveryCourierLocationDao.class);

            List<DeliveryCourierLocation> locations = locationDao.getCourierLocations(courier, startTime);
            // The first location returned since the start time becomes the reference point. It is
            // null when the courier has none, and in that case demo couriers get no points until
            // one is seeded.
            DeliveryCourierLocation lastLocation = locations.isEmpty() ? null : locations.get(0);

            // перебираем список текущих заказов
            for (int i = 0; i < deliveries.size() - 1; i++) {
                // получаем 2 последовательных заказа
                DeliveryOrder fromDelivery = deliveries.get(i);
                DeliveryOrder toDelivery = deliveries.get(i + 1);
                // получаем координаты
                DeliveryZonePoint coordPairFrom = getCoordinatesForDelivery(fromDelivery);
                DeliveryZonePoint coordPairTo = getCoordinatesForDelivery(toDelivery);

                // A leg is skipped when either address cannot be resolved to a point.
                if (coordPairFrom == null || coordPairTo == null)
                    continue;

                long intervalMs = toDelivery.getDeliveryDate().getTime() - fromDelivery.getDeliveryDate().getTime();
                // количество 30-секунных интервалов
                int iterations = (int) intervalMs/30000;
                if (iterations == 0)
                    continue;

                // считаем шаг в градусах координат
                BigDecimal latStep =  coordPairTo.getX().subtract(coordPairFrom.getX())
                        .divide(BigDecimal.valueOf(iterations), MathContext.DECIMAL128);
                BigDecimal longStep =  coordPairTo.getY().subtract(coordPairFrom.getY())
                        .divide(BigDecimal.valueOf(iterations), MathContext.DECIMAL128);
                // шаг по времени
                long timeStep =  intervalMs/iterations;

                BigDecimal startLat = coordPairFrom.getX();
                BigDecimal startLon = coordPairFrom.getY();
                long startMs = fromDelivery.getDeliveryDate().getTime();

                // A courier not in demo mode only gets one seed point at the first order's due
                // time, and only when no location exists yet. This gives a later demo pass a point
                // to continue from.
                if (!COURIERS_DEMO_MODE.contains(courier)) {
                    if (lastLocation == null && i == 0) {
                        lastLocation = saveLocation(courier, new Date(startMs), startLat, startLon);
                    }
                } else {
                    // j runs from 1 to iterations, so the last point lands exactly on the
                    // destination coordinates at the destination's due time.
                    for (int j=1; j< iterations + 1; j++) {
                        Date locationDate = new Date(startMs + j * timeStep);
                        //шаг по времени - j*timeStep

                        if (lastLocation != null && locationDate.before(new Date()) && locationDate.after(lastLocation.getDate())) {
                            BigDecimal lat = startLat.add(latStep.multiply(BigDecimal.valueOf(j)));
                            BigDecimal lon = startLon.add(longStep.multiply(BigDecimal.valueOf(j)));
                            lastLocation = saveLocation(courier, locationDate, lat, lon);
                        }
                    }
                    // Once the leg's destination is overdue, that order is marked delivered, with
                    // its due time as the actual time.
                    if (toDelivery.getDeliveryDate().before(DateTime.now().toDate())) {
                        toDelivery.setActualTime(toDelivery.getDeliveryDate());
                        toDelivery.setDeliveryStatus(DeliveryStatus.DELIVERED);
                        HibernateSession.get().saveOrUpdate(toDelivery);
                    }
                }
            }
        }
    }

    // Создает точку на указанную время со случайной точностью от 30 до 49.
    private static DeliveryCourierLocation saveLocation(User courier, Date locationDate, BigDecimal lat, BigDecimal lon) {
        // The point is saved in the current Hibernate session and returned, so the caller can
        // track it as the latest location.
        DeliveryCourierLocation dcl = new DeliveryCourierLocation(courier, lat, lon, 30 + (int)(Math.random()*20), locationDate);
        HibernateSession.get().saveOrUpdate(dcl);
        return dcl;
    }

    @Nullable
    private static DeliveryZonePoint getCoordinatesForDelivery(DeliveryOrder from) {
        // When the street has no city, the default city is used instead. The address text is then
        // built in the form "city, street, д. house стр. building" and geocoded.
        City city = from.getAddress().getStreet().getCity();
        if (city == null) {
            CityDao cityDao = RestoServiceLocator.getInstance().getService(CityDao.class);
            city = cityDao.getDefaultCity();
        }
        String cityName = city.getName();
        String street = from.getAddress().getStreet().getName();
        String house = from.getAddress().getHouse();
        String building = from.getAddress().getBuilding();
        String address = cityName + ", " + street + ", д. " + house + " стр." + " " + building;
        return DeliveryOrderGeocodeService.getSinglePoint(address).toPoint();
    }

    /**
     * Set while a refresh thread runs. It keeps concurrent requests from starting another refresh.
     */
    private static AtomicBoolean inProgress = new AtomicBoolean(false);

    /**
     * Возвращает закэшированные позиции курьеров и запускает их обновление в фоновом потоке.
     */
    @UsesDB(requiresSync = false, write = true)
    @Op(dontSendEntityUpdates = true)
    @NotNull
    public synchronized static List<DeliveryCourierLocationsPackage> loadAllOnlineCourierLocations(@Arg("courier") Map<String, Boolean> demoInfo) {
        // Only the very first call pays for a synchronous load. Every later call returns whatever
        // the last refresh left, which may be one refresh behind.
        if (cachedOnlineCourierLocations == null) {
            cachedOnlineCourierLocations = getOnlineCourierLocations();
        }

        // will run only if no other run is in progress
        if (inProgress.compareAndSet(false, true)) {
            new Thread(() -> {
                try {
                    HibernateSession.exec(() -> {
                        if (RestoServiceLocator.get(RestoProperties.class).isDeliveryMobilePlusTestMode()) {
                            // Demo points are generated before the reread, so the new cache
                            // already contains them.
                            processDemoMode(demoInfo);
                        }
                        cachedOnlineCourierLocations = getOnlineCourierLocations();
                    });
                } finally {
                    inProgress.set(false);
                }
            }, "refreshCourierLocations").start();
        }

        return cachedOnlineCourierLocations;
    }

    private static void processDemoMode(Map<String, Boolean> demoInfo) {
        // On the first call the demo set is still empty, so this pass only seeds starting points.
        // The flush writes them before the second pass queries locations for the newly enabled
        // demo couriers.
        if (firstRun) {
            firstRun = false;
            createFakeLocationsAndUpdateDelivery();
            HibernateSession.get().flush();
        }
        saveCouriersDemoInfo(demoInfo);
        createFakeLocationsAndUpdateDelivery();
    }


    private synchronized static void saveCouriersDemoInfo(Map<String, Boolean> couriers) {
        for (String idStr : couriers.keySet()) {
            // Each key is a courier id in text form. A true value adds the courier to demo mode
            // and a false value removes it.
            User courier = RestoServiceLocator.get(EntityManager.class).get(User.class, Guid.parseUUID(idStr));
            if (couriers.get(idStr)) {
                COURIERS_DEMO_MODE.add(courier);
            } else {
                COURIERS_DEMO_MODE.remove(courier);
            }
        }
    }

    private static List<DeliveryCourierLocationsPackage> getOnlineCourierLocations() {
        DeliveryOrdersDao deliveryOrdersDao = RestoServiceLocator.get(DeliveryOrdersDao.class);
        EntityManager em = RestoServiceLocator.getInstance().getService(EntityManager.class);

        List<DeliveryCourierLocationsPackage> result = new ArrayList<>();
        // Loads deliveries for all non-deleted employees in one query, then groups them by
        // courier. Deliveries with no courier are dropped.
        List<User> couriers = em.getAllNotDeletedCopy(User.class).stream().filter(User::isEmployee).collect(Collectors.toList());
        List<DeliveryOrder> allDeliveries = deliveryOrdersDao.getDeliveriesByCouriers(couriers, false, false, false);

        Map<User, List<DeliveryOrder>> courierIdToDeliveries = Maps.newHashMap();
        for (DeliveryOrder delivery : allDeliveries) {
            User courier = delivery.getCourier();
            if (courier == null) {
                continue;
            }
            courierIdToDeliveries.computeIfAbsent(courier, c -> Lists.newArrayList()).add(delivery);
        }

        DeliveryCourierLocationDao locationDao = RestoServiceLocator.get(DeliveryCourierLocationDao.class);
        for (User courier : couriers) {
            DeliveryCourierLocationsPackage courierInfo = new DeliveryCourierLocationsPackage();
            List<DeliveryOrder> deliveries = new ArrayList<>();

            DateTime maximalPeriod = DateTime.now().minusHours(MAXIMUM_HISTORICAL_HOURS);
            List<DeliveryOrder> courierOrders = courierIdToDeliveries.get(courier);
            if (courierOrders != null) {
                // Keeps orders sent within the last 12 hours and not in the future. For example,
                // at 18:00 an order sent at 17:50 stays and one sent at 05:30 is dropped.
                deliveries.addAll(courierOrders.stream()
                        .filter(dor -> dor.getSendTime() != null && maximalPeriod.isBefore(dor.getSendTime().getTime()) && DateTime.now().isAfter(dor.getSendTime().getTime()))
                        .collect(Collectors.toList()));
            }

            Date startTime = getStartTime(deliveries);
            // The start time is the earliest kept send time, or 30 minutes ago when no order
            // qualifies. Points from that moment on are read and then filtered.
            List<DeliveryCourierLocation> locations = filterOccasionallyBadGpsSignal(locationDao.getCourierLocations(courier, startTime));
            courierInfo.setOrders(deliveries);
            courierInfo.setCourier(courier);
            courierInfo.setLocations(locations);
            courierInfo.setStartTime(startTime);
            // Couriers with no points after filtering are left out of the result entirely.
            if (!locations.isEmpty()) {
                result.add(courierInfo);
            }
        }
        return result;
    }

    /**
     * Отбрасывает промежуточные точки с плохой точностью, если соседние точки с хорошей точностью
     * (или края списка) отстоят по времени меньше чем на пять минут.
     */

    private static List<DeliveryCourierLocation> filterOccasionallyBadGpsSignal(List<DeliveryCourierLocation> locationsUnfiltered) {

        // The result holds the kept inner points followed by the last point. Index 0 is used only
        // as a time reference. Lists shorter than four are returned unchanged.
        List<DeliveryCourierLocation> locations = new ArrayList<>();

        if (locationsUnfiltered.size() < 4) {
            // Слишком мало точек для фильтрации.
            return locationsUnfiltered;
        }

        DeliveryCourierLocation fst = locationsUnfiltered.get(0);
        DeliveryCourierLocation lst = locationsUnfiltered.get(locationsUnfiltered.size() - 1);

        for (int i = 1; i < locationsUnfiltered.size() - 1; i++) {

            boolean badValue = false;
            DeliveryCourierLocation location = locationsUnfiltered.get(i);
            // A point counts as bad when its accuracy is above 150 and as good when it is below
            // 150. Exactly 150 is neither, so such a point is kept and never serves as a
            // neighbour.
            if (location.getAccuracy() > BAD_ACCURACY) {
                // Значениям с плохой точностью доверия нет.

                // Берем левое и правое значения, с хорошей точностью.
                DeliveryCourierLocation left = null;
                DeliveryCourierLocation right = null;
                // The left search stops before index 0, and the right search stops before the last
                // index. The end points therefore never count as good neighbours; they are used
                // only in the fallback checks below.
                for (int j = i - 1; j > 0; j--) {
                    if (locationsUnfiltered.get(j).getAccuracy() < BAD_ACCURACY) {
                        left = locationsUnfiltered.get(j);
                        break;
                    }
                }
                for (int j = i; j < locationsUnfiltered.size() - 1; j++) {
                    if (locationsUnfiltered.get(j).getAccuracy() < BAD_ACCURACY) {
                        right = locationsUnfiltered.get(j);
                        break;
                    }
                }
                // Если найдены данные с хорошей точностью, и одно из значений имеет плохую точность, и период еще "свежий" - не учитываем
                badValue = right != null && left != null && right.getDate().getTime() - left.getDate().getTime() < FIVE_MINUTES;
                // With no good point on one side, the time to the list's last or first point
                // decides instead, using the same five-minute window.
                badValue |= right == null && lst.getDate().getTime() - location.getDate().getTime() < FIVE_MINUTES;
                badValue |= left == null && location.getDate().getTime() - fst.getDate().getTime() < FIVE_MINUTES;
            }

            if (!badValue) {
                locations.add(location);
            }
        }

        locations.add(lst);

        return locations;
    }

    /**
     * Returns the earliest send time, or 30 minutes ago when there is none; orders without a
     * send time are skipped.
     */
    private static Date getStartTime(List<DeliveryOrder> deliveries) {
        Date minimalSendTime = null;
        for (DeliveryOrder order : deliveries) {
            if (order.getSendTime() != null && (minimalSendTime == null || minimalSendTime.after(order.getSendTime()))) {
                minimalSendTime = order.getSendTime();
            }
        }
        if (minimalSendTime == null) {
            minimalSendTime = DateTime.now().minusMinutes(DEFAULT_START_TIME_MINUTES).toDate();
        }
        return minimalSendTime;
    }
}
