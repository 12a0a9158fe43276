/*
 * Reads delivery configuration from the database and turns it into response objects for iikoBiz
 * requests: active delivery terminals, courier mobile settings, delivery restrictions with zones,
 * survey questions and applicable delivery discount card types. The public getters for terminals,
 * courier settings and restrictions run a private builder through HibernateSession.exec. The
 * builders read the DeliverySettings and DeliveryRestrictions singletons from the EntityManager.
 * The restriction and zone conversions fill in per-item values from global defaults when the "use
 * same" flags are set. Several conversions throw IikoBizRequestProcessException on data they
 * cannot map, and that aborts the whole response.
 */
package resto.iikonet.deliverySettings;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.chain.corporation.Department;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.hibernate.HibernateSession;
import resto.delivery.dao.DeliveryDiscountDao;
import resto.delivery.terminal.DeliveryTerminal;
import resto.delivery.terminal.dao.DeliveryTerminalDao;
import resto.front.card.DiscountCardType;
import resto.front.delivery.DeliveryRestrictionItem;
import resto.front.delivery.DeliveryRestrictions;
import resto.front.delivery.DeliverySettings;
import resto.front.delivery.geocode.DeliveryZone;
import resto.front.delivery.geocode.DeliveryZonePoint;
import resto.front.survey.SurveyItem;
import resto.iikobiz.IikoBizRequestProcessException;
import resto.iikonet.deliverySettings.deliveryRestrictions.DeliveryRestrictionItemInfo;
import resto.iikonet.deliverySettings.deliveryRestrictions.DeliveryRestrictionsInfo;
import resto.iikonet.deliverySettings.deliveryRestrictions.DeliveryZoneInfo;
import resto.iikonet.deliverySettings.deliveryTerminals.DeliveryTerminalInfo;
import resto.iikonet.deliverySettings.deliveryTerminals.DeliveryTerminalsResponse;
import resto.iikonet.deliverySettings.discounts.DeliveryDiscountsResponse;
import resto.iikonet.deliverySettings.discounts.DiscountCardTypeInfo;
import resto.iikonet.orders.CoordinatesInfo;
import resto.iikonet.orders.ExternalOrderService;
import resto.iikonet.orders.OrderRequestConverterService;
import resto.iikonet.survey.SurveyItemInfo;
import resto.iikonet.survey.SurveyItemsInfo;
import resto.iikonet.survey.SurveyType;
import resto.rpc.UsesDB;

public class DeliverySettingsService {

    /**
     * The three dependencies are checked for null and set once in the constructor, so every method
     * can use them directly.
     */
    @NotNull
    private final DeliveryTerminalDao deliveryTerminalDao;
    @NotNull
    private final DeliveryDiscountDao deliveryDiscountDao;
    @NotNull
    private final EntityManager entityManager;

