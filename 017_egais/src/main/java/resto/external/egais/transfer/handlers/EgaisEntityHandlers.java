/*
 * Converts the generated EGAIS exchange DTOs into the program's own model objects for products,
 * organizations, addresses and transport. The DTOs come in several schema variants (V1, V2, reply
 * and Ex forms), so each converter is overloaded per variant. The methods are static and keep no
 * state apart from a shared logger, which is used when an unknown product type is met. A product
 * call runs the product-type mapper and, for producer and importer, an organization mapper, which
 * in turn runs the address mapper matching that DTO's address type, so one call turns a whole
 * nested product record into model objects. Each overload puts null in the slots its source
 * variant lacks, and several overloads raise RestoException on input they cannot map.
 */
package resto.external.egais.transfer.handlers;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.external.egais.dto.generated.FLReplyType;
import resto.external.egais.dto.generated.FLType;
import resto.external.egais.dto.generated.FOType;
import resto.external.egais.dto.generated.OrgAddressTypeFOTS;
import resto.external.egais.dto.generated.OrgAddressTypeULFL;
import resto.external.egais.dto.generated.OrgAddressTypeULFLReply;
import resto.external.egais.dto.generated.OrgAddressTypeV1;
import resto.external.egais.dto.generated.OrgAddressTypeV2;
import resto.external.egais.dto.generated.OrgInfo;
import resto.external.egais.dto.generated.OrgInfoEx;
import resto.external.egais.dto.generated.OrgInfoReplyV2;
import resto.external.egais.dto.generated.OrgInfoRusReplyV2;
import resto.external.egais.dto.generated.OrgInfoRusV2;
import resto.external.egais.dto.generated.OrgInfoV2;
import resto.external.egais.dto.generated.ProductInfo;
import resto.external.egais.dto.generated.ProductInfoReplyV2;
import resto.external.egais.dto.generated.ProductInfoV2;
import resto.external.egais.dto.generated.ProductTypeV1;
import resto.external.egais.dto.generated.ProductTypeV2;
import resto.external.egais.dto.generated.TSReplyType;
import resto.external.egais.dto.generated.TSType;
import resto.external.egais.dto.generated.TransportTypeV1;
import resto.external.egais.dto.generated.TransportTypeV2;
import resto.external.egais.dto.generated.TransportTypeV3;
import resto.external.egais.dto.generated.TransportTypeV4;
import resto.external.egais.dto.generated.ULReplyType;
import resto.external.egais.dto.generated.ULType;
import resto.external.egais.model.EgaisAddress;
import resto.external.egais.model.EgaisOrganizationInfo;
import resto.external.egais.model.EgaisOrganizationType;
import resto.external.egais.model.EgaisProductInfo;
import resto.external.egais.model.EgaisProductType;
import resto.external.egais.model.EgaisTransportInfo;
import resto.utils.Util;
import resto.utils.log4j.RestoLogger;

/**
 * Holds only static converters. The Java compiler picks the overload from the DTO's static type,
 * so callers never choose a schema version by hand.
 */
public class EgaisEntityHandlers {
    /**
     * Shared logger, used only by the two product-type mappers to warn about constants they do not
     * map.
     */
    private static final RestoLogger LOG = RestoLogger.getLogger();

    // ProductInfo
    @Nullable
    @Contract("!null -> !null")
    public static EgaisProductInfo toProductInfo(@Nullable ProductInfo productDto) {
        // Null in gives null out; otherwise a new model object is built from the DTO's getters.
        if (productDto == null) return null;
        // V1 products carry an identity but no unit type, so the first slot gets getIdentity() and
        // the packed slot stays null. Producer and importer are mapped only when present, each
        // with the caption "product <alcCode>". With alcCode 0123, a missing clientRegId is
        // reported with the message "product 0123: clientRegId must be not null".
        return new EgaisProductInfo(
                productDto.getIdentity(),
                null,
                toEgaisProductType(productDto.getType()),
                productDto.getFullName(),
                productDto.getShortName(),
                productDto.getAlcCode(),
                productDto.getCapacity(),
                productDto.getAlcVolume(),
                productDto.getProducer() == null ? null :
                        toOrganizationInfo(String.format("product %s", productDto.getAlcCode()), productDto.getProducer()),
                productDto.getImporter() == null ? null :
                        toOrganizationInfo(String.format("product %s", productDto.getAlcCode()), productDto.getImporter()),
                productDto.getProductVCode()
        );
    }

