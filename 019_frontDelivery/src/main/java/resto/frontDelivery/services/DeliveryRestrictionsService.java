/*
 * Checks a delivery order against the configured delivery restrictions (work time, zones, stop
 * lists, price lists, minimum sum), picks a delivery terminal, and computes durations, order sums,
 * prices and the delivery service cost. checkExternalDelivery validates the order against an
 * optional predefined terminal, while autoAssignDelivery tries terminals in priority order and
 * returns the first one that passes every check. Both find zones either from the manually defined
 * address mapping or by geocoding, then keep only the restriction items that fit the date. Small
 * builder classes collect the duration and location and turn them into results. updatePrices
 * rewrites the order in place, whereas calculateOrderSumForSelectedTerminal prices copies and
 * leaves the order unchanged.
 */
package resto.frontDelivery.services;

import com.google.common.base.Objects;
import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.time.LocalDateTime;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.pricing.DepartmentPriceCategoryKey;
import resto.back.pricing.PricingService;
import resto.back.store.Product;
import resto.back.store.ProductSize;
import resto.back.store.ProductSizeKey;
import resto.chain.corporation.Department;
import resto.chain.corporation.DepartmentEntity;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.PredefinedGuids;
import resto.delivery.stopList.DeliveryStopListItem;
import resto.delivery.stopList.dao.DeliveryStopListItemDao;
import resto.delivery.terminal.DeliveryTerminal;
import resto.delivery.terminal.dao.DeliveryTerminalDao;
import resto.front.card.DiscountCardType;
import resto.front.delivery.DeliveryRestrictionItem;
import resto.front.delivery.DeliveryRestrictions;
import resto.front.delivery.DeliveryRestrictionsMode;
import resto.front.delivery.DeliverySettings;
import resto.front.delivery.geocode.DeliveryGeocodeResponse;
import resto.front.delivery.geocode.DeliveryOrderGeocodeService;
import resto.front.delivery.terminalDeliveryDuration.TerminalDeliveryDuration;
import resto.front.delivery.terminalDeliveryDuration.TerminalDeliveryDurationService;
import resto.front.payment.CashPaymentType;
import resto.frontDelivery.checkers.ProductPriceListChecker;
import resto.frontDelivery.discounts.DiscountsHelper;
import resto.frontDelivery.dto.AutoAssignResult;
import resto.frontDelivery.dto.CheckDeliveryAutoAssignResult;
import resto.frontDelivery.dto.CheckExternalDeliveryResult;
import resto.frontDelivery.dto.deliveryDiscount.DeliveryDiscountDto;
import resto.frontDelivery.dto.order.DeliveryAddressDto;
import resto.frontDelivery.dto.order.DeliveryOrderDto;
import resto.frontDelivery.dto.order.DeliveryOrderItemDto;
import resto.frontDelivery.dto.order.DeliveryOrderItemModifierDto;
import resto.frontDelivery.dto.order.OrderLocationDto;
import resto.frontDelivery.dto.order.PaymentTypeDto;
import resto.frontDelivery.dto.paymentitem.CashDeliveryPaymentItemDto;
import resto.frontDelivery.dto.paymentitem.DeliveryPaymentItemDto;
import resto.frontDelivery.products.GroupChoiceBinding;
import resto.frontDelivery.products.ProductsHelper;
import resto.frontDelivery.products.SimpleChoiceBinding;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerErrors;
import resto.localization.generated.RestoServerResources;
import resto.utils.DateUtils;
import resto.utils.DecimalUtils;
import resto.utils.Pair;

public class DeliveryRestrictionsService {

    /**
     * Sorts items by ascending getPriority, so the item with the smaller value comes first.
     * autoAssignDelivery and correctExternalDeliveryDate try items in this order and take the
     * first match.
     */
    private static final Comparator<DeliveryRestrictionItem> RESTRICTION_ITEM_COMPARATOR = Comparator.comparing(DeliveryRestrictionItem::getPriority);

    /**
     * Supplies the DeliveryRestrictions and DeliverySettings singletons on every call, plus entity
     * lookups by id for departments, products, discount card types and payment types.
     */
    @NotNull
    private final EntityManager entityManager;

    /**
     * Source of the active terminals used in auto-assignment and of terminal lookups by id when
     * pricing an order.
     */
    @NotNull
    private final DeliveryTerminalDao deliveryTerminalDao;

    /**
     * Gives the stop-list items with their remaining balances for one terminal; see
     * checkStopLists.
     */
    @NotNull
    private final DeliveryStopListItemDao deliveryStopListItemDao;

    public DeliveryRestrictionsService(@NotNull EntityManager entityManager, @NotNull DeliveryTerminalDao deliveryTerminalDao, @NotNull DeliveryStopListItemDao deliveryStopListItemDao) {
        this.entityManager = entityManager;
        this.deliveryTerminalDao = deliveryTerminalDao;
        this.deliveryStopListItemDao = deliveryStopListItemDao;
    }

    /**
     * Scans linearly and returns the first terminal whose id equals the item's terminal id.
     * Guava's Objects.equal treats two nulls as equal. The result is null when no terminal in the
     * given collection matches, for example when the item's terminal is not among the active ones.
     */
    @Nullable
    private static DeliveryTerminal findDeliveryTerminal(@NotNull Collection<DeliveryTerminal> deliveryTerminals, @NotNull DeliveryRestrictionItem restrictionItem) {
        for (DeliveryTerminal deliveryTerminal : deliveryTerminals) {
            if (Objects.equal(restrictionItem.getDeliveryTerminalId(), deliveryTerminal.getId())) {
                return deliveryTerminal;
            }
        }
        return null;
    }

    /**
     * A non-empty one-line address (line1) wins. Otherwise the geocoding string is built from
     * city, street name, house, building and index, so in that case the street must be present.
     */
    private static String getDeliveryAddressForGeocodingString(@NotNull DeliveryAddressDto address) {
        String line1 = address.getLine1();
        return StringUtils.isNotEmpty(line1) ? line1 : DeliveryOrderGeocodeService.getAddressForGeocoding(
                address.getStreet().getCityName(), address.getStreet().getStreetName(),
                address.getHouse(), address.getBuilding(), address.getIndexNotNull()
        );
    }

