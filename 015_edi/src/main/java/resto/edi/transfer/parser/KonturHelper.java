/*
 * Converts between the program's own store entities (measure units, products, stores, users, legal
 * entities, document identifiers) and the DTOs carried in EDI messages, and recalculates
 * quantities and prices between an EDI unit and a product's main unit. All methods are static and
 * share no state. Unit handling rests on three codes, "166", "112" and "796", which
 * toMeasureUnitDTO and getMeasureUnitCode map to and from KGM, LTR and PCE. The amount and price
 * calculators come in opposite-direction pairs, one for incoming and one for outgoing documents,
 * so a change to one usually needs the matching change in its partner. Most failures raise
 * EdiDocumentException with a localized message.
 */
package resto.edi.transfer.parser;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.Objects;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.util.StringUtils;

import resto.RestoException;
import resto.back.documents.AbstractDocument;
import resto.back.store.Container;
import resto.back.store.MeasureUnit;
import resto.back.store.Product;
import resto.back.store.Store;
import resto.back.store.SystemMeasureUnit;
import resto.brand.out.BrandInfo;
import resto.chain.corporation.CorporatedEntity;
import resto.chain.corporation.JurPerson;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.edi.documents.EdiDocumentIdentifier;
import resto.edi.documents.processing.EdiDocumentException;
import resto.edi.transfer.parser.dto.ContractorDTO;
import resto.edi.transfer.parser.dto.DocumentIdentifierDTO;
import resto.edi.transfer.parser.dto.EDIMessage;
import resto.edi.transfer.parser.dto.MeasureUnitDTO;
import resto.edi.transfer.parser.dto.OrderDTO;
import resto.edi.transfer.parser.dto.QuantityDTO;
import resto.edi.transfer.parser.dto.ReceivingAdviceDTO;
import resto.front.User;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerErrors;
import resto.utils.DecimalUtils;

/**
 *
 * Хелпер для актуализации внутренних сущностей относительно обменных
 * при отправки/получении сообщений контуром и отчетов в ценах контура
 *
 * <p>
 *     KonturHelper.calculateInvoicePriceByEdiPrice и KonturHelper.calculateEdiPriceByInvoicePrice - методы для расчета цен в ценах ЭДО
 * </p>
 * <p>
 *     KonturHelper.calculateInvoiceAmountByOrderAmount и KonturHelper.calculateOrderAmountByInvoiceAmount - методы для расчета
 *      внутреннего и обменного количеств
 * </p>
 */
public class KonturHelper {

    @NotNull
    public static String getEDIMessageDescription(@NotNull EDIMessage message) {
        // Builds a one-line description for logs and messages; a missing interchange header does
        // not fail but prints the document type as "null".
        return String.format(
                "%s: id=%s, creationDate=%s",
                message.getInterchangeHeader() == null ? null : message.getInterchangeHeader().getDocumentType(), message.getId(), message.getCreationDateTime()
        );
    }

    @NotNull
    public static MeasureUnitDTO toMeasureUnitDTO(@NotNull MeasureUnit measureUnit) {
        // Only system units are mapped by code. A non-system unit, a unit without a code, or a
        // system unit with any other code all fall back to PCE, so for example code 796 and an
        // unknown code both give PCE.
        if (measureUnit.getSystem() && measureUnit.getCode() != null) {
            switch (measureUnit.getCode()) {

                case "166":
                    return MeasureUnitDTO.KGM;

                case "112":
                    return MeasureUnitDTO.LTR;

                default:
                    return MeasureUnitDTO.PCE;
            }
        }

        return MeasureUnitDTO.PCE;
    }