    /**
     * Converts a V2 product, which, unlike V1, states whether its units are packed.
     */
    @Nullable
    @Contract("!null -> !null")
    public static EgaisProductInfo toProductInfo(@Nullable ProductInfoV2 productDto) {
        if (productDto == null) return null;
        // Declared final without an initializer, so the compiler checks that every switch path
        // either assigns it exactly once or throws.
        final boolean packed;
        // Only PACKED and UNPACKED are accepted. Any other constant throws RestoException naming
        // the unit type, alcCode and full name. A null unit type makes the switch itself throw
        // NullPointerException before any case is tried.
        switch (productDto.getUnitType()) {
            case PACKED:
                packed = true;
                break;
            case UNPACKED:
                packed = false;
                break;
            default:
                throw RestoException.format(
                        "Unit type not implemented: '%s' in product %s '%s'",
                        productDto.getUnitType(), productDto.getAlcCode(), productDto.getFullName()
                );
        }
        // V2 products have no identity or importer, so those slots get null, and packed comes from
        // the switch above. The producer goes through whichever toOrganizationInfo overload
        // matches its type, using the same "product <alcCode>" caption as V1.
        return new EgaisProductInfo(
                null,
                packed,
                toEgaisProductType(productDto.getType()),
                productDto.getFullName(),
                productDto.getShortName(),
                productDto.getAlcCode(),
                productDto.getCapacity(),
                productDto.getAlcVolume(),
                productDto.getProducer() == null ? null :
                        toOrganizationInfo(String.format("product %s", productDto.getAlcCode()), productDto.getProducer()),
                null,
                productDto.getProductVCode()
        );
    }

    /**
     * Reply counterpart of the ProductInfoV2 converter; the reply DTO is a separate generated type
     * with the same getters, so the body is repeated.
     */
    @Nullable
    @Contract("!null -> !null")
    public static EgaisProductInfo toProductInfo(@Nullable ProductInfoReplyV2 productDto) {
        if (productDto == null) return null;
        final boolean packed;
        // Same unit-type rule as for ProductInfoV2: PACKED gives true, UNPACKED gives false, and
        // anything else throws with the alcCode and full name.
        switch (productDto.getUnitType()) {
            case PACKED:
                packed = true;
                break;
            case UNPACKED:
                packed = false;
                break;
            default:
                throw RestoException.format(
                        "Unit type not implemented: '%s' in product %s '%s'",
                        productDto.getUnitType(), productDto.getAlcCode(), productDto.getFullName()
                );
        }
        // Built exactly like the ProductInfoV2 result: identity and importer are null, packed
        // comes from the switch, and the producer is mapped only when present.
        return new EgaisProductInfo(
                null,
                packed,
                toEgaisProductType(productDto.getType()),
                productDto.getFullName(),
                productDto.getShortName(),
                productDto.getAlcCode(),
                productDto.getCapacity(),
                productDto.getAlcVolume(),
                productDto.getProducer() == null ? null :
                        toOrganizationInfo(String.format("product %s", productDto.getAlcCode()), productDto.getProducer()),
                null,
                productDto.getProductVCode()
        );
    }