    /**
     * Validates an externally created order, optionally for a terminal chosen in advance. Without
     * a predefined terminal, only work time, zones and the current department's minimum sum
     * matter. With one, the order must also pass that terminal's stop list and price list, and it
     * must fit a date-allowed restriction item belonging to that terminal.
     */
    @NotNull
    public CheckExternalDeliveryResult checkExternalDelivery(@NotNull DeliveryOrderDto delivery, @Nullable DeliveryTerminal predefinedDeliveryTerminal, @Nullable BigDecimal discountOrIncreaseSum) {
        // Read fresh on each call, so changes to the restrictions take effect at the next check.
        final DeliveryRestrictions restrictions = entityManager.getSingleton(DeliveryRestrictions.class);
        final CheckRestrictionResultBuilder resultBuilder = new CheckRestrictionResultBuilder();


        resultBuilder.setDeliveryDurationInMinutes(calculateDeliveryDuration(delivery, null, predefinedDeliveryTerminal, false));

        // A null item checks the minimum sum for the current department. The error is only stored
        // here. It surfaces through checkCurrentDepartmentSumOnly and does not stop the flow.
        resultBuilder.setMinSumErrorForCurrentDepartment(restrictions.checkMinSum(delivery.getOrderSum(), null, delivery.isSelfService()));

        // Passing a null item checks the global working time. A non-null return value is the
        // localized reason for the denial.
        String fitToDateRestrictionError = restrictions.fitToDate(null, delivery.getDeliveryDate());
        if (fitToDateRestrictionError != null) {
            return resultBuilder.deny(fitToDateRestrictionError, CheckDeliveryAutoAssignResult.REJECT_BY_WORK_TIME);
        }

        final RestrictionsWithResultState allowedRestrictionsWithResultState;

        if (!delivery.isSelfService()) {
            // A courier order here must carry an address; requireNonNull throws a
            // NullPointerException otherwise. autoAssignDelivery instead returns a REJECT_BY_ZONE
            // denial for the same case.
            final DeliveryAddressDto address = java.util.Objects.requireNonNull(delivery.getAddress());
            final Collection<String> geocodeZones;

            // ищем точку
            if (restrictions.getZonesMode() == DeliveryRestrictionsMode.MANUALLY_DEFINED) {
                // Manual mode resolves zones from street id, index and house without geocoding, so
                // no location is set on the result.
                geocodeZones = restrictions.getZonesByAddress(address.getStreet().getStreetId(), address.getIndexNotNull(), address.getHouse());
            } else {
                String deliveryAddress = getDeliveryAddressForGeocodingString(address);
                DeliveryGeocodeResponse geocodeResponse = DeliveryOrderGeocodeService.findDeliveryZones(deliveryAddress, null, delivery.getDeliveryId(), delivery.getOrderId());
                // The location is recorded only for a valid response, and it is kept even if the
                // order is denied later.
                resultBuilder.setLocation(geocodeResponse.isValid() ? new OrderLocationDto(geocodeResponse) : null);
                // A geocoding error denies the order only when map polygon mode is configured.
                // Otherwise the check goes on with whatever zones the response carries.
                // autoAssignDelivery denies on any geocoding error.
                if (geocodeResponse.isError() && restrictions.isMapPolygonsModeConfigured()) {
                    return resultBuilder.deny(
                            String.format(LocalizationUtil.getMessage(RestoServerErrors.GeocodingFailedForAddressFormat), deliveryAddress),
                            CheckDeliveryAutoAssignResult.REJECT_BY_ZONE);
                }
                geocodeZones = geocodeResponse.getZones();
            }

            // вычисляем зоны (отсортированные по приоритету)
            allowedRestrictionsWithResultState = getSortedAllowedRestrictionsByPoint(geocodeZones, restrictions, delivery);
        } else {
            // Self-service orders skip zone matching; all stored items are only sorted and
            // filtered by date.
            allowedRestrictionsWithResultState = getSortedAllowedRestrictionsInternal(restrictions, delivery);
        }

        CheckDeliveryAutoAssignResult resultState = allowedRestrictionsWithResultState.getResultState();

        // Any state other than SUCCESS denies the order and keeps that state as the cause. The
        // message names the predefined terminal when there is one.
        if (resultState != CheckDeliveryAutoAssignResult.SUCCESS) {
            return predefinedDeliveryTerminal != null
                    ? resultBuilder.deny(
                    String.format(LocalizationUtil.getMessage(RestoServerErrors.DeliveryTerminalDoesNotMeetRestrictionsFormat), predefinedDeliveryTerminal.getFullName()),
                    resultState)
                    : resultBuilder.deny(
                    LocalizationUtil.getMessage(RestoServerErrors.CannotFindDeliveryTerminalByDeliveryZone),
                    resultState);
        }

        if (predefinedDeliveryTerminal == null) {
            return resultBuilder.checkCurrentDepartmentSumOnly();
        }

        // Stop lists are checked before price lists, so an order failing both reports
        // REJECT_BY_STOP_LIST.
        String stopListError = checkStopLists(predefinedDeliveryTerminal, delivery);
        if (stopListError != null) {
            return resultBuilder.deny(stopListError, CheckDeliveryAutoAssignResult.REJECT_BY_STOP_LIST);
        }

        String priceListError = checkPriceLists(predefinedDeliveryTerminal, delivery);
        if (priceListError != null) {
            return resultBuilder.deny(priceListError, CheckDeliveryAutoAssignResult.REJECT_BY_PRICE_LIST);
        }

        if (!allowedRestrictionsWithResultState.getAllowedItems().isEmpty()) {
            boolean isSingleRestriction = allowedRestrictionsWithResultState.getAllowedItems().size() == 1;
            for (DeliveryRestrictionItem item : allowedRestrictionsWithResultState.getAllowedItems()) {
                if (Objects.equal(item.getDeliveryTerminalId(), predefinedDeliveryTerminal.getId())) {
                    // The order is repriced for this item's department and terminal before the
                    // minimum sum check, so the terminal's own prices and the discounts decide
                    // whether the minimum is reached.
                    BigDecimal orderSumForSelectedDepartment = calculateOrderSumForSelectedTerminal(
                            delivery, item.getDepartmentId(), item.getDeliveryTerminalId(), discountOrIncreaseSum);
                    String minSumRestrictionError = restrictions.checkMinSum(orderSumForSelectedDepartment, item, delivery.isSelfService());
                    if (minSumRestrictionError == null) {
                        resultBuilder.setDeliveryDurationInMinutes(
                                calculateDeliveryDuration(delivery, item, predefinedDeliveryTerminal, false)
                        );

                        // The first matching item that passes is returned. Later items for the
                        // same terminal are not considered.
                        return resultBuilder.allow(item);
                    } else {
                        if (isSingleRestriction) {
                            return resultBuilder.deny(minSumRestrictionError, CheckDeliveryAutoAssignResult.REJECT_BY_MIN_SUM);
                        }
                    }
                }
            }
            return resultBuilder.deny(
                    String.format(LocalizationUtil.getMessage(RestoServerErrors.DeliveryTerminalDoesNotMeetRestrictionsFormat), predefinedDeliveryTerminal.getFullName()),
                    CheckDeliveryAutoAssignResult.REJECT_BY_ZONE);
        } else {
            // An empty allowed list with SUCCESS comes from having no restriction items at all, or
            // from DO_NOT_USE mode with an empty list. Then only the current department's minimum
            // sum decides.
            return resultBuilder.checkCurrentDepartmentSumOnly();
        }
    }

