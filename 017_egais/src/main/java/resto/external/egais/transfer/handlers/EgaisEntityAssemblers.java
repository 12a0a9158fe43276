/*
 * Converts internal EGAIS model objects (products, organizations, addresses, transport details and
 * free-text comments) into the generated DTO classes of several schema versions, with one static
 * method per target type and version. Product builders call the organization builders, and those
 * call the private address builders, so one product conversion yields its whole nested tree. Where
 * the source lacks a value that the target needs, the code fills it by fallback rules: packing
 * from capacity, organization type from which identifiers are present, TS number from other
 * identifiers, and transport codes from defaults. Several of these guesses are logged. The only
 * state the methods share is the static logger, so they can be called in any order.
 */
package resto.external.egais.transfer.handlers;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.DisplayableException;
import resto.RestoException;
import resto.external.egais.dto.generated.FLType;
import resto.external.egais.dto.generated.FOType;
import resto.external.egais.dto.generated.ObjectFactory;
import resto.external.egais.dto.generated.OrgAddressTypeFOTS;
import resto.external.egais.dto.generated.OrgAddressTypeULFL;
import resto.external.egais.dto.generated.OrgAddressTypeV1;
import resto.external.egais.dto.generated.OrgInfo;
import resto.external.egais.dto.generated.OrgInfoRusV2;
import resto.external.egais.dto.generated.OrgInfoV2;
import resto.external.egais.dto.generated.ProductInfo;
import resto.external.egais.dto.generated.ProductInfoV2;
import resto.external.egais.dto.generated.ProductTypeV1;
import resto.external.egais.dto.generated.ProductTypeV2;
import resto.external.egais.dto.generated.TSType;
import resto.external.egais.dto.generated.TransportTypeV1;
import resto.external.egais.dto.generated.TransportTypeV2;
import resto.external.egais.dto.generated.TransportTypeV3;
import resto.external.egais.dto.generated.TransportTypeV4;
import resto.external.egais.dto.generated.ULType;
import resto.external.egais.dto.generated.WbCTransportType;
import resto.external.egais.dto.generated.WbChangeOwnershipTypeV4;
import resto.external.egais.dto.generated.WbUnitTypeProductV2;
import resto.external.egais.model.EgaisAddress;
import resto.external.egais.model.EgaisOrganizationInfo;
import resto.external.egais.model.EgaisOrganizationType;
import resto.external.egais.model.EgaisProductInfo;
import resto.external.egais.model.EgaisProductType;
import resto.external.egais.model.EgaisTransportInfo;
import resto.external.egais.model.EgaisTransportOwnership;
import resto.external.egais.model.EgaisTransportType;
import resto.localization.generated.RestoServerErrors;
import resto.utils.DecimalUtils;
import resto.utils.log4j.RestoLogger;

/**
 * Stateless holder of static conversion methods; each call builds fresh DTO objects and never
 * changes its input.
 */
public class EgaisEntityAssemblers {
  private static final RestoLogger LOG = RestoLogger.getLogger();
  /**
   * Upper bound that assembleComment applies to comment text, counted in characters including the
   * abbreviation marker.
   */
  public static final int EGAIS_MAX_COMMENT_LEN = 500;

  /**
   * Null becomes an empty string, and surrounding whitespace is trimmed before the length check,
   * so trailing blanks never count toward the limit. Example: a 600-character comment becomes its
   * first 497 characters plus "...", 500 in total, while a 40-character one is returned trimmed
   * but otherwise unchanged.
   */
  @NotNull
  public static String assembleComment(@Nullable final String comment) {
    return StringUtils.abbreviate(StringUtils.trimToEmpty(comment), EGAIS_MAX_COMMENT_LEN);
  }