    /**
     * Checks the arguments in declaration order, so only the first null one is named in the
     * IllegalArgumentException.
     */
    public DeliverySettingsService(@NotNull EntityManager entityManager,
                                   @NotNull DeliveryTerminalDao deliveryTerminalDao,
                                   @NotNull DeliveryDiscountDao deliveryDiscountDao) {
        if (entityManager == null) {
            throw new IllegalArgumentException(
                    String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "entityManager",
                            "resto/iikonet/deliverySettings/DeliverySettingsService", "<init>"));
        } else if (deliveryTerminalDao == null) {
            throw new IllegalArgumentException(
                    String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null",
                            "deliveryTerminalDao", "resto/iikonet/deliverySettings/DeliverySettingsService",
                            "<init>"));
        } else if (deliveryDiscountDao == null) {
            throw new IllegalArgumentException(
                    String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null",
                            "deliveryDiscountDao", "resto/iikonet/deliverySettings/DeliverySettingsService",
                            "<init>"));
        } else {
            this.entityManager = entityManager;
            this.deliveryTerminalDao = deliveryTerminalDao;
            this.deliveryDiscountDao = deliveryDiscountDao;
        }
    }

    @UsesDB(write = false, requiresSync = false)
    @NotNull
    public DeliveryTerminalsResponse getDeliveryTerminals() {
        // The builder is passed as a method reference to HibernateSession.exec; a null result is
        // turned into IllegalStateException so callers never see null.
        DeliveryTerminalsResponse response = HibernateSession.exec(this::getDeliveryTerminalsInternal);
        if (response == null) {
            throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null",
                    "resto/iikonet/deliverySettings/DeliverySettingsService", "getDeliveryTerminals"));
        } else {
            return response;
        }
    }

    @UsesDB(write = false, requiresSync = false)
    @NotNull
    public DeliveryCourierMobileSettingsResponse getDeliveryCourierMobileSettings() {
        DeliveryCourierMobileSettingsResponse response =
                HibernateSession.exec(this::getDeliveryCourierMobileSettingsInternal);
        if (response == null) {
            throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null",
                    "resto/iikonet/deliverySettings/DeliverySettingsService", "getDeliveryCourierMobileSettings"));
        } else {
            return response;
        }
    }

    /**
     * The courier update frequency comes from getMobileDeliveryUpdateFrequency on the
     * DeliverySettings singleton; the other three values map one-to-one by name.
     */
    private DeliveryCourierMobileSettingsResponse getDeliveryCourierMobileSettingsInternal() {
        DeliverySettings deliverySettings = entityManager.getSingleton(DeliverySettings.class);
        return new DeliveryCourierMobileSettingsResponse(
                deliverySettings.isValidateCourierLocationOnCompleteDelivery(),
                deliverySettings.getRangeAroundAddressForCompleteDelivery(),
                deliverySettings.getMobileDeliveryUpdateFrequency(),
                deliverySettings.isShowAlertTimerInMobile());
    }

    private DeliveryTerminalsResponse getDeliveryTerminalsInternal() {
        List<DeliveryTerminalInfo> terminalsDtos = Lists.newArrayList();
        // Only terminals returned by getActiveDeliveryTerminals are included, each converted by
        // ExternalOrderService in iteration order; an empty collection gives a response with an
        // empty list.
        Collection<DeliveryTerminal> terminals = deliveryTerminalDao.getActiveDeliveryTerminals();
        for (DeliveryTerminal terminal : terminals) {
            terminalsDtos.add(ExternalOrderService.convertToDeliveryTerminalInfo(terminal));
        }
        return new DeliveryTerminalsResponse(terminalsDtos);
    }

    public DeliveryRestrictionsInfo getDeliveryRestrictions() {
        return HibernateSession.exec(this::getDeliveryRestrictionsInternal);
    }

    /**
     * The default self-service duration is taken from DeliverySettings, while every other default
     * comes from DeliveryRestrictions, so both singletons are needed.
     */
    private DeliveryRestrictionsInfo getDeliveryRestrictionsInternal() {
        DeliveryRestrictions restrictions = entityManager.getSingleton(DeliveryRestrictions.class);
        DeliverySettings deliverySettings = entityManager.getSingleton(DeliverySettings.class);
        List<DeliveryRestrictionItemInfo> deliveryRestrictionItemInfoList = Lists.newArrayList();
        // Each item is converted separately, and a department without a CRM id throws; one such
        // item fails the whole restrictions response.
        for (DeliveryRestrictionItem restrictionItem : restrictions.getRestrictions()) {
            deliveryRestrictionItemInfoList.add(convertToDeliveryRestrictionItemInfo(restrictionItem));
        }
        List<DeliveryZoneInfo> deliveryZoneInfoList = Lists.newArrayList();
        for (DeliveryZone zone : restrictions.getDeliveryZones()) {
            deliveryZoneInfoList.add(convertToDeliveryZoneInfo(zone));
        }
        return new DeliveryRestrictionsInfo(
                restrictions.getDeliveryRegionsMapUrl(),
                restrictions.getDefaultDeliveryDurationInMinutes(),
                deliverySettings.getDefaultSelfServiceDeliveryDurationInMinutes(),
                restrictions.isUseSameDeliveryDuration(),
                restrictions.isUseSameMinSum(),
                restrictions.getDefaultMinSum(),
                restrictions.isUseSameWorkTimeInterval(),
                restrictions.getDefaultFrom() == null ? null : restrictions.getDefaultFrom().getMinutes(),
                restrictions.getDefaultTo() == null ? null : restrictions.getDefaultTo().getMinutes(),
                restrictions.isUseSameRestrictionsOnAllWeek(),
                deliveryRestrictionItemInfoList,
                deliveryZoneInfoList);
    }

    /**
     * Builds the outgoing item by taking each of min sum, work interval and delivery duration
     * either from the global defaults or from the item itself, as chosen by the matching isUseSame
     * flag. It reads the DeliveryRestrictions singleton on its own, so it also works when called
     * outside getDeliveryRestrictionsInternal.
     */
    public DeliveryRestrictionItemInfo convertToDeliveryRestrictionItemInfo(
            @NotNull DeliveryRestrictionItem restrictionItem) {
        if (restrictionItem == null) {
            throw new IllegalArgumentException(String.format(
                    "Argument for @NotNull parameter '%s' of %s.%s must not be null",
                    "restrictionItem", "resto/iikonet/deliverySettings/DeliverySettingsService",
                    "convertToDeliveryRestrictionItemInfo"));
        } else {
            DeliveryRestrictions restrictions = entityManager.getSingleton(DeliveryRestrictions.class);
            // Resolved before anything else, so an item whose department has no CRM id fails
            // before any other field is read.
            String crmId = getCrmId(restrictionItem.getDepartmentId());
            BigDecimal minSum;
            // Example: with isUseSameMinSum true, a default of 500 and an item min sum of 300, the
            // item is sent with 500; with the flag false it is sent with 300.
            if (restrictions.isUseSameMinSum()) {
                minSum = restrictions.getDefaultMinSum();
            } else {
                minSum = restrictionItem.getMinSum();
            }
            Integer from;
            Integer to;
            // Both bounds follow the same flag, so the default and per-item bounds are never
            // mixed; a null bound on the chosen side is sent as null.
            if (restrictions.isUseSameWorkTimeInterval()) {
                from = restrictions.getDefaultFrom() == null ? null : restrictions.getDefaultFrom().getMinutes();
                to = restrictions.getDefaultTo() == null ? null : restrictions.getDefaultTo().getMinutes();
            } else {
                from = restrictionItem.getFrom() == null ? null : restrictionItem.getFrom().getMinutes();
                to = restrictionItem.getTo() == null ? null : restrictionItem.getTo().getMinutes();
            }
            long deliveryDurationInMinutes;
            if (restrictions.isUseSameDeliveryDuration()) {
                deliveryDurationInMinutes = restrictions.getDefaultDeliveryDurationInMinutes();
            } else {
                deliveryDurationInMinutes = restrictionItem.getDeliveryDurationInMinutes();
            }

            return new DeliveryRestrictionItemInfo(
                    minSum,
                    restrictionItem.getDeliveryTerminalId() == null ?
                            null :
                            restrictionItem.getDeliveryTerminalId().toUUID(),
                    crmId,
                    restrictionItem.getZone(),
                    restrictionItem.getWeekMap(),
                    from, to,
                    restrictionItem.getPriority(),
                    deliveryDurationInMinutes);
        }
    }

    /**
     * Returns the department's CRM id only when it is non-null and non-empty; otherwise it throws
     * IikoBizRequestProcessException, naming both the department and its id so the missing setting
     * can be found.
     */
    private String getCrmId(@NotNull Guid departmentId) {
        if (departmentId == null) {
            throw new IllegalArgumentException(String.format(
                    "Argument for @NotNull parameter '%s' of %s.%s must not be null",
                    "departmentId", "resto/iikonet/deliverySettings/DeliverySettingsService",
                    "getCrmId"));
        } else {
            Department department = entityManager.getStrict(Department.class, departmentId);
            String crmId = department.getCrmId();
            if (crmId != null && !crmId.isEmpty()) {
                return crmId;
            } else {
                throw new IikoBizRequestProcessException(String.format(
                        "CrmId is not set for department %s (%s), which one of delivery restriction item belongs to.",
                        department.getName(), departmentId));
            }
        }
    }

    /**
     * Keeps the zone name and converts its points one by one in order, so the polygon's vertex
     * order is preserved.
     */
    private static DeliveryZoneInfo convertToDeliveryZoneInfo(@NotNull DeliveryZone deliveryZone) {
        if (deliveryZone == null) {
            throw new IllegalArgumentException(String.format(
                    "Argument for @NotNull parameter '%s' of %s.%s must not be null",
                    "deliveryZone", "resto/iikonet/deliverySettings/DeliverySettingsService",
                    "convertToDeliveryZoneInfo"));
        } else {
            List<CoordinatesInfo> coordinatesInfoList = Lists.newArrayList();
            for (DeliveryZonePoint zonePoint : deliveryZone.getCoordinates()) {
                coordinatesInfoList.add(convertToCoordinatesInfo(zonePoint));
            }
            return new DeliveryZoneInfo(deliveryZone.getName(), coordinatesInfoList);
        }
    }

    private static CoordinatesInfo convertToCoordinatesInfo(@NotNull DeliveryZonePoint deliveryZonePoint) {
        if (deliveryZonePoint == null) {
            throw new IllegalArgumentException(String.format(
                    "Argument for @NotNull parameter '%s' of %s.%s must not be null",
                    "deliveryZonePoint", "resto/iikonet/deliverySettings/DeliverySettingsService",
                    "convertToCoordinatesInfo"));
        } else {
            // Both coordinates are converted with doubleValue(), so the DTO carries plain doubles.
            return new CoordinatesInfo(
                    deliveryZonePoint.getX().doubleValue(),
                    deliveryZonePoint.getY().doubleValue());
        }
    }


    public SurveyItemsInfo getSurveyItems(@Nullable UUID orderId) {
        // Returns every survey item that getAllNotDeletedCopy yields, converted by
        // convertToSurveyItemsInfo.
        return convertToSurveyItemsInfo(entityManager.getAllNotDeletedCopy(SurveyItem.class));
    }


    private static SurveyItemsInfo convertToSurveyItemsInfo(Iterable<SurveyItem> surveyItems) {
        List<SurveyItemInfo> surveyItemInfoList = Lists.newArrayList();
        for (SurveyItem surveyItem : surveyItems) {
            // Each item becomes an entry with its id as a UUID, its type mapped by convertToDto
            // and its question text; an unsupported type throws and fails the whole list.
            SurveyItemInfo surveyItemInfo = new SurveyItemInfo(
                    surveyItem.getId().toUUID(), convertToDto(surveyItem.getType()), surveyItem.getQuestion());
            surveyItemInfoList.add(surveyItemInfo);
        }
        return new SurveyItemsInfo(surveyItemInfoList);
    }

    /**
     * Throws IllegalArgumentException when sourceKey is null, then builds the response from the
     * card types returned by the discount DAO.
     */
    public DeliveryDiscountsResponse getApplicableDeliveryDiscounts(@NotNull String sourceKey) {
        if (sourceKey == null) {
            throw new IllegalArgumentException(String.format(
                    "Argument for @NotNull parameter '%s' of %s.%s must not be null",
                    "sourceKey", "resto/iikonet/deliverySettings/DeliverySettingsService",
                    "getApplicableDeliveryDiscounts"));
        } else {
            List<DiscountCardType> deliveryDiscountCardTypes = deliveryDiscountDao.getDiscountCardTypes();
            DeliveryDiscountsResponse response = new DeliveryDiscountsResponse();
            for (DiscountCardType discountCardType : deliveryDiscountCardTypes) {
                // Card types that OrderRequestConverterService reports it cannot process are
                // skipped, so the response lists only types that an incoming order can use; if all
                // are skipped, the response holds no discounts.
                if (!OrderRequestConverterService.canProcessDiscountCardType(discountCardType)) {
                    continue;
                }
                response.getDiscounts().add(new DiscountCardTypeInfo(discountCardType));
            }
            return response;
        }
    }

    /**
     * Maps the domain survey type to the DTO enum of the same name for the four known constants;
     * any other constant throws IikoBizRequestProcessException, and a null type throws
     * NullPointerException from the enum switch.
     */
    private static SurveyType convertToDto(resto.front.survey.SurveyType type) {
        switch (type) {
            case COMMON:
                return SurveyType.COMMON;
            case COURIER:
                return SurveyType.COURIER;
            case DELIVERY_OPERATOR:
                return SurveyType.DELIVERY_OPERATOR;
            case DELIVERY_FOOD:
                return SurveyType.DELIVERY_FOOD;
            default:
                throw new IikoBizRequestProcessException(String.format("Not supported survey type '%s'", type));
        }
    }
}