    /**
     * Picks the duration source in order: the flag forces defaults, then the predefined terminal's
     * configured duration, then the configured duration of the item's terminal. Self-service uses
     * the terminal's self-service minutes, else the DeliverySettings default. Courier delivery
     * uses the terminal's courier minutes, else the item's own duration (when an item is given and
     * same-duration mode is off), else the restrictions default. Example: courier order, terminal
     * with no courier minutes, item with 45, same-duration off gives 45.
     */
    public long calculateDeliveryDuration(
            @NotNull DeliveryOrderDto delivery, @Nullable DeliveryRestrictionItem allowedItem,
            @Nullable DeliveryTerminal predefinedDeliveryTerminal, boolean useDefaultTerminalDeliveryDuration
    ) {
        TerminalDeliveryDuration terminalDeliveryDuration;
        if (useDefaultTerminalDeliveryDuration) {
            terminalDeliveryDuration = null;
        } else if (predefinedDeliveryTerminal != null) {
            terminalDeliveryDuration = TerminalDeliveryDurationService.getDeliveryDurationInMinutes(predefinedDeliveryTerminal.getId());
        } else if (allowedItem != null && allowedItem.getDeliveryTerminalId() != null) {
            terminalDeliveryDuration = TerminalDeliveryDurationService.getDeliveryDurationInMinutes(allowedItem.getDeliveryTerminalId());
        } else {
            terminalDeliveryDuration = null;
        }
        if (delivery.isSelfService()) {
            if (terminalDeliveryDuration != null && terminalDeliveryDuration.getSelfServiceDurationInMinutes() != null) {
                return terminalDeliveryDuration.getSelfServiceDurationInMinutes();
            } else {
                DeliverySettings deliverySettings = entityManager.getSingleton(DeliverySettings.class);
                return deliverySettings.getDefaultSelfServiceDeliveryDurationInMinutes();
            }
        } else {
            if (terminalDeliveryDuration != null && terminalDeliveryDuration.getCourierDurationInMinutes() != null) {
                return terminalDeliveryDuration.getCourierDurationInMinutes();
            } else {
                DeliveryRestrictions deliveryRestrictions = entityManager.getSingleton(DeliveryRestrictions.class);
                return allowedItem != null && !deliveryRestrictions.isUseSameDeliveryDuration()
                        ? allowedItem.getDeliveryDurationInMinutes()
                        : deliveryRestrictions.getDefaultDeliveryDurationInMinutes();
            }
        }
    }

