/*
 * Translates delivery payment items between the domain model and the front-end DTOs, in both
 * directions. The static convert path reads a stored item and builds the matching DTO subtype,
 * together with the nested payment type, cheque and organization details. The instance path,
 * createPaymentItem, looks up the DTO's id through the orders DAO. It then either builds a new
 * domain item bound to the given order or overwrites selected fields of the stored one, resolving
 * the payment type and any counteragent through the entity manager. Both directions dispatch by
 * instanceof chains over the same payment families and raise a RestoException for any other type.
 */
package resto.frontDelivery.converters;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.db.EntityManager;
import resto.delivery.dao.DeliveryOrdersDao;
import resto.delivery.order.AbstractDeliveryOrder;
import resto.delivery.paymentitem.CashDeliveryPaymentItem;
import resto.delivery.paymentitem.ChequeAdditionalInfo;
import resto.delivery.paymentitem.DeliveryPaymentItem;
import resto.delivery.paymentitem.OrganizationDetailsInfo;
import resto.delivery.paymentitem.VoucherDeliveryPaymentItem;
import resto.delivery.paymentitem.WriteoffDeliveryPaymentItem;
import resto.delivery.paymentitem.credit.CreditDeliveryPaymentItem;
import resto.delivery.paymentitem.noncash.CardDeliveryPaymentItem;
import resto.delivery.paymentitem.noncash.ExternalApiDeliveryPaymentItem;
import resto.delivery.paymentitem.noncash.NonCashDeliveryPaymentItem;
import resto.delivery.paymentitem.noncash.PlastekDeliveryPaymentItem;
import resto.delivery.paymentitem.noncash.SbrfDeliveryPaymentItem;
import resto.delivery.paymentitem.noncash.SmartSaleDeliveryPaymentItem;
import resto.delivery.paymentitem.noncash.TrposDeliveryPaymentItem;
import resto.delivery.paymentitem.noncash.iikoCard51.IikoCard51DeliveryPaymentItem;
import resto.delivery.paymentitem.noncash.iikoCard51.IikoCard51SearchScope;
import resto.delivery.paymentitem.noncash.iikoNet.IikoNetDeliveryPaymentItem;
import resto.delivery.paymentitem.noncash.iikoNet.IikoNetExternalIdType;
import resto.front.User;
import resto.front.payment.PaymentType;
import resto.frontDelivery.dto.order.PaymentTypeDto;
import resto.frontDelivery.dto.paymentitem.CashDeliveryPaymentItemDto;
import resto.frontDelivery.dto.paymentitem.ChequeAdditionalInfoDto;
import resto.frontDelivery.dto.paymentitem.DeliveryPaymentItemDto;
import resto.frontDelivery.dto.paymentitem.OrganizationDetailsInfoDto;
import resto.frontDelivery.dto.paymentitem.VoucherDeliveryPaymentItemDto;
import resto.frontDelivery.dto.paymentitem.WriteoffDeliveryPaymentItemDto;
import resto.frontDelivery.dto.paymentitem.credit.CreditDeliveryPaymentItemDto;
import resto.frontDelivery.dto.paymentitem.noncash.CardDeliveryPaymentItemDto;
import resto.frontDelivery.dto.paymentitem.noncash.ExternalApiDeliveryPaymentItemDto;
import resto.frontDelivery.dto.paymentitem.noncash.NonCashDeliveryPaymentItemDto;
import resto.frontDelivery.dto.paymentitem.noncash.PlastekDeliveryPaymentItemDto;
import resto.frontDelivery.dto.paymentitem.noncash.SbrfDeliveryPaymentItemDto;
import resto.frontDelivery.dto.paymentitem.noncash.SmartSaleDeliveryPaymentItemDto;
import resto.frontDelivery.dto.paymentitem.noncash.TrposDeliveryPaymentItemDto;
import resto.frontDelivery.dto.paymentitem.noncash.iikoCard51.IikoCard51DeliveryPaymentItemDto;
import resto.frontDelivery.dto.paymentitem.noncash.iikoCard51.IikoCard51SearchScopeDto;
import resto.frontDelivery.dto.paymentitem.noncash.iikoNet.IikoNetDeliveryPaymentItemDto;
import resto.frontDelivery.dto.paymentitem.noncash.iikoNet.IikoNetExternalIdTypeDto;
import resto.frontDelivery.dto.user.UserDto;
import resto.utils.exceptions.EnumNotImplementedException;

/**
 * Holds only the two collaborators that the DTO-to-domain direction needs. The domain-to-DTO
 * direction is static and can be called without an instance.
 */
public class PaymentItemConverter {
    /**
     * Loads the PaymentType and, for credit items, the counteragent User by the ids carried in
     * incoming DTOs. The DTO's own name or user data is never used in their place.
     */
    @NotNull
    private final EntityManager entityManager;
    /**
     * Queried once per createPaymentItem call for a stored item with the DTO's id. The helpers
     * treat a null answer as the signal to construct a new item instead of updating.
     */
    @NotNull
    private final DeliveryOrdersDao deliveryOrdersDao;

    /**
     * Both collaborators are stored as given; nothing is looked up until createPaymentItem runs.
     */
    public PaymentItemConverter(@NotNull EntityManager entityManager,
                                @NotNull DeliveryOrdersDao deliveryOrdersDao) {
        this.entityManager = entityManager;
        this.deliveryOrdersDao = deliveryOrdersDao;
    }