  /**
   * Optional members (identity, type, short name, capacity, alcohol volume, producer, importer)
   * are set only when the source value is non-null, while full name, alc code and VCode are copied
   * as they are, nulls included. Producer and importer are converted separately by the V1
   * organization builder, and the type goes through the V1 mapping, which throws for UBP.
   */
  @NotNull
  public static ProductInfo assembleProductInfoV1(@NotNull final EgaisProductInfo egaisProductInfo) {
    final ProductInfo productInfo = new ProductInfo();
    if (egaisProductInfo.getIdentityId() != null) {
      productInfo.setIdentity(egaisProductInfo.getIdentityId());
    }

    if (egaisProductInfo.getType() != null) {
      productInfo.setType(assembleProductTypeV1(egaisProductInfo.getType()));
    }
    productInfo.setFullName(egaisProductInfo.getFullName());
    if (egaisProductInfo.getShortName() != null) {
      productInfo.setShortName(egaisProductInfo.getShortName());
    }
    productInfo.setAlcCode(egaisProductInfo.getAlcCode());
    if (egaisProductInfo.getCapacity() != null) {
      productInfo.setCapacity(egaisProductInfo.getCapacity());
    }
    if (egaisProductInfo.getAlcVolume() != null) {
      productInfo.setAlcVolume(egaisProductInfo.getAlcVolume());
    }
    if (egaisProductInfo.getProducer() != null) {
      productInfo.setProducer(assembleOrganizationInfoV1(egaisProductInfo.getProducer()));
    }
    if (egaisProductInfo.getImporter() != null) {
      productInfo.setImporter(assembleOrganizationInfoV1(egaisProductInfo.getImporter()));
    }
    productInfo.setProductVCode(egaisProductInfo.getProductVCode());

    return productInfo;
  }

  /**
   * Unlike V1, no identity is copied, the unit type is always filled, and a single producer member
   * stands in for both producer and importer.
   */
  @NotNull
  public static ProductInfoV2 assembleProductInfoV2(@NotNull final EgaisProductInfo egaisProductInfo) {
    final ProductInfoV2 productInfo = new ProductInfoV2();
    if (egaisProductInfo.getType() != null) {
      productInfo.setType(assembleProductTypeV2(egaisProductInfo.getType()));
    }
    // With no explicit packing flag, packing is inferred from capacity: the product counts as
    // packed when DecimalUtils.isNullOrZero reports false for the capacity. Example: a capacity of
    // 0.5 gives PACKED, while a null capacity gives UNPACKED. The guess is logged as a warning
    // together with the product.
    if (egaisProductInfo.getPacked() == null) {
      final boolean guessIsPacked = !DecimalUtils.isNullOrZero(egaisProductInfo.getCapacity());
      productInfo.setUnitType(guessIsPacked ? WbUnitTypeProductV2.PACKED : WbUnitTypeProductV2.UNPACKED);
      LOG.warn.format("Assuming product is packed = %s, %s", guessIsPacked, egaisProductInfo);
    } else {
      productInfo.setUnitType(egaisProductInfo.getPacked() ? WbUnitTypeProductV2.PACKED : WbUnitTypeProductV2.UNPACKED);
    }

    productInfo.setFullName(egaisProductInfo.getFullName());
    if (egaisProductInfo.getShortName() != null) {
      productInfo.setShortName(egaisProductInfo.getShortName());
    }
    productInfo.setAlcCode(egaisProductInfo.getAlcCode());
    if (egaisProductInfo.getCapacity() != null) {
      productInfo.setCapacity(egaisProductInfo.getCapacity());
    }
    if (egaisProductInfo.getAlcVolume() != null) {
      productInfo.setAlcVolume(egaisProductInfo.getAlcVolume());
    }
    // The producer member is filled from getProducerOrImporter, so the importer is used when no
    // producer is set. This result has no separate importer member.
    if (egaisProductInfo.getProducerOrImporter() != null) {
      final EgaisOrganizationInfo producer = egaisProductInfo.getProducerOrImporter();
      productInfo.setProducer(producer == null ? null : assembleOrganizationInfoV2(producer));
    }
    productInfo.setProductVCode(egaisProductInfo.getProductVCode());

    return productInfo;
  }

  /**
   * Maps the internal product type onto the V1 schema enum. Only AP, SSP, SSNP and SPIRIT have V1
   * counterparts, so any other constant, UBP included, leaves the switch and ends in the
   * RestoException.
   */
  @NotNull
  public static ProductTypeV1 assembleProductTypeV1(@NotNull final EgaisProductType type) {
    switch (type) {
      case AP:
        return ProductTypeV1.AP;
      case SSP:
        return ProductTypeV1.SSP;
      case SSNP:
        return ProductTypeV1.SSNP;
      case SPIRIT:
        return ProductTypeV1.SPIRIT;
    }
    throw RestoException.format("Bad EgaisProductType for V1: %s", type);
  }