    @NotNull
    public static MeasureUnit toMeasureUnit(@Nullable AbstractDocument document, @Nullable MeasureUnitDTO measureUnitDTO) {
        // getMeasureUnitCode throws for a null or unmapped DTO, so the lookup below never runs
        // with a null code.
        String measureUnitCode = getMeasureUnitCode(document, measureUnitDTO);
        // Loads every MeasureUnit through the EntityManager and takes the first whose code
        // matches; if several units share a code, the winner depends on the order getAll returns.
        Optional<MeasureUnit> units = RestoServiceLocator.get(EntityManager.class).getAll(MeasureUnit.class)
                .stream()
                .filter(u -> measureUnitCode.equals(u.getCode()))
                .findFirst();

        if (units.isPresent()) {
            return units.get();
        } else {
            // No local unit has the code; the document is attached to the exception so the error
            // can be tied to it.
            throw new EdiDocumentException(
                    document,
                    String.format(LocalizationUtil.getMessage(RestoServerErrors.FoundUnitMeasured), measureUnitCode)
            );
        }
    }

    @Nullable
    public static BigDecimal toVat(@Nullable String strVat) {
        // Both null and "NOT_APPLICABLE" mean no VAT and give null, not zero, so callers must tell
        // a missing rate apart from a zero rate.
        if(strVat == null || "NOT_APPLICABLE".equals(strVat)) {
            return null;
        } else {
            try {
                // For example "20" becomes 20. Text that is not a number is rethrown as
                // EdiDocumentException, with the original string in the message and the parse
                // error as cause.
                return DecimalUtils.newBigDecimal(strVat);
            } catch(NumberFormatException e) {
                throw new EdiDocumentException(LocalizationUtil.getMessage(RestoServerErrors.BadVATDTO, new Object[] {strVat}), e);
            }
        }
    }

    @NotNull
    public static QuantityDTO toQuantityDTO(@NotNull MeasureUnit measureUnit, @NotNull BigDecimal amount) {
        QuantityDTO quantityDTO = new QuantityDTO();
        // The amount is stored as given, with no unit conversion; callers convert beforehand, for
        // example through calculateOrderAmountByInvoiceAmount.
        quantityDTO.setValue(amount);
        quantityDTO.setUnitOfMeasure(KonturHelper.toMeasureUnitDTO(measureUnit));
        return quantityDTO;
    }

    /**
     * Трансформация объектов
     */

    @NotNull
    public static DocumentIdentifierDTO toDocumentIdentifierDTO(@NotNull EdiDocumentIdentifier identifier) {
        // Only the date and number are carried over.
        DocumentIdentifierDTO documentIdentifierDTO = new DocumentIdentifierDTO();

        documentIdentifierDTO.setDate(identifier.getDate());
        documentIdentifierDTO.setNumber(identifier.getNumber());

        return documentIdentifierDTO;
    }

    @NotNull
    public static EdiDocumentIdentifier toDocumentIdentifier(@NotNull DocumentIdentifierDTO documentIdentifierDTO) {
        // The constructor takes the number first, then the date.
        return new EdiDocumentIdentifier(documentIdentifierDTO.getNumber(), documentIdentifierDTO.getDate());
    }

    @NotNull
    public static EdiDocumentIdentifier toDocumentIdentifier(@NotNull EDIMessage ediMessage) {
        // An ORDERS message is identified by the order's own number and date. A RECADV is
        // identified by the despatch document it refers to, so a receiving advice resolves to that
        // despatch rather than to itself. The interchange header must be non-null here.
        switch (ediMessage.getInterchangeHeader().getDocumentType()) {
            case ORDERS:
                OrderDTO orderDTO = ediMessage.getOrder();
                return new EdiDocumentIdentifier(orderDTO.getNumber(), orderDTO.getDate());
            case RECADV:
                ReceivingAdviceDTO advice = ediMessage.getReceivingAdvice();
                DocumentIdentifierDTO despatchIdentifier = advice.getDespatchIdentificator();
                // Without a despatch reference the advice cannot be matched. The message prints
                // the advice date as an ISO date followed by the time.
                if (despatchIdentifier == null) {
                    throw RestoException.format(
                            "despatchIdentifier is empty in RECADV %s on %tF %<tT",
                            advice.getNumber(), advice.getDate()
                    );
                }
                return new EdiDocumentIdentifier(despatchIdentifier.getNumber(), despatchIdentifier.getDate());
        }

        // Reached for every document type other than ORDERS and RECADV.
        throw new EdiDocumentException(LocalizationUtil.getMessage(RestoServerErrors.BadMessageType, new Object[] {
                ediMessage.getInterchangeHeader().getDocumentType(),
                BrandInfo.BRAND
        }));
    }