    /**
     * Builds the DTO for a stored item. The shared parts (payment type, optional cheque details,
     * optional organization details) are converted once up front and handed to whichever per-type
     * builder is chosen, so every branch receives the same nested objects. Absent nested details
     * stay null in the DTO.
     */
    @NotNull
    public static DeliveryPaymentItemDto convert(@NotNull DeliveryPaymentItem paymentItem) {
        PaymentType paymentType = paymentItem.getPaymentType();
        // Only the id and the name of the payment type travel into the DTO; no other data of the
        // PaymentType entity is carried over.
        PaymentTypeDto paymentTypeDto = new PaymentTypeDto(paymentType.getId(), paymentType.getName());
        // The getter is read twice, once for the null test and once for the conversion; a null
        // result simply leaves the DTO part null.
        ChequeAdditionalInfoDto chequeAdditionalInfo = paymentItem.getChequeAdditionalInfo() != null
                ? convertChequeAdditionalInfo(paymentItem.getChequeAdditionalInfo())
                : null;
        OrganizationDetailsInfoDto organizationDetailsInfo = paymentItem.getOrganizationDetailsInfo() != null
                ? convertOrganizationDetailsInfo(paymentItem.getOrganizationDetailsInfo())
                : null;

        // Non-cash is tested first and hands off to its own subtype chain. Because instanceof also
        // matches subclasses, the order of these tests decides which builder wins for a class that
        // passes more than one of them.
        if (paymentItem instanceof NonCashDeliveryPaymentItem) {
            return convertNonCashDeliveryPaymentItem((NonCashDeliveryPaymentItem) paymentItem, paymentTypeDto, chequeAdditionalInfo, organizationDetailsInfo);
        } else if (paymentItem instanceof CashDeliveryPaymentItem) {
            // Cash items carry no subtype data, so the DTO is built inline from the common fields
            // in the usual order: sum, prepay, preliminary, external, processed, fiscalized,
            // additional data, then the two nested parts.
            return new CashDeliveryPaymentItemDto(
                    paymentItem.getId(),
                    paymentTypeDto,
                    paymentItem.getSum(),
                    paymentItem.isPrepay(),
                    paymentItem.isPreliminary(),
                    paymentItem.isExternal(),
                    paymentItem.isProcessedExternally(),
                    paymentItem.isFiscalizedExternally(),
                    paymentItem.getAdditionalData(),
                    chequeAdditionalInfo,
                    organizationDetailsInfo);
        } else if (paymentItem instanceof CreditDeliveryPaymentItem) {
            return convertCreditDeliveryPaymentItem((CreditDeliveryPaymentItem) paymentItem, paymentTypeDto, chequeAdditionalInfo, organizationDetailsInfo);
        } else if (paymentItem instanceof WriteoffDeliveryPaymentItem) {
            return convertWriteoffDeliveryPaymentItem((WriteoffDeliveryPaymentItem) paymentItem, paymentTypeDto, chequeAdditionalInfo, organizationDetailsInfo);
        } else if (paymentItem instanceof VoucherDeliveryPaymentItem) {
            return convertVoucherDeliveryPaymentItem((VoucherDeliveryPaymentItem) paymentItem, paymentTypeDto, chequeAdditionalInfo, organizationDetailsInfo);
        } else {
            // Reached for any item outside the five handled families. The message ends with the
            // runtime class name, so the log shows exactly which class was not mapped.
            throw createUnsupportedPaymentItemException(paymentItem);
        }
    }

    /**
     * Copies the four cheque fields one to one. The domain object's strict-receipt flag becomes
     * the DTO's first constructor argument, and the reverse overload reads that flag back through
     * isNeedReceipt.
     */
    @NotNull
    private static ChequeAdditionalInfoDto convertChequeAdditionalInfo(@NotNull ChequeAdditionalInfo chequeAdditionalInfo) {
        return new ChequeAdditionalInfoDto(
                chequeAdditionalInfo.isNeedReceiptStrict(),
                chequeAdditionalInfo.getPhone(),
                chequeAdditionalInfo.getEmail(),
                chequeAdditionalInfo.getSettlementPlace()
        );
    }

    /**
     * Copies customer id, name, code, accounting reason code and address in the same order that
     * the reverse overload uses, so the five fields stay aligned in both directions.
     */
    @NotNull
    private static OrganizationDetailsInfoDto convertOrganizationDetailsInfo(@NotNull OrganizationDetailsInfo organizationDetailsInfo) {
        return new OrganizationDetailsInfoDto(
                organizationDetailsInfo.getCustomerId(),
                organizationDetailsInfo.getName(),
                organizationDetailsInfo.getCode(),
                organizationDetailsInfo.getAccountingReasonCode(),
                organizationDetailsInfo.getAddress()
        );
    }