  /**
   * V2 counterpart of the product type mapping, which also accepts UBP; any constant not listed
   * still falls through to the exception.
   */
  @NotNull
  public static ProductTypeV2 assembleProductTypeV2(@NotNull final EgaisProductType type) {
    switch (type) {
      case AP:
        return ProductTypeV2.АП;
      case SSP:
        return ProductTypeV2.ССП;
      case SSNP:
        return ProductTypeV2.ССНП;
      case SPIRIT:
        return ProductTypeV2.СПИРТ;
      case UBP:
        return ProductTypeV2.УБП;
    }
    throw RestoException.format("Bad EgaisProductType for V2: %s", type);
  }

  /**
   * Builds the flat V1 organization record. INN, UNP and RNN are wrapped through the generated
   * ObjectFactory because the DTO holds them as factory-created elements, whereas KPP, names and
   * registration id are set directly. Identity and address are set only when present, and the
   * address keeps every part through assembleAddressV1.
   */
  @NotNull
  public static OrgInfo assembleOrganizationInfoV1(@NotNull final EgaisOrganizationInfo egaisOrganizationInfo) {
    final ObjectFactory dtoObjectFactory = new ObjectFactory();
    final OrgInfo orgInfo = new OrgInfo();
    if (egaisOrganizationInfo.getIdentityId() != null) {
      orgInfo.setIdentity(egaisOrganizationInfo.getIdentityId());
    }
    orgInfo.setClientRegId(egaisOrganizationInfo.getClientRegId());
    orgInfo.setFullName(egaisOrganizationInfo.getFullName());
    orgInfo.setShortName(egaisOrganizationInfo.getShortName());
    orgInfo.setINN(dtoObjectFactory.createOrgInfoINN(egaisOrganizationInfo.getInn()));
    orgInfo.setKPP(egaisOrganizationInfo.getKpp());
    orgInfo.setUNP(dtoObjectFactory.createOrgInfoUNP(egaisOrganizationInfo.getUnp()));
    orgInfo.setRNN(dtoObjectFactory.createOrgInfoRNN(egaisOrganizationInfo.getRnn()));
    if (egaisOrganizationInfo.getAddress() != null) {
      orgInfo.setAddress(assembleAddressV1(egaisOrganizationInfo.getAddress()));
    }
    return orgInfo;
  }