    /**
     * Maps the Latin-named V1 product type enum onto EgaisProductType.
     */
    @Nullable
    @Contract("!null -> !null")
    public static EgaisProductType toEgaisProductType(@Nullable ProductTypeV1 typeDto) {
        // Null maps to null. Each listed constant maps to the model constant of the same name, so
        // SSP becomes EgaisProductType.SSP.
        if (typeDto == null) return null;
        switch (typeDto) {
            case AP:
                return EgaisProductType.AP;
            case SSP:
                return EgaisProductType.SSP;
            case SSNP:
                return EgaisProductType.SSNP;
            case SPIRIT:
                return EgaisProductType.SPIRIT;
            // An unlisted constant is logged at warn level and returned as null rather than
            // failing the whole product conversion, so callers must accept a null type even for
            // non-null input.
            default:
                LOG.warn.format("Unknown ProductTypeV1, ignoring: %s", typeDto);
                return null;
        }
    }

    /**
     * Maps the V2 product type enum, whose constants have Cyrillic names, onto EgaisProductType.
     */
    @Nullable
    @Contract("!null -> !null")
    public static EgaisProductType toEgaisProductType(@Nullable ProductTypeV2 typeDto) {
        if (typeDto == null) return null;
        switch (typeDto) {
            // Each Cyrillic constant maps to the Latin model constant shown, so АП becomes AP. УБП
            // maps to UBP, a value the V1 mapper never returns.
            case АП:
                return EgaisProductType.AP;
            case ССП:
                return EgaisProductType.SSP;
            case ССНП:
                return EgaisProductType.SSNP;
            case СПИРТ:
                return EgaisProductType.SPIRIT;
            case УБП:
                return EgaisProductType.UBP;
            // As in the V1 mapper, an unlisted constant gives a warning and null instead of an
            // exception.
            default:
                LOG.warn.format("Unknown ProductTypeV2, ignoring: %s", typeDto);
                return null;
        }
    }

    // OrganizationInfo
    public static @NotNull EgaisOrganizationInfo toOrganizationInfo(@NotNull String caption, @NotNull OrgInfo organizationDto) {
        // OrgInfo has no organization-type branch, so the type slot is null and the identity fills
        // the third slot. clientRegId is the only value passed through Util.requireNonNull, with
        // the caption as the start of its message. INN, UNP and RNN arrive as nillable wrappers:
        // an absent wrapper and one flagged isNil() both become null, and otherwise getValue() is
        // passed on. KPP is passed as is, and the slot that V2 types use for TSNUM is null.
        return new EgaisOrganizationInfo(
                Util.requireNonNull(organizationDto.getClientRegId(), String.format("%s: clientRegId must be not null", caption)),
                null,
                organizationDto.getIdentity(),
                organizationDto.getFullName(),
                organizationDto.getShortName(),
                organizationDto.getINN() == null || organizationDto.getINN().isNil() ? null : organizationDto.getINN().getValue(),
                organizationDto.getKPP(),
                null,
                organizationDto.getUNP() == null || organizationDto.getUNP().isNil() ? null : organizationDto.getUNP().getValue(),
                organizationDto.getRNN() == null || organizationDto.getRNN().isNil() ? null : organizationDto.getRNN().getValue(),
                toEgaisAddress(organizationDto.getAddress())
        );
    }

    /**
     * Same mapping as the OrgInfo overload, written out for the OrgInfoEx type. A change to one
     * should be mirrored in the other so both variants give identical model objects.
     */
    public static @NotNull EgaisOrganizationInfo toOrganizationInfo(
            @NotNull String caption, @NotNull OrgInfoEx organizationDto
                                                                   ) {
        return new EgaisOrganizationInfo(
                Util.requireNonNull(organizationDto.getClientRegId(), String.format("%s: clientRegId must be not null", caption)),
                null,
                organizationDto.getIdentity(),
                organizationDto.getFullName(),
                organizationDto.getShortName(),
                organizationDto.getINN() == null || organizationDto.getINN().isNil() ? null : organizationDto.getINN().getValue(),
                organizationDto.getKPP(),
                null,
                organizationDto.getUNP() == null || organizationDto.getUNP().isNil() ? null : organizationDto.getUNP().getValue(),
                organizationDto.getRNN() == null || organizationDto.getRNN().isNil() ? null : organizationDto.getRNN().getValue(),
                toEgaisAddress(organizationDto.getAddress())
        );
    }