    /**
     * Second-level dispatch for non-cash items. The caller has already built the shared nested
     * parts, so this method only adds the subtype-specific fields. A non-cash item of an unlisted
     * subtype throws the same unsupported-type exception as convert, rather than being reduced to
     * a generic non-cash DTO.
     */
    @NotNull
    private static NonCashDeliveryPaymentItemDto convertNonCashDeliveryPaymentItem(@NotNull NonCashDeliveryPaymentItem paymentItem,
                                                                                   @NotNull PaymentTypeDto paymentTypeDto,
                                                                                   @Nullable ChequeAdditionalInfoDto chequeAdditionalInfo,
                                                                                   @Nullable OrganizationDetailsInfoDto organizationDetailsInfo) {
        // Unlike most builders in this chain, the iikoNet DTO takes no prepay flag. Besides the
        // common fields, it carries the card number, the external id with its type mapped to the
        // DTO enum, and the discount.
        if (paymentItem instanceof IikoNetDeliveryPaymentItem) {
            IikoNetDeliveryPaymentItem iikoNetDeliveryPaymentItem = (IikoNetDeliveryPaymentItem) paymentItem;
            return new IikoNetDeliveryPaymentItemDto(
                    paymentItem.getId(),
                    paymentTypeDto,
                    paymentItem.getSum(),
                    paymentItem.isPreliminary(),
                    paymentItem.isExternal(),
                    paymentItem.isProcessedExternally(),
                    paymentItem.isFiscalizedExternally(),
                    iikoNetDeliveryPaymentItem.getCardNumber(),
                    convertIikoNetExternalIdType(iikoNetDeliveryPaymentItem.getExternalIdType()),
                    iikoNetDeliveryPaymentItem.getExternalId(),
                    iikoNetDeliveryPaymentItem.getDiscount(),
                    paymentItem.getAdditionalData(),
                    chequeAdditionalInfo,
                    organizationDetailsInfo);
        } else if (paymentItem instanceof PlastekDeliveryPaymentItem) {
            // Plastek and plain card items are mapped the same way, each adding only the card
            // number after the flags. The Plastek test sits above the card test, so it decides the
            // DTO type for a class that would pass both.
            PlastekDeliveryPaymentItem plastekDeliveryPaymentItem = (PlastekDeliveryPaymentItem) paymentItem;
            return new PlastekDeliveryPaymentItemDto(
                    paymentItem.getId(),
                    paymentTypeDto,
                    paymentItem.getSum(),
                    paymentItem.isPrepay(),
                    paymentItem.isPreliminary(),
                    paymentItem.isExternal(),
                    paymentItem.isProcessedExternally(),
                    paymentItem.isFiscalizedExternally(),
                    plastekDeliveryPaymentItem.getCardNumber(),
                    paymentItem.getAdditionalData(),
                    chequeAdditionalInfo,
                    organizationDetailsInfo);
        } else if (paymentItem instanceof CardDeliveryPaymentItem) {
            CardDeliveryPaymentItem cardDeliveryPaymentItem = (CardDeliveryPaymentItem) paymentItem;
            return new CardDeliveryPaymentItemDto(
                    paymentItem.getId(),
                    paymentTypeDto,
                    paymentItem.getSum(),
                    paymentItem.isPrepay(),
                    paymentItem.isPreliminary(),
                    paymentItem.isExternal(),
                    paymentItem.isProcessedExternally(),
                    paymentItem.isFiscalizedExternally(),
                    cardDeliveryPaymentItem.getCardNumber(),
                    paymentItem.getAdditionalData(),
                    chequeAdditionalInfo,
                    organizationDetailsInfo);
        } else if (paymentItem instanceof SbrfDeliveryPaymentItem) {
            // Sbrf, SmartSale and Trpos items carry only the common fields, so these branches
            // differ only in the DTO class they create.
            return new SbrfDeliveryPaymentItemDto(
                    paymentItem.getId(),
                    paymentTypeDto,
                    paymentItem.getSum(),
                    paymentItem.isPrepay(),
                    paymentItem.isPreliminary(),
                    paymentItem.isExternal(),
                    paymentItem.isProcessedExternally(),
                    paymentItem.isFiscalizedExternally(),
                    paymentItem.getAdditionalData(),
                    chequeAdditionalInfo,
                    organizationDetailsInfo);
        } else if (paymentItem instanceof SmartSaleDeliveryPaymentItem) {
            return new SmartSaleDeliveryPaymentItemDto(
                    paymentItem.getId(),
                    paymentTypeDto,
                    paymentItem.getSum(),
                    paymentItem.isPrepay(),
                    paymentItem.isPreliminary(),
                    paymentItem.isExternal(),
                    paymentItem.isProcessedExternally(),
                    paymentItem.isFiscalizedExternally(),
                    paymentItem.getAdditionalData(),
                    chequeAdditionalInfo,
                    organizationDetailsInfo);
        } else if (paymentItem instanceof TrposDeliveryPaymentItem) {
            return new TrposDeliveryPaymentItemDto(
                    paymentItem.getId(),
                    paymentTypeDto,
                    paymentItem.getSum(),
                    paymentItem.isPrepay(),
                    paymentItem.isPreliminary(),
                    paymentItem.isExternal(),
                    paymentItem.isProcessedExternally(),
                    paymentItem.isFiscalizedExternally(),
                    paymentItem.getAdditionalData(),
                    chequeAdditionalInfo,
                    organizationDetailsInfo);
        } else if (paymentItem instanceof ExternalApiDeliveryPaymentItem) {
            ExternalApiDeliveryPaymentItem externalApiDeliveryPaymentItem = (ExternalApiDeliveryPaymentItem) paymentItem;
            // In this DTO constructor the custom data goes last, after the nested parts. The
            // domain constructor used on the way back takes it right after the additional data, so
            // keep the positions straight when editing either call.
            return new ExternalApiDeliveryPaymentItemDto(
                    paymentItem.getId(),
                    paymentTypeDto,
                    paymentItem.getSum(),
                    paymentItem.isPrepay(),
                    paymentItem.isPreliminary(),
                    paymentItem.isExternal(),
                    paymentItem.isProcessedExternally(),
                    paymentItem.isFiscalizedExternally(),
                    paymentItem.getAdditionalData(),
                    chequeAdditionalInfo,
                    organizationDetailsInfo,
                    externalApiDeliveryPaymentItem.getCustomData());
        } else if (paymentItem instanceof IikoCard51DeliveryPaymentItem) {
            IikoCard51DeliveryPaymentItem iikoCard51DeliveryPaymentItem = (IikoCard51DeliveryPaymentItem) paymentItem;
            // Like iikoNet, this builder takes no prepay flag. It adds the credential and the
            // search scope, mapped to the DTO enum.
            return new IikoCard51DeliveryPaymentItemDto(
                    paymentItem.getId(),
                    paymentTypeDto,
                    paymentItem.getSum(),
                    paymentItem.isPreliminary(),
                    paymentItem.isExternal(),
                    paymentItem.isProcessedExternally(),
                    paymentItem.isFiscalizedExternally(),
                    iikoCard51DeliveryPaymentItem.getCredential(),
                    convertIikoCard51SearchScope(iikoCard51DeliveryPaymentItem.getSearchScope()),
                    paymentItem.getAdditionalData(),
                    chequeAdditionalInfo,
                    organizationDetailsInfo);
        } else {
            // Any other non-cash subtype stops here and raises the unsupported-type exception.
            throw createUnsupportedPaymentItemException(paymentItem);
        }
    }

    /**
     * Maps each of the four external id kinds to the DTO constant of the same name. A domain
     * constant with no case falls to default and throws EnumNotImplementedException, so a new
     * constant needs a case here and in the reverse mapping. A null argument fails in the switch
     * itself with a NullPointerException.
     */
    @NotNull
    private static IikoNetExternalIdTypeDto convertIikoNetExternalIdType(@NotNull IikoNetExternalIdType iikoNetExternalIdType) {
        switch (iikoNetExternalIdType) {
            case ID:
                return IikoNetExternalIdTypeDto.ID;
            case MAGNET_CARD:
                return IikoNetExternalIdTypeDto.MAGNET_CARD;
            case PHONE:
                return IikoNetExternalIdTypeDto.PHONE;
            case BARCODE:
                return IikoNetExternalIdTypeDto.BARCODE;
            default:
                throw new EnumNotImplementedException(iikoNetExternalIdType);
        }
    }

    /**
     * One-to-one mapping of the four search scopes. An unmatched constant throws
     * EnumNotImplementedException, and the reverse mapping has to be kept in step with this one.
     */
    @NotNull
    private static IikoCard51SearchScopeDto convertIikoCard51SearchScope(@NotNull IikoCard51SearchScope searchScope) {
        switch (searchScope) {
            case PHONE:
                return IikoCard51SearchScopeDto.PHONE;
            case CARD_NUMBER:
                return IikoCard51SearchScopeDto.CARD_NUMBER;
            case CARD_TRACK:
                return IikoCard51SearchScopeDto.CARD_TRACK;
            case PAYMENT_TOKEN:
                return IikoCard51SearchScopeDto.PAYMENT_TOKEN;
            default:
                throw new EnumNotImplementedException(searchScope);
        }
    }