  /**
   * Exactly one of the UL, FL, FO or TS branches of the result is filled, chosen by
   * guessOrganizationType. Each branch copies a different subset of fields: UL gets INN and KPP,
   * FL gets INN only, and FO and TS get neither. UL and FL use the reduced address form with a
   * region code, while FO and TS use the form with only country and description.
   */
  @NotNull
  public static OrgInfoV2 assembleOrganizationInfoV2(@NotNull final EgaisOrganizationInfo egaisOrganizationInfo) {
    final ObjectFactory dtoObjectFactory = new ObjectFactory();
    final OrgInfoV2 orgInfoV2 = new OrgInfoV2();

    final EgaisOrganizationType egaisOrganizationType = guessOrganizationType(egaisOrganizationInfo);
    switch (egaisOrganizationType) {
      case UL:
        final ULType orgInfo = new ULType();
        orgInfo.setClientRegId(egaisOrganizationInfo.getClientRegId());
        orgInfo.setFullName(egaisOrganizationInfo.getFullName());
        orgInfo.setShortName(egaisOrganizationInfo.getShortName());
        orgInfo.setINN(egaisOrganizationInfo.getInn());
        orgInfo.setKPP(egaisOrganizationInfo.getKpp());
        if (egaisOrganizationInfo.getAddress() != null) {
          orgInfo.setAddress(assembleAddressV2ULFL(egaisOrganizationInfo.getAddress()));
        }
        orgInfoV2.setUL(orgInfo);
        break;
      case FL:
        final FLType orgInfoV4 = new FLType();
        orgInfoV4.setClientRegId(egaisOrganizationInfo.getClientRegId());
        orgInfoV4.setFullName(egaisOrganizationInfo.getFullName());
        orgInfoV4.setShortName(egaisOrganizationInfo.getShortName());
        orgInfoV4.setINN(egaisOrganizationInfo.getInn());
        if (egaisOrganizationInfo.getAddress() != null) {
          orgInfoV4.setAddress(assembleAddressV2ULFL(egaisOrganizationInfo.getAddress()));
        }
        orgInfoV2.setFL(orgInfoV4);
        break;
      case FO:
        final FOType orgInfoV2FO = new FOType();
        orgInfoV2FO.setClientRegId(egaisOrganizationInfo.getClientRegId());
        orgInfoV2FO.setFullName(egaisOrganizationInfo.getFullName());
        orgInfoV2FO.setShortName(egaisOrganizationInfo.getShortName());
        if (egaisOrganizationInfo.getAddress() != null) {
          orgInfoV2FO.setAddress(assembleAddressV2FOTS(egaisOrganizationInfo.getAddress()));
        }
        orgInfoV2.setFO(orgInfoV2FO);
        break;
      case TS:
        final TSType orgInfoV2TS = new TSType();
        orgInfoV2TS.setClientRegId(egaisOrganizationInfo.getClientRegId());
        orgInfoV2TS.setFullName(egaisOrganizationInfo.getFullName());
        orgInfoV2TS.setShortName(egaisOrganizationInfo.getShortName());

        // The TS number falls back in a fixed order: own TS number, then INN, then RNN, then UNP,
        // each tried only while the previous result is empty. Example: with no TS number, an empty
        // INN and an RNN of "123", the result is "123" and UNP is never read. If all are empty,
        // the UNP value is wrapped exactly as it is.
        String tsnum = egaisOrganizationInfo.getTsnum();
        if (StringUtils.isEmpty(tsnum)) {
          // попробуем получить какой-то номер из других реквизитов
          tsnum = egaisOrganizationInfo.getInn();
          LOG.info(String.format("Using inn = '%s' as tsnum for organization with clientId = '%s'", tsnum, egaisOrganizationInfo.getClientRegId()));
        }
        if (StringUtils.isEmpty(tsnum)) {
          tsnum = egaisOrganizationInfo.getRnn();
          LOG.info(String.format("Using rnn = '%s' as tsnum for organization with clientId = '%s'", tsnum, egaisOrganizationInfo.getClientRegId()));
        }
        if (StringUtils.isEmpty(tsnum)) {
          tsnum = egaisOrganizationInfo.getUnp();
          LOG.info(String.format("Using unp = '%s' as tsnum for organization with clientId = '%s'", tsnum, egaisOrganizationInfo.getClientRegId()));
        }
        orgInfoV2TS.setTSNUM(dtoObjectFactory.createTSTypeTSNUM(tsnum));
        if (egaisOrganizationInfo.getAddress() != null) {
          orgInfoV2TS.setAddress(assembleAddressV2FOTS(egaisOrganizationInfo.getAddress()));
        }
        orgInfoV2.setTS(orgInfoV2TS);
        break;
      // Reached only when the model carries an explicit type outside the four handled ones,
      // because the guessing path always returns UL, FL, FO or TS. The thrown error carries name,
      // registration id, INN and KPP so the displayed message can identify the organization.
      default:
        throw DisplayableException.message(RestoServerErrors.EgaisOrganizationTypeUnknown,
                egaisOrganizationInfo.getFullName(), egaisOrganizationInfo.getClientRegId(),
                egaisOrganizationInfo.getInn(), egaisOrganizationInfo.getKpp())
                .format("Organization type unknown: %s", egaisOrganizationInfo);
    }
    return orgInfoV2;
  }

