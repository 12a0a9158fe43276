/*
 * Composite embeddable key that identifies an EGAIS mark table entry by source RAR id, bRegId and
 * an optional mark. compareTo orders keys by these three fields in turn, and equals and hashCode
 * use the same fields. The two derived keys either drop the mark or replace it with the "*"
 * pattern to search all marks under one bRegId, and validate refuses to let such pattern keys be
 * saved.
 */
package resto.external.egais.marktable;

import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Ordering;

import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.Embedded;

import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.DataClassEntityField;
import resto.external.egais.model.markinfo.EgaisMark;
import resto.validate.Validatable;
import resto.validate.ValidationInfo;

/**
 * Ключ элемента таблицы марок ЕГАИС.
 */
@DataClassEntityField
@Embeddable
public class EgaisMarkTableItemKey implements Comparable<EgaisMarkTableItemKey>, Validatable {

    @NotNull
    // Идентификатор исходного РАРа.
    @Column(length = 64)
    @org.jetbrains.annotations.NotNull
    private final String sourceRarId;

    @NotNull
    @Column(length = 64)
    @org.jetbrains.annotations.NotNull
    private final String bRegId;

    // Марка может быть null
    @Embedded
    @Nullable
    private final EgaisMark egaisMark;

    /**
     * No-argument constructor for JPA, which needs one for embeddables; all three fields start
     * null.
     */
    protected EgaisMarkTableItemKey() {
        sourceRarId = null;
        bRegId = null;
        egaisMark = null;
    }

    public EgaisMarkTableItemKey(
            @org.jetbrains.annotations.NotNull String sourceRarId,
            @org.jetbrains.annotations.NotNull String bRegId,
            @Nullable EgaisMark egaisMark) {
        this.sourceRarId = sourceRarId;
        this.bRegId = bRegId;
        this.egaisMark = egaisMark;
    }

    @Override
    public void validate(@org.jetbrains.annotations.NotNull ValidationInfo info) {
        // ключ поиска по шаблону "*" сохранять нельзя
        if ("*".equals(bRegId) ||
                (egaisMark != null && "*".equals(egaisMark.getMark()))) {
            info.error("search key may not be saved");
        }
    }

    /**
     * Вернуть новый ключ из исходного ключа без марки.
     *
     * @return ключ с тем же РАРом и bRegId, но без марки
     */
    @org.jetbrains.annotations.NotNull
    public EgaisMarkTableItemKey getBoundBRegKey() {
        // For example, key (R1, B2, M3) yields (R1, B2, null).
        return new EgaisMarkTableItemKey(sourceRarId, bRegId, null);
    }

    /**
     * Вернуть новый ключ поиска из исходного ключа,
     * в котором вместо марки стоит шаблон "*".
     *
     * @return ключ поиска по всем маркам с тем же РАРом и bRegId
     */
    @org.jetbrains.annotations.NotNull
    public EgaisMarkTableItemKey getPartialBRRegSearchKey() {
        return new EgaisMarkTableItemKey(sourceRarId, bRegId, new EgaisMark("*"));
    }

    @org.jetbrains.annotations.NotNull
    public String getSourceRarId() {
        return sourceRarId;
    }

    @org.jetbrains.annotations.NotNull
    public String getbRegId() {
        return bRegId;
    }

    @Nullable
    public EgaisMark getEgaisMark() {
        return egaisMark;
    }

    @Override
    public int compareTo(@org.jetbrains.annotations.NotNull EgaisMarkTableItemKey that) {
        // Orders by sourceRarId, then bRegId, then mark, and nulls come first for the last two. So
        // the key from getBoundBRegKey sorts ahead of every marked key with the same RAR and
        // bRegId.
        return ComparisonChain.start()
                .compare(this.sourceRarId, that.sourceRarId)
                .compare(this.bRegId, that.bRegId, Ordering.natural().nullsFirst())
                .compare(this.egaisMark, that.egaisMark, Ordering.natural().nullsFirst())
                .result();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Because this compares exact classes, an instance of a subclass is never equal to a plain
        // key.
        if (o == null || getClass() != o.getClass()) return false;

        EgaisMarkTableItemKey that = (EgaisMarkTableItemKey) o;

        return Objects.equals(this.sourceRarId, that.sourceRarId) &&
                Objects.equals(this.bRegId, that.bRegId) &&
                Objects.equals(this.egaisMark, that.egaisMark);
    }

    @Override
    public int hashCode() {
        return Objects.hash(sourceRarId, bRegId, egaisMark);
    }

    @Override
    public String toString() {
        // A null mark prints as "null", for example "(R1:B2:null)".
        return String.format("(%s:%s:%s)",
                sourceRarId,
                bRegId,
                egaisMark == null ? null : egaisMark.formatFields());
    }
}