    /**
     * Wraps the item's counteragent User in a UserDto. No entity manager lookup is needed because
     * the stored item already holds the entity.
     */
    @NotNull
    private static CreditDeliveryPaymentItemDto convertCreditDeliveryPaymentItem(@NotNull CreditDeliveryPaymentItem paymentItem,
                                                                                 @NotNull PaymentTypeDto paymentTypeDto,
                                                                                 @Nullable ChequeAdditionalInfoDto chequeAdditionalInfo,
                                                                                 @Nullable OrganizationDetailsInfoDto organizationDetailsInfo) {
        User counteragent = paymentItem.getCounteragent();
        return new CreditDeliveryPaymentItemDto(paymentItem.getId(), paymentTypeDto,
                paymentItem.getSum(), paymentItem.isPrepay(), paymentItem.isPreliminary(),
                paymentItem.isExternal(), paymentItem.isProcessedExternally(), paymentItem.isFiscalizedExternally(),
                new UserDto(counteragent),
                paymentItem.getAdditionalData(),
                chequeAdditionalInfo,
                organizationDetailsInfo);
    }

    /**
     * Write-off DTOs carry a reason and a ratio. In this constructor the reason comes before the
     * additional data and the ratio after it, whereas the domain constructor takes both at the
     * end.
     */
    @NotNull
    private static WriteoffDeliveryPaymentItemDto convertWriteoffDeliveryPaymentItem(@NotNull WriteoffDeliveryPaymentItem paymentItem,
                                                                                     @NotNull PaymentTypeDto paymentTypeDto,
                                                                                     @Nullable ChequeAdditionalInfoDto chequeAdditionalInfo,
                                                                                     @Nullable OrganizationDetailsInfoDto organizationDetailsInfo) {
        return new WriteoffDeliveryPaymentItemDto(
                paymentItem.getId(),
                paymentTypeDto,
                paymentItem.getSum(),
                paymentItem.isPrepay(),
                paymentItem.isPreliminary(),
                paymentItem.isExternal(),
                paymentItem.isProcessedExternally(),
                paymentItem.isFiscalizedExternally(),
                paymentItem.getReason(),
                paymentItem.getAdditionalData(),
                paymentItem.getRatio(),
                chequeAdditionalInfo,
                organizationDetailsInfo);
    }

    /**
     * Voucher DTOs add the count between the flags and the additional data.
     */
    @NotNull
    private static VoucherDeliveryPaymentItemDto convertVoucherDeliveryPaymentItem(@NotNull VoucherDeliveryPaymentItem paymentItem,
                                                                                   @NotNull PaymentTypeDto paymentTypeDto,
                                                                                   @Nullable ChequeAdditionalInfoDto chequeAdditionalInfo,
                                                                                   @Nullable OrganizationDetailsInfoDto organizationDetailsInfo) {
        return new VoucherDeliveryPaymentItemDto(
                paymentItem.getId(),
                paymentTypeDto,
                paymentItem.getSum(),
                paymentItem.isPrepay(),
                paymentItem.isPreliminary(),
                paymentItem.isExternal(),
                paymentItem.isProcessedExternally(),
                paymentItem.isFiscalizedExternally(),
                paymentItem.getCount(),
                paymentItem.getAdditionalData(),
                chequeAdditionalInfo,
                organizationDetailsInfo);
    }

    /**
     * The two overloads differ only in parameter type, so the compiler picks the "PaymentItem" or
     * "PaymentItemDto" message from the argument's static type. The exception is returned, not
     * thrown, so each caller writes throw itself and the compiler sees that branch end.
     */
    @NotNull
    private static RestoException createUnsupportedPaymentItemException(@NotNull DeliveryPaymentItem paymentItem) {
        return RestoException.format("PaymentItem has unsupported type %s", paymentItem.getClass().getName());
    }

    /**
     * Serves the DTO-to-domain direction; the message names the DTO's runtime class.
     */
    @NotNull
    private static RestoException createUnsupportedPaymentItemException(@NotNull DeliveryPaymentItemDto paymentItem) {
        return RestoException.format("PaymentItemDto has unsupported type %s", paymentItem.getClass().getName());
    }

    /**
     * Turns an incoming DTO into the domain item for the given order. The DAO lookup by the DTO's
     * id runs before dispatch, and its possibly null result is passed to every helper. Each helper
     * resolves the payment type by id through the entity manager, even on update, so the type
     * always comes from stored data and a changed type id in the DTO replaces the stored type.
     */
    @NotNull
    public DeliveryPaymentItem createPaymentItem(@NotNull DeliveryPaymentItemDto paymentItemDto, @NotNull AbstractDeliveryOrder deliveryOrder) {
        // An already stored item is updated in place; otherwise a new one is created.
        DeliveryPaymentItem paymentItem = deliveryOrdersDao.getDeliveryPaymentItem(paymentItemDto.getId());
        // These conversions run for both create and update, but only the create branches pass the
        // results on; the update branches leave the stored nested parts unchanged.
        ChequeAdditionalInfo chequeAdditionalInfo = paymentItemDto.getChequeAdditionalInfo() != null
                ? convertChequeAdditionalInfo(paymentItemDto.getChequeAdditionalInfo())
                : null;
        OrganizationDetailsInfo organizationDetailsInfo = paymentItemDto.getOrganizationDetailsInfo() != null
                ? convertOrganizationDetailsInfo(paymentItemDto.getOrganizationDetailsInfo())
                : null;

        // Uses the same order as convert: non-cash first, then cash, credit, write-off and
        // voucher. The cash helper takes the base DTO type because it reads only the common
        // fields.
        if (paymentItemDto instanceof NonCashDeliveryPaymentItemDto) {
            return createOrUpdateNonCashPaymentItem((NonCashDeliveryPaymentItemDto) paymentItemDto, deliveryOrder,
                    paymentItem, chequeAdditionalInfo, organizationDetailsInfo);
        } else if (paymentItemDto instanceof CashDeliveryPaymentItemDto) {
            return createOrUpdateCashPaymentItem(paymentItemDto, deliveryOrder,
                    paymentItem, chequeAdditionalInfo, organizationDetailsInfo);
        } else if (paymentItemDto instanceof CreditDeliveryPaymentItemDto) {
            return createOrUpdateCreditPaymentItem((CreditDeliveryPaymentItemDto) paymentItemDto, deliveryOrder,
                    paymentItem, chequeAdditionalInfo, organizationDetailsInfo);
        } else if (paymentItemDto instanceof WriteoffDeliveryPaymentItemDto) {
            return createOrUpdateWriteoffPaymentItem((WriteoffDeliveryPaymentItemDto) paymentItemDto, deliveryOrder,
                    paymentItem, chequeAdditionalInfo, organizationDetailsInfo);
        } else if (paymentItemDto instanceof VoucherDeliveryPaymentItemDto) {
            return createOrUpdateVoucherPaymentItem((VoucherDeliveryPaymentItemDto) paymentItemDto, deliveryOrder,
                    paymentItem, chequeAdditionalInfo, organizationDetailsInfo);
        } else {
            // Any DTO class outside the five families stops here before any entity lookup takes
            // place.
            throw createUnsupportedPaymentItemException(paymentItemDto);
        }
    }