    /**
     * Maps a V2 organization, which holds one of the FL, FO, TS or UL subtypes, setting the
     * model's organization type from the branch taken.
     */
    public static @NotNull EgaisOrganizationInfo toOrganizationInfo(@NotNull String caption, @NotNull OrgInfoV2 orgInfoDto) {
        // The checks run in the order FL, FO, TS, UL, and the first non-null subtype wins: a DTO
        // with both FL and UL set is mapped as FL. In every branch the identity slot is null, and
        // clientRegId goes through Util.requireNonNull with the caption.
        if (orgInfoDto.getFL() != null) {
            final FLType organizationDto = orgInfoDto.getFL();
            // FL supplies an INN but no KPP. The INN is passed directly, without the isNil
            // unwrapping used for OrgInfo.
            return new EgaisOrganizationInfo(
                    Util.requireNonNull(organizationDto.getClientRegId(), String.format("%s: clientRegId must be not null", caption)),
                    EgaisOrganizationType.FL,
                    null,
                    organizationDto.getFullName(),
                    organizationDto.getShortName(),
                    organizationDto.getINN(),
                    null,
                    null,
                    null,
                    null,
                    toEgaisAddress(organizationDto.getAddress())
            );
        } else if (orgInfoDto.getFO() != null) {
            // FO supplies no tax identifiers, so every identifier slot is null; only clientRegId,
            // the names and the address are copied.
            final FOType organizationDto = orgInfoDto.getFO();
            return new EgaisOrganizationInfo(
                    Util.requireNonNull(organizationDto.getClientRegId(), String.format("%s: clientRegId must be not null", caption)),
                    EgaisOrganizationType.FO,
                    null,
                    organizationDto.getFullName(),
                    organizationDto.getShortName(),
                    null,
                    null,
                    null,
                    null,
                    null,
                    toEgaisAddress(organizationDto.getAddress())
            );
        } else if (orgInfoDto.getTS() != null) {
            // TS fills only the TSNUM slot, unwrapping getTSNUM() when it is present; unlike the
            // OrgInfo wrappers, there is no isNil check.
            final TSType organizationDto = orgInfoDto.getTS();
            return new EgaisOrganizationInfo(
                    Util.requireNonNull(organizationDto.getClientRegId(), String.format("%s: clientRegId must be not null", caption)),
                    EgaisOrganizationType.TS,
                    null,
                    organizationDto.getFullName(),
                    organizationDto.getShortName(),
                    null,
                    null,
                    organizationDto.getTSNUM() == null ? null : organizationDto.getTSNUM().getValue(),
                    null,
                    null,
                    toEgaisAddress(organizationDto.getAddress())
            );
        } else if (orgInfoDto.getUL() != null) {
            // UL is the only branch in this method that passes both INN and KPP.
            final ULType organizationDto = orgInfoDto.getUL();
            return new EgaisOrganizationInfo(
                    Util.requireNonNull(organizationDto.getClientRegId(), String.format("%s: clientRegId must be not null", caption)),
                    EgaisOrganizationType.UL,
                    null,
                    organizationDto.getFullName(),
                    organizationDto.getShortName(),
                    organizationDto.getINN(),
                    organizationDto.getKPP(),
                    null,
                    null,
                    null,
                    toEgaisAddress(organizationDto.getAddress())
            );
        } else {
            // Reached when none of the four subtypes is set; the caption tells which entity could
            // not be mapped.
            throw RestoException.format(
                    "Cannot parse organization info for %s",
                    caption
            );
        }
    }