  /**
   * Same UL and FL construction as assembleOrganizationInfoV2, but this target has no FO or TS
   * branch. An organization that is declared or guessed as FO or TS, for example one with only an
   * RNN, is therefore rejected with the displayable error.
   */
  @NotNull
  public static OrgInfoRusV2 assembleOrganizationInfoRusV2(@NotNull final EgaisOrganizationInfo egaisOrganizationInfo) {
    final OrgInfoRusV2 orgInfoV2 = new OrgInfoRusV2();

    final EgaisOrganizationType egaisOrganizationType = guessOrganizationType(egaisOrganizationInfo);
    switch (egaisOrganizationType) {
      case UL:
        final ULType orgInfo = new ULType();
        orgInfo.setClientRegId(egaisOrganizationInfo.getClientRegId());
        orgInfo.setFullName(egaisOrganizationInfo.getFullName());
        orgInfo.setShortName(egaisOrganizationInfo.getShortName());
        orgInfo.setINN(egaisOrganizationInfo.getInn());
        orgInfo.setKPP(egaisOrganizationInfo.getKpp());
        if (egaisOrganizationInfo.getAddress() != null) {
          orgInfo.setAddress(assembleAddressV2ULFL(egaisOrganizationInfo.getAddress()));
        }
        orgInfoV2.setUL(orgInfo);
        break;
      case FL:
        final FLType orgInfoV4 = new FLType();
        orgInfoV4.setClientRegId(egaisOrganizationInfo.getClientRegId());
        orgInfoV4.setFullName(egaisOrganizationInfo.getFullName());
        orgInfoV4.setShortName(egaisOrganizationInfo.getShortName());
        orgInfoV4.setINN(egaisOrganizationInfo.getInn());
        if (egaisOrganizationInfo.getAddress() != null) {
          orgInfoV4.setAddress(assembleAddressV2ULFL(egaisOrganizationInfo.getAddress()));
        }
        orgInfoV2.setFL(orgInfoV4);
        break;
      default:
        throw DisplayableException.message(RestoServerErrors.EgaisOrganizationTypeUnknown,
                egaisOrganizationInfo.getFullName(), egaisOrganizationInfo.getClientRegId(),
                egaisOrganizationInfo.getInn(), egaisOrganizationInfo.getKpp())
                .format("Organization type unknown: %s", egaisOrganizationInfo);
    }
    return orgInfoV2;
  }

  /**
   * An explicit type on the model always wins, and only without one are the identifiers inspected.
   */
  @NotNull
  public static EgaisOrganizationType guessOrganizationType(EgaisOrganizationInfo egaisOrganizationInfo) {
    if (egaisOrganizationInfo.getEgaisOrganizationType() != null) {
      return egaisOrganizationInfo.getEgaisOrganizationType();
    }

    // The checks run in a fixed priority order, and each non-blank test stops the search. Example:
    // an organization with both UNP and KPP is classed TS, because UNP is tested first; one with
    // only INN is FL; one with no identifiers at all becomes FO. Every guessed type is logged as a
    // warning.
    if (StringUtils.isNotBlank(egaisOrganizationInfo.getUnp()) || StringUtils.isNotBlank(egaisOrganizationInfo.getRnn())) {
      LOG.warn.format("Assuming organization is foreign/ts (TS): %s", egaisOrganizationInfo);
      return EgaisOrganizationType.TS;
    } else if (StringUtils.isNotBlank(egaisOrganizationInfo.getKpp())) {
      LOG.warn.format("Assuming organization is russian company (UL): %s", egaisOrganizationInfo);
      return EgaisOrganizationType.UL;
    } else if (StringUtils.isNotBlank(egaisOrganizationInfo.getInn())) {
      LOG.warn.format("Assuming organization is russian private (FL): %s", egaisOrganizationInfo);
      return EgaisOrganizationType.FL;
    } else {
      LOG.warn.format("Assuming organization is foreign/fo (FO): %s", egaisOrganizationInfo);
      return EgaisOrganizationType.FO;
    }
  }

  /**
   * Copies every address part one to one, so the V1 address keeps index, area, city, street, house
   * and the other parts.
   */
  @NotNull
  private static OrgAddressTypeV1 assembleAddressV1(@NotNull final EgaisAddress egaisAddress) {
    final OrgAddressTypeV1 wayBillAddress = new OrgAddressTypeV1();
    wayBillAddress.setCountry(egaisAddress.getCountry());
    wayBillAddress.setIndex(egaisAddress.getIndex());
    wayBillAddress.setRegionCode(egaisAddress.getRegionCode());
    wayBillAddress.setArea(egaisAddress.getArea());
    wayBillAddress.setCity(egaisAddress.getCity());
    wayBillAddress.setPlace(egaisAddress.getPlace());
    wayBillAddress.setStreet(egaisAddress.getStreet());
    wayBillAddress.setHouse(egaisAddress.getHouse());
    wayBillAddress.setBuilding(egaisAddress.getBuilding());
    wayBillAddress.setLiter(egaisAddress.getLiter());
    wayBillAddress.setDescription(egaisAddress.getDescription());
    return wayBillAddress;
  }
  /**
   * Keeps only country, region code and description. Index, city, street, house and the other
   * parts of the source address are not carried into this form.
   */
  @NotNull