    /**
     * Reverse of the domain-to-DTO cheque copy: the DTO's receipt flag becomes the first
     * constructor argument of the new domain object.
     */
    @NotNull
    private static ChequeAdditionalInfo convertChequeAdditionalInfo(@NotNull ChequeAdditionalInfoDto chequeAdditionalInfoDto) {
        return new ChequeAdditionalInfo(
                chequeAdditionalInfoDto.isNeedReceipt(),
                chequeAdditionalInfoDto.getPhone(),
                chequeAdditionalInfoDto.getEmail(),
                chequeAdditionalInfoDto.getSettlementPlace()
        );
    }

    /**
     * Builds a fresh domain object from the five DTO fields, in the same order as the forward
     * overload.
     */
    @NotNull
    private static OrganizationDetailsInfo convertOrganizationDetailsInfo(@NotNull OrganizationDetailsInfoDto organizationDetailsInfoDto) {
        return new OrganizationDetailsInfo(
                organizationDetailsInfoDto.getCustomerId(),
                organizationDetailsInfoDto.getName(),
                organizationDetailsInfoDto.getCode(),
                organizationDetailsInfoDto.getAccountingReasonCode(),
                organizationDetailsInfoDto.getAddress()
        );
    }

    /**
     * Creates a cash item bound to the order, or updates the stored one. The update touches only
     * sum, payment type and the prepay, preliminary and external flags. For example, with a stored
     * sum of 100 and a DTO sum of 150, the same object comes back with sum 150, while its
     * fiscalized flag and additional data stay as stored. The stored item is not cast, so whatever
     * subtype is stored under this id is updated through the base setters.
     */
    private DeliveryPaymentItem createOrUpdateCashPaymentItem(@NotNull DeliveryPaymentItemDto paymentItemDto,
                                                              @NotNull AbstractDeliveryOrder deliveryOrder,
                                                              @Nullable DeliveryPaymentItem paymentItem,
                                                              @Nullable ChequeAdditionalInfo chequeAdditionalInfo,
                                                              @Nullable OrganizationDetailsInfo organizationDetailsInfo) {
        PaymentType paymentType = entityManager.getStrict(PaymentType.class, paymentItemDto.getPaymentType().getId());
        if (paymentItem == null) {
            // A new item takes the DTO's id and is bound to the order passed in, and it receives
            // every DTO field, including the flags that updates never touch.
            return new CashDeliveryPaymentItem(
                    paymentItemDto.getId(),
                    deliveryOrder,
                    paymentType,
                    paymentItemDto.getSum(),
                    paymentItemDto.isPrepay(),
                    paymentItemDto.isPreliminary(),
                    paymentItemDto.isExternal(),
                    paymentItemDto.isProcessedExternally(),
                    paymentItemDto.isFiscalizedExternally(),
                    paymentItemDto.getAdditionalData(),
                    chequeAdditionalInfo,
                    organizationDetailsInfo);
        } else {
            paymentItem.setSum(paymentItemDto.getSum());
            paymentItem.setPaymentType(paymentType);
            paymentItem.setPrepay(paymentItemDto.isPrepay());
            paymentItem.setPreliminary(paymentItemDto.isPreliminary());
            paymentItem.setExternal(paymentItemDto.isExternal());
            return paymentItem;
        }
    }

