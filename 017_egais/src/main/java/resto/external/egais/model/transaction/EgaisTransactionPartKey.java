/*
 * Identifies one part of an EGAIS movement by four values: the source FSRAR id, the alcohol
 * product code, and the optional A and B certificate ids. Instances are immutable and stored as an
 * embedded value in persistent entities. Ordering, equality and hashing all use the same four
 * fields, so keys sort and match consistently in sorted and hashed collections. isOfType
 * classifies a key as store or shop stock by which certificate ids are present.
 */
package resto.external.egais.model.transaction;

import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Ordering;

import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.db.DataClassEntityField;
import resto.external.egais.model.EgaisABRegIdItem;
import resto.external.egais.model.balance.EgaisBalanceDocumentType;

@DataClassEntityField
@Embeddable
public class EgaisTransactionPartKey implements EgaisABRegIdItem, Comparable<EgaisTransactionPartKey> {
    /**
     * ФСРАР-идентификатор источника движения.
     */
    @NotNull
    @Column(length = 64)
    @org.jetbrains.annotations.NotNull
    private final String sourceRarId;

    /**
     * Код алкогольной продукции, к которой относится это движение.
     */
    @NotNull
    @Column(length = 64)
    @org.jetbrains.annotations.NotNull
    private final String alcCode;

    /**
     * Идентификатор справки А.
     */
    @Column(length = 64)
    @Nullable
    private final String aRegId;

    /**
     * Идентификатор справки Б.
     */
    @Column(length = 64)
    @Nullable
    private final String bRegId;

    /**
     * Leaves every field null, so the getters marked non-null return null on such an instance; JPA
     * needs a no-argument constructor for an embeddable.
     */
    protected EgaisTransactionPartKey() {
        sourceRarId = null;
        alcCode = null;
        aRegId = null;
        bRegId = null;
    }

    public EgaisTransactionPartKey(@org.jetbrains.annotations.NotNull String sourceRarId,
                                   @org.jetbrains.annotations.NotNull String alcCode,
                                   @Nullable String aRegId, @Nullable String bRegId) {
        this.sourceRarId = sourceRarId;
        this.alcCode = alcCode;
        this.aRegId = aRegId;
        this.bRegId = bRegId;
    }

    /**
     * STORE needs only a B id, and SHOP needs neither id. A key with an A id but no B id, such as
     * (src:alc:A1:null), is neither, so both calls return false; any other balance type throws.
     */
    public boolean isOfType(@org.jetbrains.annotations.NotNull EgaisBalanceDocumentType type) {
        switch (type) {
            case STORE: return bRegId != null;
            case SHOP: return aRegId == null && bRegId == null;
            default:
                throw RestoException.format("Balance type not supported: %s", type);
        }
    }

    @org.jetbrains.annotations.NotNull
    public String getSourceRarId() {
        return sourceRarId;
    }

    @org.jetbrains.annotations.NotNull
    public String getAlcCode() {
        return alcCode;
    }

    @Override
    @Nullable
    public String getARegId() {
        return aRegId;
    }

    @Override
    @Nullable
    public String getBRegId() {
        return bRegId;
    }

    /**
     * Sorts by source id, then product code, then A id, then B id. The two optional ids compare
     * with nulls first, so (s:c:null:null) sorts before (s:c:A1:null). The first two fields have
     * no null handling and must be set.
     */
    @Override
    public int compareTo(@org.jetbrains.annotations.NotNull EgaisTransactionPartKey that) {
        return ComparisonChain.start()
                .compare(this.sourceRarId, that.sourceRarId)
                .compare(this.alcCode, that.alcCode)
                .compare(this.aRegId, that.aRegId, Ordering.natural().nullsFirst())
                .compare(this.bRegId, that.bRegId, Ordering.natural().nullsFirst())
                .result();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        EgaisTransactionPartKey that = (EgaisTransactionPartKey) o;
        return Objects.equals(sourceRarId, that.sourceRarId) &&
                Objects.equals(alcCode, that.alcCode) &&
                Objects.equals(aRegId, that.aRegId) &&
                Objects.equals(bRegId, that.bRegId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(sourceRarId, alcCode, aRegId, bRegId);
    }

    @Override
    public String toString() {
        // Prints the four fields in order, for example (src:alc:null:B1).
        return String.format("(%s:%s:%s:%s)", sourceRarId, alcCode, aRegId, bRegId);
    }
}
