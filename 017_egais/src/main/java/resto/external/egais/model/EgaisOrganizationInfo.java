/*
 * Immutable record of one organization's registry identifier, names, tax codes, type and address;
 * every field is final and is set only by one of the two constructors. The full constructor takes
 * every value except isRetail, and the protected no-argument constructor leaves every field null.
 * equals and hashCode work over the same ten fields and leave out isRetail and address. toString
 * prints only five of the fields.
 */
package resto.external.egais.model;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;

@DataClassEntityField
public class EgaisOrganizationInfo {
    /**
    * ВИД Организации (RETAIL/REQUEST)
    */
    @Nullable
    private final Boolean isRetail;

    @Nullable
    private final String identityId;

    @Nullable
    private final EgaisOrganizationType egaisOrganizationType;

    /**
     * Идентификатор ЕГАИС
     */
    @EgaisConstraint(EgaisConstraints.NOT_EMPTY_STRING_50)
    @NotNull
    private final String clientRegId;

    /**
     * Полное наименование
     */
    @EgaisConstraint(EgaisConstraints.ANY_STRING_255)
    @Nullable
    private final String fullName;

    /**
     * Краткое наименование
     */
    @EgaisConstraint(EgaisConstraints.ANY_STRING_64)
    @Nullable
    private final String shortName;

    /**
     * ИНН
     */
    @EgaisConstraint(EgaisConstraints.INN)
    @Nullable
    private final String inn;

    /**
     * КПП
     */
    @EgaisConstraint(EgaisConstraints.KPP)
    @Nullable
    private final String kpp;

    @EgaisConstraint(EgaisConstraints.NOT_EMPTY_STRING_50)
    @Nullable
    private final String tsnum;

    @Nullable
    private final String unp;
    /**
     * РНН
     */
    @Nullable
    private final String rnn;

    /**
     * Адрес
     */
    @Nullable
    private final EgaisAddress address;

    /**
     * Marked ConstructorWithoutArgs with publicInSharp = true; every field stays null, so each
     * getter, getClientRegId included, returns null on an instance built this way.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    protected EgaisOrganizationInfo() {
        isRetail = null;
        identityId = null;
        egaisOrganizationType = null;
        clientRegId = null;
        fullName = null;
        shortName = null;
        inn = null;
        kpp = null;
        tsnum = null;
        unp = null;
        rnn = null;
        address = null;
    }

    /**
     * Parameter order differs from field order: clientRegId comes first, then the organization
     * type, then identityId.
     */
    public EgaisOrganizationInfo(
            @NotNull String clientRegId,
            @Nullable EgaisOrganizationType egaisOrganizationType,
            @Nullable String identityId,
            @Nullable String fullName,
            @Nullable String shortName,
            @Nullable String inn,
            @Nullable String kpp,
            @Nullable String tsnum,
            @Nullable String unp,
            @Nullable String rnn,
            @Nullable EgaisAddress address) {
        // No parameter feeds isRetail, so it is null on every instance either constructor builds,
        // and no getter reads it.
        this.isRetail = null;
        this.clientRegId = clientRegId;
        this.egaisOrganizationType = egaisOrganizationType;
        this.identityId = identityId;
        this.fullName = fullName;
        this.shortName = shortName;
        this.inn = inn;
        this.kpp = kpp;
        this.tsnum = tsnum;
        this.unp = unp;
        this.rnn = rnn;
        this.address = address;
    }

    @Nullable
    public String getIdentityId() {
        return identityId;
    }

    @Nullable
    public EgaisOrganizationType getEgaisOrganizationType() {
        return egaisOrganizationType;
    }

    @NotNull
    public String getClientRegId() {
        return clientRegId;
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
    public String getInn() {
        return inn;
    }

    @Nullable
    public String getKpp() {
        return kpp;
    }

    @Nullable
    public String getTsnum() {
        return tsnum;
    }

    @Nullable
    public String getUnp() {
        return unp;
    }

    @Nullable
    public String getRnn() {
        return rnn;
    }

    @Nullable
    public EgaisAddress getAddress() {
        return address;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        EgaisOrganizationInfo that = (EgaisOrganizationInfo) o;
        // Address and isRetail are not compared, so two instances that differ only in address are
        // equal; getClass matching means a subclass instance never equals a plain one.
        return Objects.equals(identityId, that.identityId)
                && Objects.equals(egaisOrganizationType, that.egaisOrganizationType)
                && Objects.equals(clientRegId, that.clientRegId)
                && Objects.equals(fullName, that.fullName)
                && Objects.equals(shortName, that.shortName)
                && Objects.equals(inn, that.inn)
                && Objects.equals(kpp, that.kpp)
                && Objects.equals(tsnum, that.tsnum)
                && Objects.equals(unp, that.unp)
                && Objects.equals(rnn, that.rnn);
    }

    @Override
    public int hashCode() {
        // Hashes the same ten fields that equals compares, so equal instances always get equal
        // hash codes.
        return Objects.hash(identityId, egaisOrganizationType, clientRegId, fullName, shortName, inn, kpp, tsnum,
                unp, rnn);
    }

    @Override
    public String toString() {
        // Shows only shortName, inn, kpp, tsnum and clientRegId; a null value prints as the word
        // null inside the quotes, e.g. inn='null'.
        return "EgaisOrganizationInfo{" +
                "shortName='" + shortName + '\'' +
                ", inn='" + inn + '\'' +
                ", kpp='" + kpp + '\'' +
                ", tsnum='" + tsnum + '\'' +
                ", clientRegId='" + clientRegId + '\'' +
                '}';
    }
}