    /**
     * Reply variant of the OrgInfoV2 mapping, with the same branch order and slot layout. It uses
     * the reply DTO types for FL, TS and UL, while FO shares FOType with the request form.
     */
    public static @NotNull EgaisOrganizationInfo toOrganizationInfo(
            @NotNull String caption, @NotNull OrgInfoReplyV2 orgInfoDto
                                                                   ) {
        if (orgInfoDto.getFL() != null) {
            final FLReplyType organizationDto = orgInfoDto.getFL();
            return new EgaisOrganizationInfo(
                    Util.requireNonNull(organizationDto.getClientRegId(), String.format("%s: clientRegId must be not null", caption)),
                    EgaisOrganizationType.FL,
                    null,
                    organizationDto.getFullName(),
                    organizationDto.getShortName(),
                    organizationDto.getINN(),
                    null,
                    null,
                    null,
                    null,
                    toEgaisAddress(organizationDto.getAddress())
            );
        } else if (orgInfoDto.getFO() != null) {
            final FOType organizationDto = orgInfoDto.getFO();
            return new EgaisOrganizationInfo(
                    Util.requireNonNull(organizationDto.getClientRegId(), String.format("%s: clientRegId must be not null", caption)),
                    EgaisOrganizationType.FO,
                    null,
                    organizationDto.getFullName(),
                    organizationDto.getShortName(),
                    null,
                    null,
                    null,
                    null,
                    null,
                    toEgaisAddress(organizationDto.getAddress())
            );
        } else if (orgInfoDto.getTS() != null) {
            // As in the request form, TSNUM is unwrapped only when getTSNUM() is non-null.
            final TSReplyType organizationDto = orgInfoDto.getTS();
            return new EgaisOrganizationInfo(
                    Util.requireNonNull(organizationDto.getClientRegId(), String.format("%s: clientRegId must be not null", caption)),
                    EgaisOrganizationType.TS,
                    null,
                    organizationDto.getFullName(),
                    organizationDto.getShortName(),
                    null,
                    null,
                    organizationDto.getTSNUM() == null ? null : organizationDto.getTSNUM().getValue(),
                    null,
                    null,
                    toEgaisAddress(organizationDto.getAddress())
            );
        } else if (orgInfoDto.getUL() != null) {
            final ULReplyType organizationDto = orgInfoDto.getUL();
            return new EgaisOrganizationInfo(
                    Util.requireNonNull(organizationDto.getClientRegId(), String.format("%s: clientRegId must be not null", caption)),
                    EgaisOrganizationType.UL,
                    null,
                    organizationDto.getFullName(),
                    organizationDto.getShortName(),
                    organizationDto.getINN(),
                    organizationDto.getKPP(),
                    null,
                    null,
                    null,
                    toEgaisAddress(organizationDto.getAddress())
            );
        } else {
            // Thrown when FL, FO, TS and UL are all null.
            throw RestoException.format(
                    "Cannot parse organization info for %s",
                    caption
            );
        }
    }

    /**
     * Maps the OrgInfoRusV2 variant, which is checked only for FL and UL.
     */
    public static @NotNull EgaisOrganizationInfo toOrganizationInfo(
            @NotNull String caption, @NotNull OrgInfoRusV2 orgInfoDto
                                                                   ) {
        // FL is checked before UL, so FL wins when both are set. There are no FO or TS branches
        // here, so a DTO carrying neither FL nor UL ends in RestoException.
        if (orgInfoDto.getFL() != null) {
            final FLType organizationDto = orgInfoDto.getFL();
            return new EgaisOrganizationInfo(
                    Util.requireNonNull(organizationDto.getClientRegId(), String.format("%s: clientRegId must be not null", caption)),
                    EgaisOrganizationType.FL,
                    null,
                    organizationDto.getFullName(),
                    organizationDto.getShortName(),
                    organizationDto.getINN(),
                    null,
                    null,
                    null,
                    null,
                    toEgaisAddress(organizationDto.getAddress())
            );
        } else if (orgInfoDto.getUL() != null) {
            final ULType organizationDto = orgInfoDto.getUL();
            return new EgaisOrganizationInfo(
                    Util.requireNonNull(organizationDto.getClientRegId(), String.format("%s: clientRegId must be not null", caption)),
                    EgaisOrganizationType.UL,
                    null,
                    organizationDto.getFullName(),
                    organizationDto.getShortName(),
                    organizationDto.getINN(),
                    organizationDto.getKPP(),
                    null,
                    null,
                    null,
                    toEgaisAddress(organizationDto.getAddress())
            );
        } else {
            // Reached when neither FL nor UL is present; the caption names the entity.
            throw RestoException.format(
                    "Cannot parse organization info for %s",
                    caption
            );
        }
    }