    /**
     * Creates or updates a non-cash item. Creation dispatches on the DTO subtype and passes every
     * field. Update copies the common fields through the base setters and then the subtype fields
     * chosen by the stored item's class. The DTO is cast to the type that matches the stored item,
     * so a mismatched DTO class raises ClassCastException after the common fields have already
     * changed.
     */
    private DeliveryPaymentItem createOrUpdateNonCashPaymentItem(@NotNull NonCashDeliveryPaymentItemDto paymentItemDto,
                                                                 @NotNull AbstractDeliveryOrder deliveryOrder,
                                                                 @Nullable DeliveryPaymentItem paymentItem,
                                                                 @Nullable ChequeAdditionalInfo chequeAdditionalInfo,
                                                                 @Nullable OrganizationDetailsInfo organizationDetailsInfo) {
        PaymentType paymentType = entityManager.getStrict(PaymentType.class, paymentItemDto.getPaymentType().getId());
        if (paymentItem == null) {
            // The creation chain tests the same subtypes, in the same order, as the forward chain
            // in convert, so each DTO class maps back to the domain class it came from.
            if (paymentItemDto instanceof IikoNetDeliveryPaymentItemDto) {
                IikoNetDeliveryPaymentItemDto iikoNetDeliveryPaymentItemDto = (IikoNetDeliveryPaymentItemDto) paymentItemDto;
                // No prepay flag is passed for iikoNet items. The external id type is mapped back
                // from the DTO enum.
                return new IikoNetDeliveryPaymentItem(
                        paymentItemDto.getId(),
                        deliveryOrder,
                        paymentType,
                        paymentItemDto.getSum(),
                        paymentItemDto.isPreliminary(),
                        paymentItemDto.isExternal(),
                        paymentItemDto.isProcessedExternally(),
                        paymentItemDto.isFiscalizedExternally(),
                        iikoNetDeliveryPaymentItemDto.getCardNumber(),
                        convertIikoNetExternalIdTypeDto(iikoNetDeliveryPaymentItemDto.getExternalIdType()),
                        iikoNetDeliveryPaymentItemDto.getExternalId(),
                        iikoNetDeliveryPaymentItemDto.getDiscount(),
                        paymentItemDto.getAdditionalData(),
                        chequeAdditionalInfo,
                        organizationDetailsInfo);
            } else if (paymentItemDto instanceof PlastekDeliveryPaymentItemDto) {
                PlastekDeliveryPaymentItemDto plastekDeliveryPaymentItemDto = (PlastekDeliveryPaymentItemDto) paymentItemDto;
                // Plastek and plain card items each take the card number right after the flags.
                return new PlastekDeliveryPaymentItem(
                        paymentItemDto.getId(),
                        deliveryOrder,
                        paymentType,
                        paymentItemDto.getSum(),
                        paymentItemDto.isPrepay(),
                        paymentItemDto.isPreliminary(),
                        paymentItemDto.isExternal(),
                        paymentItemDto.isProcessedExternally(),
                        paymentItemDto.isFiscalizedExternally(),
                        plastekDeliveryPaymentItemDto.getCardNumber(),
                        paymentItemDto.getAdditionalData(),
                        chequeAdditionalInfo,
                        organizationDetailsInfo);
            } else if (paymentItemDto instanceof CardDeliveryPaymentItemDto) {
                CardDeliveryPaymentItemDto cardDeliveryPaymentItemDto = (CardDeliveryPaymentItemDto) paymentItemDto;
                return new CardDeliveryPaymentItem(
                        paymentItemDto.getId(),
                        deliveryOrder,
                        paymentType,
                        paymentItemDto.getSum(),
                        paymentItemDto.isPrepay(),
                        paymentItemDto.isPreliminary(),
                        paymentItemDto.isExternal(),
                        paymentItemDto.isProcessedExternally(),
                        paymentItemDto.isFiscalizedExternally(),
                        cardDeliveryPaymentItemDto.getCardNumber(),
                        paymentItemDto.getAdditionalData(),
                        chequeAdditionalInfo,
                        organizationDetailsInfo);
            } else if (paymentItemDto instanceof SbrfDeliveryPaymentItemDto) {
                // Sbrf, SmartSale and Trpos items are built from the common fields only.
                return new SbrfDeliveryPaymentItem(
                        paymentItemDto.getId(),
                        deliveryOrder,
                        paymentType,
                        paymentItemDto.getSum(),
                        paymentItemDto.isPrepay(),
                        paymentItemDto.isPreliminary(),
                        paymentItemDto.isExternal(),
                        paymentItemDto.isProcessedExternally(),
                        paymentItemDto.isFiscalizedExternally(),
                        paymentItemDto.getAdditionalData(),
                        chequeAdditionalInfo,
                        organizationDetailsInfo);
            } else if (paymentItemDto instanceof SmartSaleDeliveryPaymentItemDto) {
                return new SmartSaleDeliveryPaymentItem(
                        paymentItemDto.getId(),
                        deliveryOrder,
                        paymentType,
                        paymentItemDto.getSum(),
                        paymentItemDto.isPrepay(),
                        paymentItemDto.isPreliminary(),
                        paymentItemDto.isExternal(),
                        paymentItemDto.isProcessedExternally(),
                        paymentItemDto.isFiscalizedExternally(),
                        paymentItemDto.getAdditionalData(),
                        chequeAdditionalInfo,
                        organizationDetailsInfo);
            } else if (paymentItemDto instanceof TrposDeliveryPaymentItemDto) {
                return new TrposDeliveryPaymentItem(
                        paymentItemDto.getId(),
                        deliveryOrder,
                        paymentType,
                        paymentItemDto.getSum(),
                        paymentItemDto.isPrepay(),
                        paymentItemDto.isPreliminary(),
                        paymentItemDto.isExternal(),
                        paymentItemDto.isProcessedExternally(),
                        paymentItemDto.isFiscalizedExternally(),
                        paymentItemDto.getAdditionalData(),
                        chequeAdditionalInfo,
                        organizationDetailsInfo);
            } else if (paymentItemDto instanceof ExternalApiDeliveryPaymentItemDto) {
                ExternalApiDeliveryPaymentItemDto externalApiDeliveryPaymentItemDto = (ExternalApiDeliveryPaymentItemDto) paymentItemDto;
                // Here the custom data sits after the additional data and before the nested parts,
                // a different position from the one used by the DTO constructor in convert.
                return new ExternalApiDeliveryPaymentItem(
                        paymentItemDto.getId(),
                        deliveryOrder,
                        paymentType,
                        paymentItemDto.getSum(),
                        paymentItemDto.isPrepay(),
                        paymentItemDto.isPreliminary(),
                        paymentItemDto.isExternal(),
                        paymentItemDto.isProcessedExternally(),
                        paymentItemDto.isFiscalizedExternally(),
                        paymentItemDto.getAdditionalData(),
                        externalApiDeliveryPaymentItemDto.getCustomData(),
                        chequeAdditionalInfo,
                        organizationDetailsInfo);
            } else if (paymentItemDto instanceof IikoCard51DeliveryPaymentItemDto) {
                IikoCard51DeliveryPaymentItemDto iikoCard51DeliveryPaymentItemDto = (IikoCard51DeliveryPaymentItemDto) paymentItemDto;
                // This type takes no prepay flag either; the credential and the mapped search
                // scope follow the flags.
                return new IikoCard51DeliveryPaymentItem(paymentItemDto.getId(),
                        deliveryOrder,
                        paymentType,
                        paymentItemDto.getSum(),
                        paymentItemDto.isPreliminary(),
                        paymentItemDto.isExternal(),
                        paymentItemDto.isProcessedExternally(),
                        paymentItemDto.isFiscalizedExternally(),
                        iikoCard51DeliveryPaymentItemDto.getCredential(),
                        convertIikoCard51SearchScopeDto(iikoCard51DeliveryPaymentItemDto.getSearchScope()),
                        paymentItemDto.getAdditionalData(),
                        chequeAdditionalInfo,
                        organizationDetailsInfo);
            } else {
                // A non-cash DTO of an unlisted subtype ends here, before any item is constructed.
                throw createUnsupportedPaymentItemException(paymentItemDto);
            }
        } else {
            // On update, the stored item must be non-cash; otherwise this cast throws
            // ClassCastException before any field is changed.
            NonCashDeliveryPaymentItem nonCash = (NonCashDeliveryPaymentItem) paymentItem;
            // Only these five common fields are refreshed. The processed-externally and
            // fiscalized-externally flags, the additional data and the nested parts keep their
            // stored values.
            nonCash.setSum(paymentItemDto.getSum());
            nonCash.setPaymentType(paymentType);
            nonCash.setPrepay(paymentItemDto.isPrepay());
            nonCash.setPreliminary(paymentItemDto.isPreliminary());
            nonCash.setExternal(paymentItemDto.isExternal());
            // Unlike the creation chain, the card test comes first here, ahead of iikoNet and
            // Plastek. For a class that passes more than one instanceof test, only the first
            // passing branch is applied.
            if (nonCash instanceof CardDeliveryPaymentItem) {
                CardDeliveryPaymentItem cardDeliveryPaymentItem = (CardDeliveryPaymentItem) nonCash;
                CardDeliveryPaymentItemDto cardDeliveryPaymentItemDto = (CardDeliveryPaymentItemDto) paymentItemDto;
                cardDeliveryPaymentItem.setCardNumber(cardDeliveryPaymentItemDto.getCardNumber());
            } else if (nonCash instanceof IikoNetDeliveryPaymentItem) {
                // All four iikoNet fields are overwritten, with the id type mapped from the DTO
                // enum. A DTO with a null id type makes the mapper's switch throw.
                IikoNetDeliveryPaymentItem netDeliveryPaymentItem = (IikoNetDeliveryPaymentItem) nonCash;
                IikoNetDeliveryPaymentItemDto netDeliveryPaymentItemDto = (IikoNetDeliveryPaymentItemDto) paymentItemDto;
                netDeliveryPaymentItem.setCardNumber(netDeliveryPaymentItemDto.getCardNumber());
                netDeliveryPaymentItem.setExternalId(netDeliveryPaymentItemDto.getExternalId());
                netDeliveryPaymentItem.setExternalIdType(convertIikoNetExternalIdTypeDto(netDeliveryPaymentItemDto.getExternalIdType()));
                netDeliveryPaymentItem.setDiscount(netDeliveryPaymentItemDto.getDiscount());
            } else if (nonCash instanceof PlastekDeliveryPaymentItem) {
                PlastekDeliveryPaymentItem plastekDeliveryPaymentItem = (PlastekDeliveryPaymentItem) nonCash;
                PlastekDeliveryPaymentItemDto plastekDeliveryPaymentItemDto = (PlastekDeliveryPaymentItemDto) paymentItemDto;
                plastekDeliveryPaymentItem.setCardNumber(plastekDeliveryPaymentItemDto.getCardNumber());
            } else if (nonCash instanceof ExternalApiDeliveryPaymentItem) {
                // The DTO's custom data replaces the stored value outright.
                ExternalApiDeliveryPaymentItem externalApiDeliveryPaymentItem = (ExternalApiDeliveryPaymentItem) paymentItem;
                ExternalApiDeliveryPaymentItemDto externalApiDeliveryPaymentItemDto = (ExternalApiDeliveryPaymentItemDto) paymentItemDto;
                externalApiDeliveryPaymentItem.setCustomData(externalApiDeliveryPaymentItemDto.getCustomData());
            } else if (nonCash instanceof IikoCard51DeliveryPaymentItem) {
                // Both the credential and the search scope are replaced; the scope goes through
                // the DTO-to-domain enum mapping.
                IikoCard51DeliveryPaymentItem iikoCard51DeliveryPaymentItem = (IikoCard51DeliveryPaymentItem) nonCash;
                IikoCard51DeliveryPaymentItemDto iikoCard51DeliveryPaymentItemDto = (IikoCard51DeliveryPaymentItemDto) paymentItemDto;
                iikoCard51DeliveryPaymentItem.setCredential(iikoCard51DeliveryPaymentItemDto.getCredential());
                iikoCard51DeliveryPaymentItem.setSearchScope(convertIikoCard51SearchScopeDto(iikoCard51DeliveryPaymentItemDto.getSearchScope()));
            }
            // Non-cash subtypes without a branch above, such as Sbrf, SmartSale and Trpos, come
            // back with only the common fields updated.
            return nonCash;
        }
    }