    /**
     * Finds the first terminal that can serve the order. It checks preconditions more strictly
     * than checkExternalDelivery: zones must be configured, the address must be present, the
     * street must be set unless there is a one-line address, and there must be no geocoding error.
     * Candidates are tried in priority order. The first one that is active and passes the stop
     * list, price list and minimum sum checks wins.
     */
    @NotNull
    public AutoAssignResult autoAssignDelivery(
            @NotNull DeliveryOrderDto delivery, @Nullable BigDecimal discountOrIncreaseSum
    ) {
        DeliveryRestrictions restrictions = entityManager.getSingleton(DeliveryRestrictions.class);
        final AutoAssignResultBuilder resultBuilder = new AutoAssignResultBuilder();

        // This is an initial duration with no terminal. It applies only to denials made before the
        // candidate loop, because the loop overwrites it for each terminal it tries.
        resultBuilder.setDeliveryDurationInMinutes(
                calculateDeliveryDuration(delivery, null, null, false)
        );

        String fitToDateRestrictionError = restrictions.fitToDate(null, delivery.getDeliveryDate());
        if (fitToDateRestrictionError != null) {
            return resultBuilder.deny(fitToDateRestrictionError, CheckDeliveryAutoAssignResult.REJECT_BY_WORK_TIME);
        }

        final RestrictionsWithResultState allowedRestrictionsWithResultState;

        if (!delivery.isSelfService()) {
            // Courier orders need configured zones; without them no terminal can be matched.
            if (!restrictions.hasZones()) {
                return resultBuilder.deny(RestoServerErrors.NotSetDeliveryZone, CheckDeliveryAutoAssignResult.REJECT_BY_ZONE);
            }

            if (delivery.getAddress() == null) {
                return resultBuilder.deny(RestoServerErrors.DeliveryAddressNotFound, CheckDeliveryAutoAssignResult.REJECT_BY_ZONE);
            }

            // Если улица пустая и адрес одной строкой не указан, то возвращаем ошибку
            DeliveryAddressDto address = delivery.getAddress();
            // An empty street is accepted only when a one-line address exists, because that string
            // alone can feed geocoding.
            if (address.hasEmptyStreet() && StringUtils.isEmpty(address.getLine1())) {
                return resultBuilder.deny(
                        String.format(LocalizationUtil.getMessage(RestoServerErrors.AddressContainsEmptyStreetFormat), address.getAdditionalInfo()),
                        CheckDeliveryAutoAssignResult.REJECT_BY_ZONE);
            }

            final Collection<String> geocodeZones;

            // ищем точку
            if (restrictions.getZonesMode() == DeliveryRestrictionsMode.MANUALLY_DEFINED) {
                geocodeZones = restrictions.getZonesByAddress(address.getStreet().getStreetId(), address.getIndexNotNull(), address.getHouse());
            } else {
                String deliveryAddress = getDeliveryAddressForGeocodingString(delivery.getAddress());
                DeliveryGeocodeResponse geocodeResponse = DeliveryOrderGeocodeService.findDeliveryZones(
                        deliveryAddress, null, delivery.getDeliveryId(), delivery.getOrderId());
                resultBuilder.setLocation(geocodeResponse.isValid() ? new OrderLocationDto(geocodeResponse) : null);
                // The zones are read before the error check. On error the method returns at once,
                // so the zones go unused.
                geocodeZones = geocodeResponse.getZones();
                // Unlike checkExternalDelivery, any geocoding error denies the order here,
                // whatever the polygon mode.
                if (geocodeResponse.isError()) {
                    return resultBuilder.deny(
                            String.format(LocalizationUtil.getMessage(RestoServerErrors.GeocodingFailedForAddressFormat), deliveryAddress),
                            CheckDeliveryAutoAssignResult.REJECT_BY_ZONE);
                }
            }

            // вычисляем зоны (отсортированные по приоритету)
            allowedRestrictionsWithResultState = getSortedAllowedRestrictionsByPoint(geocodeZones, restrictions, delivery);
        } else {
            allowedRestrictionsWithResultState = getSortedAllowedRestrictionsInternal(restrictions, delivery);
        }

        CheckDeliveryAutoAssignResult resultState = allowedRestrictionsWithResultState.getResultState();

        if (resultState != CheckDeliveryAutoAssignResult.SUCCESS) {
            return resultBuilder.deny(RestoServerErrors.CannotFindDeliveryTerminalByDeliveryZone, resultState);
        }

        // для каждой зоны - смотрим, попадаем ли по сумме доставки
        List<DeliveryRestrictionItem> allowed = allowedRestrictionsWithResultState.getAllowedItems();

        // Only active terminals are candidates. An item whose terminal is inactive or unknown is
        // skipped without recording a denial.
        Collection<DeliveryTerminal> deliveryTerminals = this.deliveryTerminalDao.getActiveDeliveryTerminals();

        // Keeps the first failure, so the reported reason comes from the highest-priority
        // candidate that failed. Example: item 1 fails the stop list and item 2 fails the minimum
        // sum. The result is REJECT_BY_STOP_LIST for item 1's terminal.
        AutoAssignResult firstDenyResult = null;
        for (DeliveryRestrictionItem item : allowed) {
            DeliveryTerminal deliveryTerminal = findDeliveryTerminal(deliveryTerminals, item);

            if (deliveryTerminal != null) {
                // The duration is set before the checks, so both a denial and a success for this
                // terminal carry that terminal's duration.
                resultBuilder.setDeliveryDurationInMinutes(
                        calculateDeliveryDuration(delivery, item, deliveryTerminal, false)
                );

                String stopListError = checkStopLists(deliveryTerminal, delivery);
                if (stopListError != null) {
                    if (firstDenyResult == null) {
                        firstDenyResult = resultBuilder.deny(stopListError, deliveryTerminal, CheckDeliveryAutoAssignResult.REJECT_BY_STOP_LIST);
                    }
                    continue;
                }

                String priceListError = checkPriceLists(deliveryTerminal, delivery);
                if (priceListError != null) {
                    if (firstDenyResult == null) {
                        firstDenyResult = resultBuilder.deny(priceListError, deliveryTerminal, CheckDeliveryAutoAssignResult.REJECT_BY_PRICE_LIST);
                    }
                    continue;
                }

                // Each candidate is repriced with its own department and terminal, so the same
                // order may reach the minimum sum at one terminal and fail it at another.
                BigDecimal orderSumForSelectedDepartment = calculateOrderSumForSelectedTerminal(
                        delivery, item.getDepartmentId(), item.getDeliveryTerminalId(), discountOrIncreaseSum);

                String minSumRestrictionError = restrictions.checkMinSum(orderSumForSelectedDepartment, item, delivery.isSelfService());

                // нельзя достигнуть минимальной суммы
                if (minSumRestrictionError != null) {
                    if (firstDenyResult == null) {
                        firstDenyResult = resultBuilder.deny(minSumRestrictionError, deliveryTerminal, CheckDeliveryAutoAssignResult.REJECT_BY_MIN_SUM);
                    }
                    continue;
                }

                // все ок и это первый подходящий обработчик доставки
                return resultBuilder.allow(deliveryTerminal, item);
            }
        }

        // This generic zone denial is also returned when the allowed list is empty. That happens
        // when no restriction items exist, which means auto-assignment fails where
        // checkExternalDelivery would allow.
        return firstDenyResult != null
                ? firstDenyResult
                : resultBuilder.deny(RestoServerErrors.CannotFindDeliveryTerminalByDeliveryZone, CheckDeliveryAutoAssignResult.REJECT_BY_ZONE);
    }

    /**
     * Compares each order line with the terminal's stop-list entries for the same product. A line
     * fails only when its amount exceeds the remaining balance. Example: balance 2 with amount 3
     * fails, amount 2 passes. Each line is compared on its own. The message names the first
     * failing product in order-line order, and null means no conflict.
     */
    @Nullable
    private String checkStopLists(@NotNull DeliveryTerminal deliveryTerminal, @NotNull DeliveryOrderDto deliveryOrder) {
        List<DeliveryStopListItem> stopListItems = this.deliveryStopListItemDao.getDeliveryStopListsItems(
                deliveryTerminal
        );
        
        for (DeliveryOrderItemDto item : deliveryOrder.getDeliveryOrderItems()) {
            for (DeliveryStopListItem stopListItem : stopListItems) {
                if (Objects.equal(item.getProduct().getProductId(), stopListItem.getProduct().getId())) {
                    if (item.getAmount().compareTo(stopListItem.getBalance()) > 0) {
                        return String.format(LocalizationUtil.getMessage(RestoServerErrors.ProductIsInStopListFormat), item.getProduct().getName());
                    }
                }
            }
        }
        return null;
    }

    @Nullable
    private String checkPriceLists(@NotNull DeliveryTerminal deliveryTerminal, @NotNull DeliveryOrderDto deliveryOrder) {
        // A terminal without a department entity has nothing to check prices against, so the check
        // passes.
        if (deliveryTerminal.getDepartmentEntityId() == null) return null;

        ProductPriceListChecker priceListChecker = new ProductPriceListChecker();
        DepartmentEntity department = entityManager.getStrict(DepartmentEntity.class, deliveryTerminal.getDepartmentEntityId());
        // The checker is loaded once with the department, the delivery date and all order
        // products, and then queried per line.
        priceListChecker.formData(
                department,
                deliveryOrder.getDeliveryDate(),
                deliveryOrder.getProducts()
        );
        
        for (DeliveryOrderItemDto item : deliveryOrder.getDeliveryOrderItems()) {
            // Each line is checked by product, optional size, delivery date and the terminal's
            // client price category. The first rejected line produces the "banned for sale"
            // message.
            if (!priceListChecker.checkProduct(
                    item.getProduct().getProductId(),
                    item.getSize() == null ? null : item.getSize().getId(),
                    deliveryOrder.getDeliveryDate(),
                    deliveryTerminal.getClientPriceCategory()
            )) {
                return String.format(LocalizationUtil.getMessage(RestoServerResources.Product_Banned_For_Sale), item.getProduct().getName());
            }
        }
        return null;
    }