    /**
     * Преобразование внутренних сущностей относительно обменных
     */

    @NotNull
    public static ContractorDTO toContractorDTO(@NotNull String gln) {
        // Only the GLN is set; organization details are added by toContractorDTOForJurPerson.
        ContractorDTO contractorDTO = new ContractorDTO();
        contractorDTO.setGln(gln);
        return contractorDTO;
    }

    @NotNull
    public static ContractorDTO toContractorDTO(@NotNull Store store) {
        String gln = store.getGln();

        // A null GLN fails with the store name in the message; an empty string is not checked and
        // is passed on.
        if (gln == null) {
            throw new EdiDocumentException(LocalizationUtil.getMessage(RestoServerErrors.NullStoreGln, new Object[] {
                    store.getName()
            }));
        }

        return KonturHelper.toContractorDTO(gln);
    }

    @NotNull
    public static ContractorDTO toContractorDTO(@NotNull User user) {
        String gln = user.getGln();

        // Same rule as for stores: only null is rejected, with the user name in the message.
        if (gln == null) {
            throw new EdiDocumentException(LocalizationUtil.getMessage(RestoServerErrors.NullUserGln, new Object[] {
                    user.getName()
            }));
        }

        return KonturHelper.toContractorDTO(gln);
    }


    @NotNull
    public static ContractorDTO toContractorDTO(@NotNull CorporatedEntity corporatedEntity) {
        String gln = corporatedEntity.getGln();

        if (gln == null) {
            // The entity's simple class name goes into the message, so it shows which kind of
            // entity lacks a GLN.
            throw new EdiDocumentException(LocalizationUtil.getMessage(RestoServerErrors.NullCorporatedEntityGln, new Object[] {
                    corporatedEntity.getClass().getSimpleName(),
                    corporatedEntity.getName()
            }));
        }

        return KonturHelper.toContractorDTO(gln);
    }

    @NotNull
    public static ContractorDTO toContractorDTOForJurPerson(@NotNull JurPerson jurPerson) {

        // The GLN check runs first, so a legal person without a GLN fails even when its INN is
        // filled.
        ContractorDTO contractorDTO = KonturHelper.toContractorDTO(jurPerson);
        // The organization block is added only for a non-empty INN. The KPP is taken from the
        // accounting reason code and is set even if that is empty.
        if (!StringUtils.isEmpty(jurPerson.getInn())) {
            ContractorDTO.Organization organization = new ContractorDTO.Organization();
            organization.setName(jurPerson.getName());
            organization.setInn(jurPerson.getInn());
            organization.setKpp(jurPerson.getAccountingReasonCode());
            contractorDTO.setOrganization(organization);
        }
        return contractorDTO;
    }

    /**
     * Вспомогательные методы
     */

    @NotNull
    private static String getMeasureUnitCode(@Nullable AbstractDocument doc, @Nullable MeasureUnitDTO measureUnitDTO) {
        // Reverse of toMeasureUnitDTO for the three DTO values. A null DTO, or any other enum
        // value through the empty default, reaches the exception below.
        if (measureUnitDTO != null) {
            switch (measureUnitDTO) {
                case KGM:
                    return "166";

                case LTR:
                    return "112";

                case PCE:
                    return "796";

                default:
                    // NOP
            }
        }

        throw new EdiDocumentException(
                doc,
                LocalizationUtil.getMessage(RestoServerErrors.BadMeasureUnitDTO, new Object[]{BrandInfo.BRAND})
        );
    }

