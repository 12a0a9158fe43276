/*
 * Embeddable composite key made of the receipt number the mark arrived on, the bReg number within
 * that receipt, and the mark itself. Equality, hashing and ordering all use the same three fields
 * in the same order, so the key behaves consistently in both hashed and sorted collections. The
 * no-arg constructor leaves every field null and is meant for framework instantiation only; real
 * keys come from the three-argument constructor.
 */
package resto.external.egais.marktable;

import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Ordering;

import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Embedded;

import org.hibernate.validator.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;
import resto.external.egais.model.markinfo.EgaisMark;

/**
 *
 * Ключ для {@link EgaisMarkFirstPartialWriteoffInfo}
 *
 */
@DataClassEntityField
@Embeddable
public class EgaisMarkFirstPartialWriteoffInfoKey
        implements Comparable<EgaisMarkFirstPartialWriteoffInfoKey> {
    /**
     * Номер накладной поступления марки
     */
    @Column(length = 64)
    @NotNull
    @org.jetbrains.annotations.NotNull
    private final String sourceRarId;

    /**
     * bReg номер в поступлении марки
     */
    @Column(length = 64)
    @NotNull
    @org.jetbrains.annotations.NotNull
    private final String bRegId;

    /**
     * Поля, идентифицруйщие марку на складе
     */
    @Embedded
    @NotNull
    @org.jetbrains.annotations.NotNull
    private final EgaisMark egaisMark;

    @ConstructorWithoutArgs
    protected EgaisMarkFirstPartialWriteoffInfoKey() {
        sourceRarId = null;
        bRegId = null;
        egaisMark = null;
    }

    public EgaisMarkFirstPartialWriteoffInfoKey(@org.jetbrains.annotations.NotNull String sourceRarId,
                                                @org.jetbrains.annotations.NotNull String bRegId,
                                                @org.jetbrains.annotations.NotNull EgaisMark egaisMark) {
        this.sourceRarId = sourceRarId;
        this.bRegId = bRegId;
        this.egaisMark = egaisMark;
    }

    @org.jetbrains.annotations.NotNull
    public String getSourceRarId() {
        return sourceRarId;
    }

    @org.jetbrains.annotations.NotNull
    public String getbRegId() {
        return bRegId;
    }

    @org.jetbrains.annotations.NotNull
    public EgaisMark getEgaisMark() {
        return egaisMark;
    }

    /**
     * ComparisonChain stops at the first field that differs. For example, ("R1","B1",m) against
     * ("R1","B2",m) is decided by bRegId and the marks are never compared. sourceRarId uses plain
     * natural ordering and must be non-null, while bRegId and egaisMark put nulls first.
     */
    @Override
    public int compareTo(@org.jetbrains.annotations.NotNull EgaisMarkFirstPartialWriteoffInfoKey that) {
        return ComparisonChain.start()
                .compare(sourceRarId, that.sourceRarId)
                .compare(bRegId, that.bRegId, Ordering.natural().nullsFirst())
                .compare(egaisMark, that.egaisMark, Ordering.<EgaisMark>natural().nullsFirst())
                .result();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing getClass() rather than using instanceof means an instance of a subclass never
        // equals a base-class key, even when all three fields match.
        if (o == null || getClass() != o.getClass()) return false;
        EgaisMarkFirstPartialWriteoffInfoKey that = (EgaisMarkFirstPartialWriteoffInfoKey) o;
        return Objects.equals(sourceRarId, that.sourceRarId) &&
                Objects.equals(bRegId, that.bRegId) &&
                Objects.equals(egaisMark, that.egaisMark);
    }

    @Override
    public int hashCode() {
        // Hashes exactly the fields that equals compares, so equal keys always produce equal
        // hashes.
        return Objects.hash(sourceRarId, bRegId, egaisMark);
    }

    @Override
    public String toString() {
        // Produces "(sourceRarId:bRegId:markFields)", taking the mark part from formatFields().
        // The mark must therefore be non-null when this is called.
        return '(' +
                sourceRarId +
                ':' + bRegId +
                ':' + egaisMark.formatFields() +
                ')';
    }
}