  private static OrgAddressTypeULFL assembleAddressV2ULFL(@NotNull final EgaisAddress egaisAddress) {
    final OrgAddressTypeULFL address = new OrgAddressTypeULFL();
    address.setCountry(egaisAddress.getCountry());
    address.setRegionCode(egaisAddress.getRegionCode());
    address.setDescription(egaisAddress.getDescription());
    return address;
  }

  /**
   * Keeps only country and description, the smallest address form, used for FO and TS
   * organizations.
   */
  private static OrgAddressTypeFOTS assembleAddressV2FOTS(@NotNull final EgaisAddress egaisAddress) {
    final OrgAddressTypeFOTS address = new OrgAddressTypeFOTS();
    address.setCountry(egaisAddress.getCountry());
    address.setDescription(egaisAddress.getDescription());
    return address;
  }

  /**
   * Plain one-to-one copy of all transport fields, with nulls passed through unchanged; no
   * fallback rules apply in V1.
   */
  @NotNull
  public static TransportTypeV1 assembleTransportInfoV1(@NotNull final EgaisTransportInfo egaisTransportInfo) {
    final TransportTypeV1 transportType = new TransportTypeV1();
    transportType.setTRANTYPE(egaisTransportInfo.getType());
    transportType.setTRANCOMPANY(egaisTransportInfo.getCompany());
    transportType.setTRANCAR(egaisTransportInfo.getCar());
    transportType.setTRANTRAILER(egaisTransportInfo.getTrailer());
    transportType.setTRANCUSTOMER(egaisTransportInfo.getCustomer());
    transportType.setTRANDRIVER(egaisTransportInfo.getDriver());
    transportType.setTRANLOADPOINT(egaisTransportInfo.getLoadPoint());
    transportType.setTRANUNLOADPOINT(egaisTransportInfo.getUnloadPoint());
    transportType.setTRANREDIRECT(egaisTransportInfo.getRedirect());
    transportType.setTRANFORWARDER(egaisTransportInfo.getForwarder());
    return transportType;
  }

  /**
   * Same field set and the same plain copy as V1, written into the V2 DTO type.
   */
  @NotNull
  public static TransportTypeV2 assembleTransportInfoV2(@NotNull final EgaisTransportInfo egaisTransportInfo) {
    final TransportTypeV2 transportType = new TransportTypeV2();
    transportType.setTRANTYPE(egaisTransportInfo.getType());
    transportType.setTRANCOMPANY(egaisTransportInfo.getCompany());
    transportType.setTRANCAR(egaisTransportInfo.getCar());
    transportType.setTRANTRAILER(egaisTransportInfo.getTrailer());
    transportType.setTRANCUSTOMER(egaisTransportInfo.getCustomer());
    transportType.setTRANDRIVER(egaisTransportInfo.getDriver());
    transportType.setTRANLOADPOINT(egaisTransportInfo.getLoadPoint());
    transportType.setTRANUNLOADPOINT(egaisTransportInfo.getUnloadPoint());
    transportType.setTRANREDIRECT(egaisTransportInfo.getRedirect());
    transportType.setTRANFORWARDER(egaisTransportInfo.getForwarder());
    return transportType;
  }