    /**
     * Same as the OrgInfoRusV2 overload, but with the reply FL and UL types.
     */
    public static @NotNull EgaisOrganizationInfo toOrganizationInfo(
            @NotNull String caption, @NotNull OrgInfoRusReplyV2 orgInfoDto
                                                                   ) {
        // Same FL-then-UL order and slot layout as the request form; only the DTO types differ.
        if (orgInfoDto.getFL() != null) {
            final FLReplyType organizationDto = orgInfoDto.getFL();
            return new EgaisOrganizationInfo(
                    Util.requireNonNull(organizationDto.getClientRegId(), String.format("%s: clientRegId must be not null", caption)),
                    EgaisOrganizationType.FL,
                    null,
                    organizationDto.getFullName(),
                    organizationDto.getShortName(),
                    organizationDto.getINN(),
                    null,
                    null,
                    null,
                    null,
                    toEgaisAddress(organizationDto.getAddress())
            );
        } else if (orgInfoDto.getUL() != null) {
            final ULReplyType organizationDto = orgInfoDto.getUL();
            return new EgaisOrganizationInfo(
                    Util.requireNonNull(organizationDto.getClientRegId(), String.format("%s: clientRegId must be not null", caption)),
                    EgaisOrganizationType.UL,
                    null,
                    organizationDto.getFullName(),
                    organizationDto.getShortName(),
                    organizationDto.getINN(),
                    organizationDto.getKPP(),
                    null,
                    null,
                    null,
                    toEgaisAddress(organizationDto.getAddress())
            );
        } else {
            // Thrown when the reply holds neither FL nor UL.
            throw RestoException.format(
                    "Cannot parse organization info for %s",
                    caption
            );
        }
    }

    /**
     * Maps the V2 organization address, the fullest address form.
     */
    @Nullable
    @Contract("null -> null; !null -> !null")
    public static EgaisAddress toEgaisAddress(@Nullable OrgAddressTypeV2 addressDto) {
        // Null in gives null out. All eleven fields, from country to description, are copied one
        // by one into a fresh EgaisAddress.
        if (addressDto == null) return null;
        EgaisAddress egaisAddress = new EgaisAddress();
        egaisAddress.setCountry(addressDto.getCountry());
        egaisAddress.setIndex(addressDto.getIndex());
        egaisAddress.setRegionCode(addressDto.getRegionCode());
        egaisAddress.setArea(addressDto.getArea());
        egaisAddress.setCity(addressDto.getCity());
        egaisAddress.setPlace(addressDto.getPlace());
        egaisAddress.setStreet(addressDto.getStreet());
        egaisAddress.setHouse(addressDto.getHouse());
        egaisAddress.setBuilding(addressDto.getBuilding());
        egaisAddress.setLiter(addressDto.getLiter());
        egaisAddress.setDescription(addressDto.getDescription());
        return egaisAddress;
    }