    /**
     * With no items, or with zone mode DO_NOT_USE, this returns SUCCESS with a copy of all items.
     * That copy is neither sorted by priority nor filtered by date. Otherwise only the items of
     * the found zones are kept. No match gives REJECT_BY_ZONE with an empty list.
     */
    private RestrictionsWithResultState getSortedAllowedRestrictionsByPoint(Collection<String> geocodeResponseZones, DeliveryRestrictions restrictions, DeliveryOrderDto delivery) {
        if (restrictions.getRestrictions().isEmpty() || restrictions.getZonesMode() == DeliveryRestrictionsMode.DO_NOT_USE) {
            return new RestrictionsWithResultState(CheckDeliveryAutoAssignResult.SUCCESS, Lists.newArrayList(restrictions.getRestrictions()));
        }

        List<DeliveryRestrictionItem> itemsByFoundZones = restrictions.findItemsByZones(geocodeResponseZones);
        if (itemsByFoundZones.isEmpty()) {
            return new RestrictionsWithResultState(CheckDeliveryAutoAssignResult.REJECT_BY_ZONE, Lists.newArrayList());
        }
        return getAllowedRestrictionInternal(restrictions, delivery, itemsByFoundZones);
    }

    private RestrictionsWithResultState getSortedAllowedRestrictionsInternal(DeliveryRestrictions restrictions, DeliveryOrderDto delivery) {
        // No items means nothing restricts the order, so the result is SUCCESS with an empty list.
        if (restrictions.getRestrictions().isEmpty()) {
            return new RestrictionsWithResultState(CheckDeliveryAutoAssignResult.SUCCESS, Lists.newArrayList());
        }
        // The copy matters because getAllowedRestrictionInternal sorts its list in place, which
        // would otherwise reorder the stored restrictions.
        List<DeliveryRestrictionItem> storedRestrictions = Lists.newArrayList(restrictions.getRestrictions());
        return getAllowedRestrictionInternal(restrictions, delivery, storedRestrictions);
    }

    /**
     * Sorts the list in place by priority, then keeps the items whose fitToDate returns null,
     * preserving their order. Both callers pass non-empty lists. So an empty result means at least
     * one item was rejected, and the state becomes REJECT_BY_WORK_TIME rather than null.
     */
    private RestrictionsWithResultState getAllowedRestrictionInternal(
            DeliveryRestrictions restrictions, DeliveryOrderDto delivery, List<DeliveryRestrictionItem> restrictionItems) {
        List<DeliveryRestrictionItem> result = Lists.newArrayList();
        // Collections.sort is stable, so items with equal priority keep their incoming order.
        Collections.sort(restrictionItems, RESTRICTION_ITEM_COMPARATOR);
        CheckDeliveryAutoAssignResult firstRejectCause = null;

        // отбраковываем зоны доставки по дате
        for (DeliveryRestrictionItem restrictionItem : restrictionItems) {
            boolean isFitToDate = restrictions.fitToDate(restrictionItem, delivery.getDeliveryDate()) == null;
            if (isFitToDate) {
                result.add(restrictionItem);
            } else {
                if (firstRejectCause == null) {
                    firstRejectCause = CheckDeliveryAutoAssignResult.REJECT_BY_WORK_TIME;
                }
            }
        }

        if (result.isEmpty()) {
            return new RestrictionsWithResultState(firstRejectCause, result);
        }

        return new RestrictionsWithResultState(CheckDeliveryAutoAssignResult.SUCCESS, result);
    }

    /**
     * Overwrites the order's delivery date with the current time at the terminal plus a duration,
     * then marks the date as set automatically. The duration comes from: the explicit argument,
     * the terminal's configured self-service or courier minutes, the duration of the first zone
     * item for the predefined terminal, or the default. Example: current terminal time 12:00 and
     * deliveryDuration 40 give 12:40.
     */
    public void correctExternalDeliveryDate(
            @NotNull DeliveryOrderDto delivery, @Nullable DeliveryTerminal predefinedDeliveryTerminal,
            @Nullable Long deliveryDuration
    ) {
        Date now = DeliveryTerminalDateTimeHelper.getCurrentTimeAtTerminal(
                true, delivery, predefinedDeliveryTerminal
        );
        LocalDateTime dateTime = DateUtils.toLocalDateTime(now);

        // An explicit duration bypasses every terminal, zone and settings lookup.
        if (deliveryDuration != null) {
            dateTime = dateTime.plusMinutes(deliveryDuration);
        } else {
            TerminalDeliveryDuration terminalDeliveryDuration;
            if (predefinedDeliveryTerminal != null) {
                terminalDeliveryDuration = TerminalDeliveryDurationService.getDeliveryDurationInMinutes(predefinedDeliveryTerminal.getId());
            } else {
                terminalDeliveryDuration = null;
            }

            if (delivery.isSelfService()) {
                if (terminalDeliveryDuration != null && terminalDeliveryDuration.getSelfServiceDurationInMinutes() != null) {
                    dateTime = dateTime.plusMinutes(terminalDeliveryDuration.getSelfServiceDurationInMinutes());
                } else {
                    DeliverySettings deliverySettings = entityManager.getSingleton(DeliverySettings.class);
                    dateTime = dateTime.plusMinutes(deliverySettings.getDefaultSelfServiceDeliveryDurationInMinutes());
                }
            } else {
                boolean useDefaultDuration = false;
                DeliveryRestrictions restrictions = entityManager.getSingleton(DeliveryRestrictions.class);
                // Without a predefined terminal, a courier order always gets the default duration,
                // even when zones would match.
                if (predefinedDeliveryTerminal == null) {
                    useDefaultDuration = true;
                } else {
                    if (terminalDeliveryDuration != null && terminalDeliveryDuration.getCourierDurationInMinutes() != null) {
                        dateTime = dateTime.plusMinutes(terminalDeliveryDuration.getCourierDurationInMinutes());
                    } else {
                        // The default is used when any of these holds: no zones, a blank regions
                        // map URL, same-duration mode, or no address. Only when all are false is
                        // the address geocoded.
                        if (!restrictions.hasZones()
                                || StringUtils.isBlank(restrictions.getDeliveryRegionsMapUrl())
                                || restrictions.isUseSameDeliveryDuration()
                                || delivery.getAddress() == null) {
                            useDefaultDuration = true;
                        } else {
                            final String deliveryAddress = getDeliveryAddressForGeocodingString(delivery.getAddress());
                            DeliveryGeocodeResponse geocodeResponse = DeliveryOrderGeocodeService.findDeliveryZones(
                                    deliveryAddress, null, delivery.getDeliveryId(), delivery.getOrderId()
                            );
                            if (geocodeResponse.isError()) {
                                useDefaultDuration = true;
                            } else {
                                // Zones here always come from geocoding; the manually defined
                                // address mapping is not consulted.
                                List<DeliveryRestrictionItem> restrictionItemsByZones = restrictions.findItemsByZones(geocodeResponse.getZones());
                                if (!restrictionItemsByZones.isEmpty()) {
                                    Collections.sort(restrictionItemsByZones, RESTRICTION_ITEM_COMPARATOR);
                                    // Takes the highest-priority item for the predefined terminal.
                                    // If no item in the matched zones belongs to that terminal, the
                                    // default duration is used.
                                    useDefaultDuration = true;
                                    for (DeliveryRestrictionItem item : restrictionItemsByZones) {
                                        if (Objects.equal(item.getDeliveryTerminalId(), predefinedDeliveryTerminal.getId())) {
                                            dateTime = dateTime.plusMinutes(item.getDeliveryDurationInMinutes());
                                            useDefaultDuration = false;
                                            break;
                                        }
                                    }
                                } else {
                                    useDefaultDuration = true;
                                }
                            }
                        }
                    }
                }
                if (useDefaultDuration) {
                    dateTime = dateTime.plusMinutes(restrictions.getDefaultDeliveryDurationInMinutes());
                }
            }
        }
        // The date is set whichever branch chose the duration, replacing any date the caller had
        // given.
        delivery.setDeliveryDate(DateUtils.toDate(dateTime));

        // фиксируем сам факт автоматического проставления времени доставки
        delivery.setDeliveryDateSelectedManuallyForExternalOrder(false);
    }