  @NotNull
  public static TransportTypeV3 assembleTransportInfoV3(@NotNull final EgaisTransportInfo egaisTransportInfo) {
    final TransportTypeV3 transportType = new TransportTypeV3();
    transportType.setTRANTYPE(egaisTransportInfo.getType());
    transportType.setTRANCOMPANY(egaisTransportInfo.getCompany());

    final String car = egaisTransportInfo.getCar();
    final String transportRegNumber = egaisTransportInfo.getTransportRegNumber();
    // The car member prefers the car value and otherwise uses the transport registration number.
    // Example: an empty car with a registration number of "A123" gives "A123". If both are empty,
    // the member is left unset.
    if (StringUtils.isNotEmpty(car)) {
      transportType.setTRANCAR(egaisTransportInfo.getCar());
    } else if (StringUtils.isNotEmpty(transportRegNumber)) {
      transportType.setTRANCAR(transportRegNumber);
    }

    transportType.setTRANTRAILER(egaisTransportInfo.getTrailer());
    transportType.setTRANCUSTOMER(egaisTransportInfo.getCustomer());
    transportType.setTRANDRIVER(egaisTransportInfo.getDriver());
    transportType.setTRANLOADPOINT(egaisTransportInfo.getLoadPoint());
    transportType.setTRANUNLOADPOINT(egaisTransportInfo.getUnloadPoint());
    transportType.setTRANREDIRECT(egaisTransportInfo.getRedirect());
    transportType.setTRANFORWARDER(egaisTransportInfo.getForwarder());
    return transportType;
  }

  @NotNull
  public static TransportTypeV4 assembleTransportInfoV4(@NotNull final EgaisTransportInfo egaisTransportInfo) {
    final TransportTypeV4 transportType = new TransportTypeV4();

    // Any change-ownership string that the schema enum rejects is replaced by the V4 value of
    // NOT_CHANGE, logged at debug level, so the result always carries an ownership value.
    final String changeOwnershipString = egaisTransportInfo.getChangeOwnership();
    try {
      transportType.setChangeOwnership(WbChangeOwnershipTypeV4.fromValue(changeOwnershipString));
    } catch (IllegalArgumentException e) {
      LOG.debug.format("Unknown change ownership type: %s, replacing with 'NotChange'", changeOwnershipString);
      transportType.setChangeOwnership(EgaisTransportOwnership.NOT_CHANGE.getValueV4());
    }

    transportType.setTRANCOMPANY(egaisTransportInfo.getCompany());

    final String transportTypeString = egaisTransportInfo.getTransportType();

    // The internal transport-type code is looked up through byEgaisCodeOrDefault, so a default
    // entry is used when the string does not match. That entry only supplies the fallback code for
    // TRANTYPE below.
    final EgaisTransportType transportTypeEnum = EgaisTransportType.byEgaisCodeOrDefault(transportTypeString);
    // An explicit non-empty type string wins over the code derived from the transport type.
    // Example: an empty type with a recognised transport type yields that entry's code.
    transportType.setTRANTYPE(StringUtils.isEmpty(egaisTransportInfo.getType()) ? transportTypeEnum.getCode() : egaisTransportInfo.getType());

    WbCTransportType wbCTransportType;
    // The same transport-type string is parsed again, this time against the schema enum. An
    // unrecognised value becomes OTHER on its own, independently of the default that
    // byEgaisCodeOrDefault chose above.
    try {
      wbCTransportType = WbCTransportType.fromValue(transportTypeString);
    } catch (IllegalArgumentException e) {
      LOG.debug.format("Unknown transport type: %s, replacing with 'other'", transportTypeString);
      wbCTransportType = WbCTransportType.OTHER;
    }
    transportType.setTRANSPORTTYPE(wbCTransportType);
    // In V4 the registration number goes to its own member, and no car value is copied, unlike the
    // V3 fallback.
    transportType.setTRANSPORTREGNUMBER(egaisTransportInfo.getTransportRegNumber());

    transportType.setTRANTRAILER(egaisTransportInfo.getTrailer());
    transportType.setTRANCUSTOMER(egaisTransportInfo.getCustomer());
    transportType.setTRANDRIVER(egaisTransportInfo.getDriver());
    transportType.setTRANLOADPOINT(egaisTransportInfo.getLoadPoint());
    transportType.setTRANUNLOADPOINT(egaisTransportInfo.getUnloadPoint());
    transportType.setTRANREDIRECT(egaisTransportInfo.getRedirect());
    transportType.setTRANFORWARDER(egaisTransportInfo.getForwarder());
    return transportType;
  }
}