    /**
     * Maps the V1 organization address.
     */
    @Nullable
    @Contract("null -> null; !null -> !null")
    public static EgaisAddress toEgaisAddress(@Nullable OrgAddressTypeV1 addressDto) {
        // Same eleven-field copy as the V2 overload, for the V1 type.
        if (addressDto == null) return null;
        EgaisAddress egaisAddress = new EgaisAddress();
        egaisAddress.setCountry(addressDto.getCountry());
        egaisAddress.setIndex(addressDto.getIndex());
        egaisAddress.setRegionCode(addressDto.getRegionCode());
        egaisAddress.setArea(addressDto.getArea());
        egaisAddress.setCity(addressDto.getCity());
        egaisAddress.setPlace(addressDto.getPlace());
        egaisAddress.setStreet(addressDto.getStreet());
        egaisAddress.setHouse(addressDto.getHouse());
        egaisAddress.setBuilding(addressDto.getBuilding());
        egaisAddress.setLiter(addressDto.getLiter());
        egaisAddress.setDescription(addressDto.getDescription());
        return egaisAddress;
    }

    /**
     * Maps the ULFL address, which is smaller than the V1 and V2 forms.
     */
    @Nullable
    @Contract("null -> null; !null -> !null")
    public static EgaisAddress toEgaisAddress(@Nullable OrgAddressTypeULFL addressDto) {
        // Only country, region code and description exist here. The other EgaisAddress fields are
        // left as a newly built object has them.
        if (addressDto == null) return null;
        EgaisAddress egaisAddress = new EgaisAddress();
        egaisAddress.setCountry(addressDto.getCountry());
        egaisAddress.setRegionCode(addressDto.getRegionCode());
        egaisAddress.setDescription(addressDto.getDescription());
        return egaisAddress;
    }

    /**
     * Reply counterpart of the ULFL address mapper.
     */
    @Nullable
    @Contract("null -> null; !null -> !null")
    public static EgaisAddress toEgaisAddress(@Nullable OrgAddressTypeULFLReply addressDto) {
        // Copies the same three fields as the ULFL overload.
        if (addressDto == null) return null;
        EgaisAddress egaisAddress = new EgaisAddress();
        egaisAddress.setCountry(addressDto.getCountry());
        egaisAddress.setRegionCode(addressDto.getRegionCode());
        egaisAddress.setDescription(addressDto.getDescription());
        return egaisAddress;
    }

    /**
     * Maps the FOTS address, the smallest address form.
     */
    @Nullable
    @Contract("null -> null; !null -> !null")
    public static EgaisAddress toEgaisAddress(@Nullable OrgAddressTypeFOTS addressDto) {
        // Only country and description are copied, so even the region code stays unset.
        if (addressDto == null) return null;
        EgaisAddress egaisAddress = new EgaisAddress();
        egaisAddress.setCountry(addressDto.getCountry());
        egaisAddress.setDescription(addressDto.getDescription());
        return egaisAddress;
    }

    // TransportInfo
    @Nullable
    @Contract("!null -> !null")
    public static EgaisTransportInfo toTransportInfo(@Nullable TransportTypeV1 transportDto) {
        // Null in gives null out. Versions 1 to 3 share the same ten TRAN* getters and are copied
        // field for field into a new EgaisTransportInfo.
        if (transportDto == null) return null;
        final EgaisTransportInfo transportInfo = new EgaisTransportInfo();
        transportInfo.setType(transportDto.getTRANTYPE());
        transportInfo.setCompany(transportDto.getTRANCOMPANY());
        transportInfo.setCar(transportDto.getTRANCAR());
        transportInfo.setTrailer(transportDto.getTRANTRAILER());
        transportInfo.setCustomer(transportDto.getTRANCUSTOMER());
        transportInfo.setDriver(transportDto.getTRANDRIVER());
        transportInfo.setLoadPoint(transportDto.getTRANLOADPOINT());
        transportInfo.setUnloadPoint(transportDto.getTRANUNLOADPOINT());
        transportInfo.setRedirect(transportDto.getTRANREDIRECT());
        transportInfo.setForwarder(transportDto.getTRANFORWARDER());
        return transportInfo;
    }