    /**
     * Reverse of the forward external id mapping. The two switches must list the same four
     * constants, or a round trip through the DTO throws EnumNotImplementedException.
     */
    @NotNull
    private static IikoNetExternalIdType convertIikoNetExternalIdTypeDto(@NotNull IikoNetExternalIdTypeDto iikoNetExternalIdType) {
        switch (iikoNetExternalIdType) {
            case ID:
                return IikoNetExternalIdType.ID;
            case MAGNET_CARD:
                return IikoNetExternalIdType.MAGNET_CARD;
            case PHONE:
                return IikoNetExternalIdType.PHONE;
            case BARCODE:
                return IikoNetExternalIdType.BARCODE;
            default:
                throw new EnumNotImplementedException(iikoNetExternalIdType);
        }
    }

    /**
     * Reverse of the forward search scope mapping, with the same four constants; an unmatched
     * constant throws EnumNotImplementedException.
     */
    @NotNull
    private static IikoCard51SearchScope convertIikoCard51SearchScopeDto(@NotNull IikoCard51SearchScopeDto searchScopeDto) {
        switch (searchScopeDto) {
            case PHONE:
                return IikoCard51SearchScope.PHONE;
            case CARD_NUMBER:
                return IikoCard51SearchScope.CARD_NUMBER;
            case CARD_TRACK:
                return IikoCard51SearchScope.CARD_TRACK;
            case PAYMENT_TOKEN:
                return IikoCard51SearchScope.PAYMENT_TOKEN;
            default:
                throw new EnumNotImplementedException(searchScopeDto);
        }
    }