    /**
     * Prices the order for a given department and terminal without changing the order. Modifiers
     * are copied with new ids, so setPrice and calculateModifiersSum only touch the copies. Lines
     * whose product is unknown are skipped. The result is the sum of the modifier sums plus amount
     * × price for each line, minus each discount, floored at zero.
     */
    @NotNull
    public BigDecimal calculateOrderSumForSelectedTerminal(
            @NotNull DeliveryOrderDto deliveryOrderDto, @NotNull Guid departmentId,
            @Nullable Guid terminalId, @Nullable BigDecimal discountOrIncreaseSum
    ) {

        BigDecimal sum = new BigDecimal(0);
        Department department = entityManager.getStrict(Department.class, departmentId);
        DeliveryTerminal terminal = null;
        // A null terminal id leaves terminal null, so prices come from the department alone.
        if (terminalId != null) {
            terminal = deliveryTerminalDao.getDeliveryTerminalById(terminalId);
        }

            for (DeliveryOrderItemDto item : deliveryOrderDto.getDeliveryOrderItems()) {
                Product product = entityManager.get(Product.class, item.getProduct().getProductId());
                if (product == null) {
                    continue;
                }

                List<DeliveryOrderItemModifierDto> copyModifiers = item.getModifiers().stream()
                        .map(source -> new DeliveryOrderItemModifierDto(Guid.next(), source.getAmount(), source.getSize(),
                                source.getPrice(), source.isPricePredefined(), source.getSum(), source.isDeleted(),
                                source.getModifierGroup(), source.getProduct(), source.isCommon())
                        )
                        .collect(Collectors.toList());

                for (DeliveryOrderItemModifierDto modifier : copyModifiers) {
                    // Modifier prices are looked up with the parent line's size, not the
                    // modifier's own size.
                    modifier.setPrice(ProductsHelper.getProductPrice(modifier.getProduct().getProductId(),
                            item.getSize() != null ? item.getSize().getId() : null,
                            terminal, department, deliveryOrderDto.getDeliveryDate(), entityManager, true));
                }

                Pair<List<SimpleChoiceBinding>, List<GroupChoiceBinding>> availableModifiers = ProductsHelper.getAvailableModifiers(product);
                ProductsHelper.calculateModifiersSum(availableModifiers, item.getAmount(), copyModifiers);
                for (DeliveryOrderItemModifierDto modifier : copyModifiers) {
                    sum = sum.add(modifier.getSum());
                }

                BigDecimal productPrice = ProductsHelper.getProductPrice(
                        item.getProduct().getProductId(), item.getSize() != null ? item.getSize().getId() : null,
                        terminal, department, deliveryOrderDto.getDeliveryDate(), entityManager, false
                );

                // The money strategy multiplies amount by price, for example 2 × 150.00 = 300.00,
                // and adds the result to the running total.
                sum = sum.add(DecimalUtils.MATH_MONEY_STRATEGY.multiply(item.getAmount(), productPrice));
            }


        // калькулируем сумму скидки и сумму заказа со скидкой
        final BigDecimal orderSum = sum;
        BigDecimal orderSumWithDiscount = orderSum;

        // Each discount is computed against the full sum before any discount, not the running
        // remainder. The result is then floored at zero after each subtraction. Example: sum 1000
        // with discounts 300 and 800 gives 700, then max(-100, 0) = 0.
        for (DeliveryDiscountDto discount : deliveryOrderDto.getDiscounts()) {
            final DiscountCardType discountCardType = entityManager.getStrict(DiscountCardType.class, discount.getDiscountCardType().getId());

            final BigDecimal discountSum = DiscountsHelper.calculateDiscountSumInternal(
                    entityManager, discountCardType, deliveryOrderDto.getDeliveryOrderItems(), discountOrIncreaseSum, orderSum);

            orderSumWithDiscount = orderSumWithDiscount.subtract(DecimalUtils.guardNulls(discountSum)).max(BigDecimal.ZERO);
        }
        return orderSumWithDiscount;
    }

