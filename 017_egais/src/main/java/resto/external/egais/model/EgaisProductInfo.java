/*
 * Immutable description of one product: names, codes, product type, capacity and alcohol volume, a
 * packing flag, and the producing or importing organization. Besides plain getters it derives
 * three answers. isStrong looks productVCode up through a DAO taken from the service locator and
 * treats unknown codes as strong. isReallyPacked combines the packing flag with capacity, and
 * getProducerOrImporter prefers the producer. equals compares the two BigDecimal fields through
 * DecimalUtils.areEqual, and hashCode hashes them through DecimalUtils.hashCode.
 */
package resto.external.egais.model;

import java.math.BigDecimal;
import java.util.Objects;

import org.jetbrains.annotations.Nullable;

import resto.back.store.alcohol.AlcoholClass;
import resto.back.store.alcohol.AlcoholType;
import resto.back.store.dao.LoadedProductsDao;
import resto.core.RestoServiceLocator;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;
import resto.utils.DecimalUtils;
import resto.utils.log4j.RestoLogger;

@DataClassEntityField
public class EgaisProductInfo {
    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * Shared instance built by the no-argument constructor, so all its fields are null;
     * isReallyPacked on it throws NullPointerException because packed is null.
     */
    public static final EgaisProductInfo STUB = new EgaisProductInfo();

    @Nullable
    private final String identityId;

    /**
     * True - В каждой упаковке имеется контрмаркированное средство, обеспечивающее доступ к продукции.
     * False - Продукция не закрыта контрмаркированным средством или посылке содержится более одной упаковки.
     */
    @Nullable
    private final Boolean packed;

    @Nullable
    private final EgaisProductType type;

    @EgaisConstraint(EgaisConstraints.ANY_STRING_255)
    @Nullable
    private final String fullName;

    @EgaisConstraint(EgaisConstraints.ANY_STRING_64)
    @Nullable
    private final String shortName;

    /**
     * Код производителя организации, правообладателя АП, из справочника «Виды продукции»
     */
    @EgaisConstraint(EgaisConstraints.NOT_EMPTY_STRING_64)
    @Nullable
    private final String alcCode;

    @Nullable
    private final BigDecimal capacity;

    @Nullable
    private final BigDecimal alcVolume;

    /**
    * Производитель продукции
    * Либо "Производитель", либо "Импортер" всегда заполнен.
    */
    @Nullable
    private final EgaisOrganizationInfo producer;

    /**
     * Импортер продукции
     */
    @Nullable
    private final EgaisOrganizationInfo importer;

    @EgaisConstraint(EgaisConstraints.NOT_EMPTY_STRING_5)
    @Nullable
    private final String productVCode;

    /**
     * Leaves every field null; STUB is built this way.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    protected EgaisProductInfo() {
        identityId = null;
        packed = null;
        type = null;
        fullName = null;
        shortName = null;
        alcCode = null;
        capacity = null;
        alcVolume = null;
        producer = null;
        importer = null;
        productVCode = null;
    }

    /**
     * Stores each argument as passed; the EgaisConstraint limits on the fields are not checked
     * here.
     */
    public EgaisProductInfo(
            @Nullable String identityId,
            @Nullable Boolean packed,
            @Nullable EgaisProductType type,
            @Nullable String fullName,
            @Nullable String shortName,
            @Nullable String alcCode,
            @Nullable BigDecimal capacity,
            @Nullable BigDecimal alcVolume,
            @Nullable EgaisOrganizationInfo producer,
            @Nullable EgaisOrganizationInfo importer,
            @Nullable String productVCode) {
        this.identityId = identityId;
        this.packed = packed;
        this.type = type;
        this.fullName = fullName;
        this.shortName = shortName;
        this.alcCode = alcCode;
        this.capacity = capacity;
        this.alcVolume = alcVolume;
        this.producer = producer;
        this.importer = importer;
        this.productVCode = productVCode;
    }