    /**
     * Creates or updates a credit item. On both paths, the counteragent is loaded through the
     * entity manager by the id of the DTO's user, so the item never holds a user built from the
     * DTO itself. A DTO whose counteragent is null fails on getCounteragent().getId() with a
     * NullPointerException.
     */
    private DeliveryPaymentItem createOrUpdateCreditPaymentItem(@NotNull CreditDeliveryPaymentItemDto paymentItemDto,
                                                                @NotNull AbstractDeliveryOrder deliveryOrder,
                                                                @Nullable DeliveryPaymentItem paymentItem,
                                                                @Nullable ChequeAdditionalInfo chequeAdditionalInfo,
                                                                @Nullable OrganizationDetailsInfo organizationDetailsInfo) {
        PaymentType paymentType = entityManager.getStrict(PaymentType.class, paymentItemDto.getPaymentType().getId());
        if (paymentItem == null) {
            User counteragent = entityManager.getStrict(User.class, paymentItemDto.getCounteragent().getId());
            return new CreditDeliveryPaymentItem(
                    paymentItemDto.getId(),
                    deliveryOrder,
                    paymentType,
                    paymentItemDto.getSum(),
                    paymentItemDto.isPrepay(),
                    paymentItemDto.isPreliminary(),
                    paymentItemDto.isExternal(),
                    paymentItemDto.isProcessedExternally(),
                    paymentItemDto.isFiscalizedExternally(),
                    counteragent,
                    paymentItemDto.getAdditionalData(),
                    chequeAdditionalInfo,
                    organizationDetailsInfo);
        } else {
            // The stored item must be a credit item, or this cast throws ClassCastException.
            CreditDeliveryPaymentItem creditDeliveryPaymentItem = (CreditDeliveryPaymentItem) paymentItem;
            creditDeliveryPaymentItem.setSum(paymentItemDto.getSum());
            creditDeliveryPaymentItem.setPaymentType(paymentType);
            creditDeliveryPaymentItem.setPrepay(paymentItemDto.isPrepay());
            creditDeliveryPaymentItem.setPreliminary(paymentItemDto.isPreliminary());
            creditDeliveryPaymentItem.setExternal(paymentItemDto.isExternal());
            // The counteragent is the only credit-specific field refreshed on update, and it is
            // resolved after the common fields have been set.
            User counteragent = entityManager.getStrict(User.class, paymentItemDto.getCounteragent().getId());
            creditDeliveryPaymentItem.setCounteragent(counteragent);
            return creditDeliveryPaymentItem;
        }
    }

    /**
     * Creates or updates a write-off item. Reason and ratio are its type-specific fields, and both
     * are overwritten on update.
     */
    @NotNull
    private DeliveryPaymentItem createOrUpdateWriteoffPaymentItem(@NotNull WriteoffDeliveryPaymentItemDto paymentItemDto,
                                                                  @NotNull AbstractDeliveryOrder deliveryOrder,
                                                                  @Nullable DeliveryPaymentItem paymentItem,
                                                                  @Nullable ChequeAdditionalInfo chequeAdditionalInfo,
                                                                  @Nullable OrganizationDetailsInfo organizationDetailsInfo) {
        PaymentType paymentType = entityManager.getStrict(PaymentType.class, paymentItemDto.getPaymentType().getId());
        if (paymentItem == null) {
            // The domain constructor takes reason and ratio last, after the nested parts, which
            // differs from the DTO constructor order used in convert.
            return new WriteoffDeliveryPaymentItem(paymentItemDto.getId(),
                    deliveryOrder,
                    paymentType,
                    paymentItemDto.getSum(),
                    paymentItemDto.isPrepay(),
                    paymentItemDto.isPreliminary(),
                    paymentItemDto.isExternal(),
                    paymentItemDto.isProcessedExternally(),
                    paymentItemDto.isFiscalizedExternally(),
                    paymentItemDto.getAdditionalData(),
                    chequeAdditionalInfo,
                    organizationDetailsInfo,
                    paymentItemDto.getReason(),
                    paymentItemDto.getRatio());
        } else {
            // The stored item must be a write-off item, or ClassCastException follows. As in the
            // other helpers, the processed and fiscalized flags, the additional data and the
            // nested parts are not updated.
            WriteoffDeliveryPaymentItem writeoffDeliveryPaymentItem = (WriteoffDeliveryPaymentItem) paymentItem;
            writeoffDeliveryPaymentItem.setSum(paymentItemDto.getSum());
            writeoffDeliveryPaymentItem.setPaymentType(paymentType);
            writeoffDeliveryPaymentItem.setPrepay(paymentItemDto.isPrepay());
            writeoffDeliveryPaymentItem.setPreliminary(paymentItemDto.isPreliminary());
            writeoffDeliveryPaymentItem.setExternal(paymentItemDto.isExternal());
            writeoffDeliveryPaymentItem.setReason(paymentItemDto.getReason());
            writeoffDeliveryPaymentItem.setRatio(paymentItemDto.getRatio());
            return writeoffDeliveryPaymentItem;
        }
    }

    /**
     * Creates or updates a voucher item, whose only type-specific field is the count.
     */
    @NotNull
    private DeliveryPaymentItem createOrUpdateVoucherPaymentItem(@NotNull VoucherDeliveryPaymentItemDto paymentItemDto,
                                                                 @NotNull AbstractDeliveryOrder deliveryOrder,
                                                                 @Nullable DeliveryPaymentItem paymentItem,
                                                                 @Nullable ChequeAdditionalInfo chequeAdditionalInfo,
                                                                 @Nullable OrganizationDetailsInfo organizationDetailsInfo) {
        PaymentType paymentType = entityManager.getStrict(PaymentType.class, paymentItemDto.getPaymentType().getId());
        if (paymentItem == null) {
            // The count sits between the flags and the additional data, matching the DTO
            // constructor order.
            return new VoucherDeliveryPaymentItem(paymentItemDto.getId(),
                    deliveryOrder,
                    paymentType,
                    paymentItemDto.getSum(),
                    paymentItemDto.isPrepay(),
                    paymentItemDto.isPreliminary(),
                    paymentItemDto.isExternal(),
                    paymentItemDto.isProcessedExternally(),
                    paymentItemDto.isFiscalizedExternally(),
                    paymentItemDto.getCount(),
                    paymentItemDto.getAdditionalData(),
                    chequeAdditionalInfo,
                    organizationDetailsInfo);
        } else {
            // The stored item must be a voucher item, or this cast throws ClassCastException. The
            // count is replaced together with the common fields.
            VoucherDeliveryPaymentItem voucherDeliveryPaymentItem = (VoucherDeliveryPaymentItem) paymentItem;
            voucherDeliveryPaymentItem.setSum(paymentItemDto.getSum());
            voucherDeliveryPaymentItem.setPaymentType(paymentType);
            voucherDeliveryPaymentItem.setPrepay(paymentItemDto.isPrepay());
            voucherDeliveryPaymentItem.setPreliminary(paymentItemDto.isPreliminary());
            voucherDeliveryPaymentItem.setExternal(paymentItemDto.isExternal());
            voucherDeliveryPaymentItem.setCount(paymentItemDto.getCount());
            return voucherDeliveryPaymentItem;
        }
    }
}