    public static BigDecimal calculateInvoiceAmountByOrderAmount(
            @NotNull Product product,
            @NotNull MeasureUnit ediMeasureUnit,                //единица измерения кол-ва, пришедшая в ЭДО-документе
            @Nullable MeasureUnit onePlaceMeasureUnit,          //единица цены, пришедшая ЭДО в one-place документе
            @NotNull BigDecimal ediAmount,                      //кол-во по ЭДО-документу без учета единицы измерения
            @Nullable BigDecimal onePlaceAmount
    ) {
        // The result is expressed in this main unit; the EDI unit is compared against it.
        final MeasureUnit productUnit = product.getMainUnit();  //основная единица измерения продукта в локальном справочнике

//        если единица не штучная и совпадает с основной единицей продукта, то кол-во не трогаем
        if (!Objects.equals(ediMeasureUnit.getSystemMeasureUnit(), SystemMeasureUnit.PIECES) && Objects.equals(productUnit, ediMeasureUnit)) {

            return ediAmount;
        }

        // A unit without a code fails here with a NullPointerException carrying this message.
        final String ediUnitCode = Objects.requireNonNull(ediMeasureUnit.getCode(), String.format("MeasureUnit %s code must be not null", ediMeasureUnit));

        switch (ediUnitCode) {
            case "166":
                // Divides by the product's unit weight. Example: 10 with unit weight 0.5 gives 20.
                // A zero unit weight leaves the amount unchanged, which avoids dividing by zero.
                return DecimalUtils.isZero(product.getUnitWeight())
                        ? ediAmount
                        : DecimalUtils.MATH_AMOUNT_STRATEGY.divide(ediAmount, product.getUnitWeight());

            case "112":
                // Same as the weight case, using unit capacity: 6 with capacity 1.5 gives 4.
                return DecimalUtils.isZero(product.getUnitCapacity())
                        ? ediAmount
                        : DecimalUtils.MATH_AMOUNT_STRATEGY.divide(ediAmount, product.getUnitCapacity());

            case "796":
                // Multiplies places by the quantity per place: 3 places of 12 give 36. Without
                // one-place data the amount is returned unchanged.
                return onePlaceMeasureUnit == null || onePlaceAmount == null
                        ? ediAmount
                        : DecimalUtils.MATH_AMOUNT_STRATEGY.multiply(ediAmount, onePlaceAmount);

            default:
                // Any code other than the three known ones is rejected.
                throw new IllegalArgumentException(
                        String.format(
                                "Bad EDI MeasureUnit %s code: %s. Must be in %s",
                                ediMeasureUnit, ediUnitCode, Lists.newArrayList("166", "112", "796")
                        )
                );
        }
    }

    public static BigDecimal calculateOrderAmountByInvoiceAmount(
            @NotNull Product product,
            @Nullable MeasureUnit ediUnit,                  //единица измерения кол-ва, пришедшая в ЭДО-документе
            @Nullable MeasureUnit onePlaceMeasureUnit,      //единица цены, пришедшая ЭДО в one-place документе
            @NotNull BigDecimal amount,                     //кол-во по ЭДО-документу без учета единицы измерения
            @Nullable BigDecimal onePlaceAmount
    ) {

        // With no EDI unit there is nothing to convert to.
        if (ediUnit == null) {
            return amount;
        }

        final MeasureUnit productMainUnit = product.getMainUnit();  //основная единица измерения продукта в локальном справочнике

//        если единицы совпадают, то кол-во для цен не трогаем
        if (Objects.equals(ediUnit, productMainUnit)) {
            return amount;
        }

        final String ediUnitCode = Objects.requireNonNull(ediUnit.getCode(), String.format("MeasureUnit %s code must be not null", ediUnit));
        final String productMainUnitCode = productMainUnit.getCode();

        switch (ediUnitCode) {
            case "166":
                // Multiplies by unit weight, reversing the incoming division: 20 with unit weight
                // 0.5 gives 10. A zero weight leaves the amount as is.
                return DecimalUtils.areEqual(product.getUnitWeight(), BigDecimal.ZERO)
                        ? amount
                        : DecimalUtils.MATH_AMOUNT_STRATEGY.multiply(amount, product.getUnitWeight());

            case "112":
                // Multiplies by unit capacity: 4 with capacity 1.5 gives 6.
                return DecimalUtils.areEqual(product.getUnitCapacity(), BigDecimal.ZERO)
                        ? amount
                        : DecimalUtils.MATH_AMOUNT_STRATEGY.multiply(amount, product.getUnitCapacity());

            case "796":
                // Divides by the quantity per place only when the main unit code is 166 or 112: 36
                // with 12 per place gives 3. A null or zero per-place quantity, or any other main
                // unit, leaves the amount unchanged, so a zero divisor is never reached.
                return
                        onePlaceMeasureUnit == null || onePlaceAmount == null || DecimalUtils.isZero(onePlaceAmount)
                                ? amount
                                : (Objects.equals(productMainUnitCode, "166") || Objects.equals(productMainUnitCode, "112"))
                                ? DecimalUtils.MATH_AMOUNT_STRATEGY.divide(amount, onePlaceAmount)
                                : amount;

            default:
                throw new IllegalArgumentException(
                        String.format(
                                "Bad EDI MeasureUnit %s code: %s. Must be in %s",
                                ediUnit, ediUnitCode, Lists.newArrayList("166", "112", "796")
                        )
                );
        }
    }