    /**
     * Является ли сильным алкоголем.
     * @return является ли сильным алкоголем
     */
    public boolean isStrong() {
        // The DAO is looked up from the service locator on every call rather than kept in a field,
        // so the locator must already hold a LoadedProductsDao when isStrong runs.
        LoadedProductsDao loadedProductsDao = RestoServiceLocator.get(LoadedProductsDao.class);
        AlcoholClass alcoholClass = loadedProductsDao.tryGetAlcoholClassByCode(productVCode);
        // A code the DAO cannot resolve is logged as a warning and counted as strong, so an
        // unrecognized productVCode makes isStrong return true.
        if (alcoholClass == null) {
            LOG.warn.format("Unknown alcohol class, assume it is strong: \"%s\" in %s", productVCode, this);
            return true;
        } else {
            // True only when the resolved class's group type is AlcoholType.STRONG; any other type
            // gives false.
            return alcoholClass.getAlcoholClassGroup().getType() == AlcoholType.STRONG;
        }
    }

    public boolean isReallyPacked() {
        // Throws NullPointerException when packed is null. Otherwise it is true only if packed is
        // true and DecimalUtils.isNullOrZero(capacity) is false, so packed set to false gives
        // false whatever the capacity.
        return Objects.requireNonNull(packed) && !(DecimalUtils.isNullOrZero(capacity));
    }

    @Nullable
    public EgaisOrganizationInfo getProducerOrImporter() {
        // Returns producer when it is set and importer otherwise, so the result is null only when
        // both are null.
        return producer == null ? importer : producer;
    }

    @Nullable
    public String getIdentityId() {
        return identityId;
    }

    @Nullable
    public Boolean getPacked() {
        return packed;
    }

    @Nullable
    public EgaisProductType getType() {
        return type;
    }

    @Nullable
    public String getFullName() {
        return fullName;
    }

    @Nullable
    public String getShortName() {
        return shortName;
    }

    @Nullable
    public String getAlcCode() {
        return alcCode;
    }

    @Nullable
    public BigDecimal getCapacity() {
        return capacity;
    }

    @Nullable
    public BigDecimal getAlcVolume() {
        return alcVolume;
    }

    @Nullable
    public EgaisOrganizationInfo getProducer() {
        return producer;
    }

    @Nullable
    public EgaisOrganizationInfo getImporter() {
        return importer;
    }

    @Nullable
    public String getProductVCode() {
        return productVCode;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        EgaisProductInfo that = (EgaisProductInfo) o;
        // The enum type is compared with ==, and capacity and alcVolume go through
        // DecimalUtils.areEqual rather than Objects.equals.
        return Objects.equals(identityId, that.identityId)
                && Objects.equals(packed, that.packed)
                && type == that.type
                && Objects.equals(fullName, that.fullName)
                && Objects.equals(shortName, that.shortName)
                && Objects.equals(alcCode, that.alcCode)
                && DecimalUtils.areEqual(capacity, that.capacity)
                && DecimalUtils.areEqual(alcVolume, that.alcVolume)
                && Objects.equals(producer, that.producer)
                && Objects.equals(importer, that.importer)
                && Objects.equals(productVCode, that.productVCode);
    }

    @Override
    public int hashCode() {
        // Capacity and alcVolume are hashed through DecimalUtils.hashCode instead of directly, to
        // match the DecimalUtils.areEqual comparison in equals.
        return Objects.hash(identityId, packed, type, fullName, shortName, alcCode, DecimalUtils.hashCode(capacity),
                DecimalUtils.hashCode(alcVolume), producer, importer, productVCode);
    }

    @Override
    public String toString() {
        // Example: alcCode A, fullName N, packed true, capacity 0.5, type AP, productVCode 200 and
        // alcVolume 40 give EgaisProductInfo[A] 'N' (packed 0.5 AP200 40%); type and productVCode
        // print with no space between them.
        return String.format("%s[%s] '%s' (%s %s %s%s %s%%)", getClass().getSimpleName(), alcCode, fullName,
                packed == null ? "null" : (packed ? "packed" : "unpacked"), capacity, type, productVCode, alcVolume);
    }
}