    /**
     * Reprices the order in place for the given terminal, with no department: modifier prices and
     * sums, then line price and sum. It then recomputes the order sum from the stored sums, stores
     * each discount's amount on the discount, and sets the discounted total, floored at zero. When
     * no payment item is external, it also replaces the cash payment with one covering the new
     * total.
     */
    public void updatePrices(
            @NotNull DeliveryOrderDto deliveryOrderDto,
            @NotNull DeliveryTerminal deliveryTerminal, @Nullable BigDecimal discountOrIncreaseSum
    ) {
        for (DeliveryOrderItemDto item : deliveryOrderDto.getDeliveryOrderItems()) {
            Product product = entityManager.get(Product.class, item.getProduct().getProductId());
            if (product == null) {
                continue;
            }

            for (DeliveryOrderItemModifierDto modifier : item.getModifiers()) {
                modifier.setPrice(ProductsHelper.getProductPrice(modifier.getProduct().getProductId(),
                        item.getSize() != null ? item.getSize().getId() : null,
                        deliveryTerminal, null, deliveryOrderDto.getDeliveryDate(), entityManager, true));
            }

            Pair<List<SimpleChoiceBinding>, List<GroupChoiceBinding>> availableModifiers = ProductsHelper.getAvailableModifiers(product);
            // Modifier sums are calculated here on the order's own modifiers, so calculateSum
            // later sees the updated values.
            ProductsHelper.calculateModifiersSum(availableModifiers, item.getAmount(), item.getModifiers());

            item.setPrice(ProductsHelper.getProductPrice(
                    item.getProduct().getProductId(), item.getSize() != null ? item.getSize().getId() : null,
                    deliveryTerminal, null, deliveryOrderDto.getDeliveryDate(), entityManager, false
            ));
            item.setSum(DecimalUtils.MATH_MONEY_STRATEGY.multiply(item.getAmount(), item.getPrice()));
        }

        // калькулируем сумму скидки и сумму заказа со скидкой
        final BigDecimal orderSum = calculateSum(deliveryOrderDto);
        BigDecimal orderSumWithDiscount = orderSum;

        for (DeliveryDiscountDto discount : deliveryOrderDto.getDiscounts()) {
            final DiscountCardType discountCardType = entityManager.getStrict(DiscountCardType.class, discount.getDiscountCardType().getId());

            final BigDecimal discountSum = DiscountsHelper.calculateDiscountSumInternal(
                    entityManager, discountCardType, deliveryOrderDto.getDeliveryOrderItems(), discountOrIncreaseSum, orderSum);

            // The computed amount is written back to the discount first, and the subtraction then
            // reads that stored value.
            discount.setDiscountOrIncreaseSum(discountSum);
            orderSumWithDiscount = orderSumWithDiscount.subtract(DecimalUtils.guardNulls(discount.getDiscountOrIncreaseSum())).max(BigDecimal.ZERO);
        }
        deliveryOrderDto.setOrderSum(orderSumWithDiscount);

        // When any payment is external, all payment items are left as they are, even though the
        // order sum may have changed.
        boolean existExternalPaymentItems = deliveryOrderDto.getPaymentItems().stream()
                .anyMatch(DeliveryPaymentItemDto::isExternal);

        if (!existExternalPaymentItems) {
            CashPaymentType cashPaymentType = entityManager.get(CashPaymentType.class, PredefinedGuids.PAYMENT_TYPE_CASH.getId());
            // If the predefined cash payment type is missing, the payment items stay untouched.
            if(cashPaymentType != null) {
                PaymentTypeDto paymentTypeDto = new PaymentTypeDto(cashPaymentType.getId(), cashPaymentType.getName());
                CashDeliveryPaymentItemDto cash = new CashDeliveryPaymentItemDto(Guid.next(), paymentTypeDto, orderSumWithDiscount, false, true, false, false,
                        false, null, null, null);

                // Only the first non-external cash item is replaced. The new item is appended, so
                // it ends up last in the list.
                DeliveryPaymentItemDto oldCash = deliveryOrderDto.getPaymentItems().stream()
                        .filter(p -> !p.isExternal())
                        .filter(p -> p.getPaymentType().getId().equals(cashPaymentType.getId()))
                        .findFirst()
                        .orElse(null);

                if (oldCash != null) {
                    deliveryOrderDto.getPaymentItems().remove(oldCash);
                }
                deliveryOrderDto.getPaymentItems().add(cash);
            }
        }
    }

    /**
     * Adds each line's stored sum and its modifiers' stored sums. No repricing happens here, so
     * the values must already be current, as updatePrices ensures.
     */
    @NotNull
    private BigDecimal calculateSum(@NotNull DeliveryOrderDto deliveryOrderDto) {
        BigDecimal sum = BigDecimal.ZERO;

        for (DeliveryOrderItemDto item : deliveryOrderDto.getDeliveryOrderItems()) {
            sum = sum.add(item.getSum());

            for (DeliveryOrderItemModifierDto modifier : item.getModifiers()) {
                sum = sum.add(modifier.getSum());
            }
        }
        return sum;
    }