    @NotNull
    public static BigDecimal calculateInvoicePriceByEdiPrice(
            @NotNull Product product,
            @Nullable Container container,
            @NotNull MeasureUnit ediUnit,
            @NotNull BigDecimal ediPrice,
            @Nullable BigDecimal onePlaceAmount
    ) {
        // пересчет нужен только для штучной единицы ЭДО с ненулевым кол-вом в месте
        if (onePlaceAmount == null || DecimalUtils.isNullOrZero(onePlaceAmount) || !Objects.equals(ediUnit.getCode(), "796")) {
            return ediPrice;
        }

        // A main unit without a code is treated as 796 and takes the default branch.
        switch (product.getMainUnit().getCode() == null ? "796" : product.getMainUnit().getCode()) {
            case "166":
            case "112":
                // Weight or volume main unit without a container: the EDI price is per place, so
                // it is divided by the quantity per place. Example: 600 with 12 per place gives
                // 50. With a container the price is kept.
                return container == null
                        ? DecimalUtils.MATH_MONEY_STRATEGY.divide(ediPrice, onePlaceAmount)
                        : ediPrice;
            default:
                // Any other main unit: without a container the price is kept; with a container it
                // is multiplied, so 50 with 12 per place gives 600.
                return container == null
                        ? ediPrice
                        : DecimalUtils.MATH_MONEY_STRATEGY.multiply(ediPrice, onePlaceAmount);
        }
    }

    @NotNull
    public static BigDecimal calculateEdiPriceByInvoicePrice(
            @NotNull Product product,
            @Nullable Container container,
            @NotNull MeasureUnit ediUnit,
            @NotNull BigDecimal invoicePrice,
            @Nullable BigDecimal onePlaceAmount
    ) {
        // Same guard as calculateInvoicePriceByEdiPrice, reached here only with a non-null,
        // non-zero per-place quantity and the EDI code 796; otherwise the price is returned
        // unchanged at the end.
        if (onePlaceAmount != null && (!DecimalUtils.isZero(onePlaceAmount) && Objects.equals(ediUnit.getCode(), "796"))) {
            // A null main unit code again counts as 796. Each branch reverses the matching branch
            // of calculateInvoicePriceByEdiPrice.
            switch (product.getMainUnit().getCode() == null ? "796" : product.getMainUnit().getCode()) {
                case "166":
                case "112":
                    // Weight or volume main unit without a container: 50 with 12 per place gives
                    // 600 per place.
                    return container == null
                            ? DecimalUtils.MATH_MONEY_STRATEGY.multiply(invoicePrice, onePlaceAmount)
                            : invoicePrice;

                case "796":
                default:
                    // Piece or other main unit with a container: 600 with 12 per place gives 50.
                    return container == null
                            ? invoicePrice
                            : DecimalUtils.MATH_MONEY_STRATEGY.divide(invoicePrice, onePlaceAmount);
            }
        }

        return invoicePrice;
    }
}