    /**
     * Converts the V2 transport block with the same ten-field copy as V1.
     */
    @Nullable
    @Contract("!null -> !null")
    public static EgaisTransportInfo toTransportInfo(@Nullable TransportTypeV2 transportDto) {
        // Identical to the V1 copy, for the TransportTypeV2 type.
        if (transportDto == null) return null;
        final EgaisTransportInfo transportInfo = new EgaisTransportInfo();
        transportInfo.setType(transportDto.getTRANTYPE());
        transportInfo.setCompany(transportDto.getTRANCOMPANY());
        transportInfo.setCar(transportDto.getTRANCAR());
        transportInfo.setTrailer(transportDto.getTRANTRAILER());
        transportInfo.setCustomer(transportDto.getTRANCUSTOMER());
        transportInfo.setDriver(transportDto.getTRANDRIVER());
        transportInfo.setLoadPoint(transportDto.getTRANLOADPOINT());
        transportInfo.setUnloadPoint(transportDto.getTRANUNLOADPOINT());
        transportInfo.setRedirect(transportDto.getTRANREDIRECT());
        transportInfo.setForwarder(transportDto.getTRANFORWARDER());
        return transportInfo;
    }

    /**
     * Converts the V3 transport block with the same ten-field copy as V1.
     */
    @Nullable
    @Contract("!null -> !null")
    public static EgaisTransportInfo toTransportInfo(@Nullable TransportTypeV3 transportDto) {
        // Identical to the V1 copy, for the TransportTypeV3 type.
        if (transportDto == null) return null;
        final EgaisTransportInfo transportInfo = new EgaisTransportInfo();
        transportInfo.setType(transportDto.getTRANTYPE());
        transportInfo.setCompany(transportDto.getTRANCOMPANY());
        transportInfo.setCar(transportDto.getTRANCAR());
        transportInfo.setTrailer(transportDto.getTRANTRAILER());
        transportInfo.setCustomer(transportDto.getTRANCUSTOMER());
        transportInfo.setDriver(transportDto.getTRANDRIVER());
        transportInfo.setLoadPoint(transportDto.getTRANLOADPOINT());
        transportInfo.setUnloadPoint(transportDto.getTRANUNLOADPOINT());
        transportInfo.setRedirect(transportDto.getTRANREDIRECT());
        transportInfo.setForwarder(transportDto.getTRANFORWARDER());
        return transportInfo;
    }

    /**
     * Converts the V4 transport block, which differs in shape from the first three versions.
     */
    @Nullable
    @Contract("!null -> !null")
    public static EgaisTransportInfo toTransportInfo(@Nullable TransportTypeV4 transportDto) {
        // V4 has no TRANCAR getter. Instead it fills transportType and transportRegNumber, and
        // adds changeOwnership.
        if (transportDto == null) return null;
        final EgaisTransportInfo transportInfo = new EgaisTransportInfo();
        // getChangeOwnership() and getTRANSPORTTYPE() are dereferenced directly, so both must be
        // non-null or this call throws NullPointerException. For each, the result of the enum's
        // value() is stored.
        transportInfo.setChangeOwnership(transportDto.getChangeOwnership().value());
        transportInfo.setType(transportDto.getTRANTYPE());
        transportInfo.setCompany(transportDto.getTRANCOMPANY());
        transportInfo.setTransportType(transportDto.getTRANSPORTTYPE().value());
        transportInfo.setTransportRegNumber(transportDto.getTRANSPORTREGNUMBER());
        transportInfo.setTrailer(transportDto.getTRANTRAILER());
        transportInfo.setCustomer(transportDto.getTRANCUSTOMER());
        transportInfo.setDriver(transportDto.getTRANDRIVER());
        transportInfo.setLoadPoint(transportDto.getTRANLOADPOINT());
        transportInfo.setUnloadPoint(transportDto.getTRANUNLOADPOINT());
        transportInfo.setRedirect(transportDto.getTRANREDIRECT());
        transportInfo.setForwarder(transportDto.getTRANFORWARDER());
        return transportInfo;
    }

}