    /**
     * Returns the delivery service product and its menu price, or null whenever the cost does not
     * apply or cannot be priced. It is static and obtains its dependencies from
     * RestoServiceLocator rather than instance fields, so callers need no service instance.
     */
    @Nullable
    public static Pair<Product, BigDecimal> getDeliveryCost(@Nullable DeliveryRestrictionItem foundRestrictionItem, boolean isSelfService, Date deliveryDate, @Nullable Guid orderTypeId) {
        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        DeliveryRestrictions restrictions = em.getSingleton(DeliveryRestrictions.class);
        DeliveryTerminalDao deliveryTerminalDao = RestoServiceLocator.get(DeliveryTerminalDao.class);
        // A null order-type list means every order type qualifies. A non-null list requires a
        // non-null order type inside it. Example: list {A} with a null order type returns null.
        if (foundRestrictionItem == null || !restrictions.isAddDeliveryServiceCost() || isSelfService
                || (restrictions.getOrderTypesToAddDeliveryServiceCost() != null
                && (orderTypeId == null || !restrictions.getOrderTypesToAddDeliveryServiceCost().contains(orderTypeId)))
        ) {
            return null;
        }
        Guid deliveryTerminalId = foundRestrictionItem.getDeliveryTerminalId();
        if (deliveryTerminalId == null) {
            return null;
        }
        DeliveryTerminal deliveryTerminal = deliveryTerminalDao.getDeliveryTerminalById(deliveryTerminalId);
        if (deliveryTerminal.getDepartmentEntityId() == null) {
            return null;
        }

        DepartmentEntity department = em.getStrict(DepartmentEntity.class, deliveryTerminal.getDepartmentEntityId());
        // In same-product mode the shared default product is used; otherwise the item's own
        // product is used, and it may be null.
        Product product = restrictions.isUseSameDeliveryServiceProduct()
                ? restrictions.getDefaultDeliveryServiceProduct()
                : foundRestrictionItem.getDeliveryServiceProduct();
        if (product == null) {
            return null;
        }
        final Map<ProductSizeKey, Map<DepartmentPriceCategoryKey, PricingService.PriceIncludedPair>> prices = PricingService.getPricesIncludedInMenu(
                Collections.singleton(product), Collections.singleton(department), deliveryDate, true
        );
        // берём размер по умолчанию из активной шкалы, если он задан
        ProductSize productSize = product.getProductScaleActive() != null && product.getProductScaleActive().getDefaultProductSize() != null
                ? product.getProductScaleActive().getDefaultProductSize() : null;
        final Map<DepartmentPriceCategoryKey, PricingService.PriceIncludedPair> priceIncludedInMenu = prices.get(ProductSizeKey.of(product, productSize));
        if (priceIncludedInMenu == null) {
            return null;
        }
        // First tries the price for the terminal's client price category, then falls back to the
        // department's price with a null category.
        PricingService.PriceIncludedPair priceIncludedPair = priceIncludedInMenu.get(new DepartmentPriceCategoryKey(department, deliveryTerminal.getClientPriceCategory()));
        if (priceIncludedPair == null) {
            priceIncludedPair = priceIncludedInMenu.get(new DepartmentPriceCategoryKey(department, null));
        }
        // A price exists but is not included in the menu, so no delivery cost is charged.
        if (priceIncludedPair == null || !priceIncludedPair.isIncludedInMenu()) {
            return null;
        }
        BigDecimal price = priceIncludedPair.getPrice();
        return new Pair<>(product, price);
    }

    /**
     * Pairs a check state with the items still allowed. The items are sorted by priority only when
     * they came through getAllowedRestrictionInternal.
     */
    private static class RestrictionsWithResultState {

        private CheckDeliveryAutoAssignResult resultState;

        private List<DeliveryRestrictionItem> allowedItems;

        private RestrictionsWithResultState(CheckDeliveryAutoAssignResult resultState, List<DeliveryRestrictionItem> allowedItems) {
            this.resultState = resultState;
            this.allowedItems = allowedItems;
        }

        public CheckDeliveryAutoAssignResult getResultState() {
            return resultState;
        }

        public List<DeliveryRestrictionItem> getAllowedItems() {
            return allowedItems;
        }
    }

    /**
     * Collects the duration, location and current-department minimum sum error during
     * checkExternalDelivery. Each deny or allow call reads the values current at that moment, so
     * setters must run before results are built.
     */
    private static class CheckRestrictionResultBuilder {

        private long deliveryDurationInMinutes;

        private OrderLocationDto location;

        private String minSumErrorForCurrentDepartment;

        private CheckRestrictionResultBuilder() {

        }

        public CheckExternalDeliveryResult deny(@Nullable String problem, @NotNull CheckDeliveryAutoAssignResult rejectCause) {
            return CheckExternalDeliveryResult.createProblem(problem, deliveryDurationInMinutes, location, rejectCause);
        }

        public CheckExternalDeliveryResult allow() {
            return CheckExternalDeliveryResult.allow(deliveryDurationInMinutes, location);
        }

        public CheckExternalDeliveryResult allow(DeliveryRestrictionItem item) {
            return CheckExternalDeliveryResult.allow(deliveryDurationInMinutes, location, item);
        }

        /**
         * Проверка, что суммы хватает на доставку из текущего департамента
         */
        private CheckExternalDeliveryResult checkCurrentDepartmentSumOnly() {
            // Uses only the error stored at the start of checkExternalDelivery. The deny branch
            // reports REJECT_BY_MIN_SUM, and allow carries no restriction item.
            if (minSumErrorForCurrentDepartment != null) {
                return this.deny(minSumErrorForCurrentDepartment, CheckDeliveryAutoAssignResult.REJECT_BY_MIN_SUM);
            }
            return this.allow();
        }

        public void setDeliveryDurationInMinutes(long deliveryDurationInMinutes) {
            this.deliveryDurationInMinutes = deliveryDurationInMinutes;
        }

        public void setLocation(@Nullable OrderLocationDto location) {
            this.location = location;
        }

        public void setMinSumErrorForCurrentDepartment(@Nullable String minSumErrorForCurrentDepartment) {
            this.minSumErrorForCurrentDepartment = minSumErrorForCurrentDepartment;
        }
    }

    /**
     * Collects the duration and location during autoAssignDelivery. Because the duration is
     * overwritten per candidate, each result keeps the value set when that result was built.
     */
    private static class AutoAssignResultBuilder {

        private long deliveryDurationInMinutes;

        private OrderLocationDto location;

        private AutoAssignResultBuilder() {

        }

        /**
         * Localizes the error key before building the result; the String overload takes an already
         * formatted message.
         */
        public AutoAssignResult deny(@NotNull RestoServerErrors problem, @NotNull CheckDeliveryAutoAssignResult rejectCause) {
            return AutoAssignResult.createProblem(LocalizationUtil.getMessage(problem), deliveryDurationInMinutes, location, rejectCause);
        }

        public AutoAssignResult deny(@NotNull String problem, @NotNull CheckDeliveryAutoAssignResult rejectCause) {
            return AutoAssignResult.createProblem(problem, deliveryDurationInMinutes, location, rejectCause);
        }

        /**
         * Attaches the failing terminal, so the caller can see which candidate caused the first
         * recorded denial.
         */
        public AutoAssignResult deny(@NotNull String problem, DeliveryTerminal terminal,
                                     @NotNull CheckDeliveryAutoAssignResult rejectCause) {
            return AutoAssignResult.createProblem(problem, terminal, deliveryDurationInMinutes, location, rejectCause);
        }

        /**
         * A success carries the chosen terminal, the matching restriction item and the duration
         * set for that terminal.
         */
        public AutoAssignResult allow(DeliveryTerminal terminal, DeliveryRestrictionItem item) {
            return AutoAssignResult.createSuccess(terminal, deliveryDurationInMinutes, item, location);
        }

        public void setDeliveryDurationInMinutes(long deliveryDurationInMinutes) {
            this.deliveryDurationInMinutes = deliveryDurationInMinutes;
        }

        public void setLocation(@Nullable OrderLocationDto location) {
            this.location = location;
        }
    }
}
