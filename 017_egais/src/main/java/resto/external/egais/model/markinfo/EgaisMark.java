/*
 * Wraps one excise mark code string and derives its format, product code, short printable form and
 * CRC32 hash from it. The format checks rely only on length and fixed positions: 68 or 69
 * characters for an AM mark, and exactly 150 for a piece mark. Equality, hashing and ordering all
 * use the raw string alone, so marks sort and deduplicate by their text.
 */
package resto.external.egais.model.markinfo;

import com.google.common.base.Charsets;
import com.google.common.hash.Hashing;

import java.math.BigInteger;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.DataClassEntityField;
import resto.external.egais.model.EgaisConstraint;
import resto.external.egais.model.EgaisConstraints;

/**
 * Маркировка: код и методы для проверки
 */
@DataClassEntityField
public class EgaisMark implements Comparable<EgaisMark> {
    protected EgaisMark() {
        mark = null;
    }

    public EgaisMark(@NotNull String mark) {
        this.mark = mark;
    }

    /**
     * @return код алкогольной продукции АМ-марки или null, если марка не АМ
     */
    @Nullable
    public String tryGetAlcCode() {
        // Reads characters 3 to 18 (16 characters) as a base-36 number and writes it in decimal,
        // left-padded with zeros to 19 digits; for example, the substring "000000000000000Z" gives
        // 35, which becomes "0000000000000000035".
        if (isAmMark()) {
            final String sub = mark.substring(3, 19);
            return StringUtils.leftPad(new BigInteger(sub, 36).toString(), 19, "0");
        }
        return null;
    }

    /**
     * An AM mark is either 68 characters long with 'N' at index 2, or 69 characters long and
     * starting with "10N"; both forms take the code from the same positions.
     */
    public boolean isAmMark() {
        return (mark.length() == 68 && mark.charAt(2) == 'N') ||
               (mark.length() == 69 && mark.startsWith("10N"));
    }

    /**
     * Only the length is checked, so any 150-character string counts as a piece mark.
     */
    public boolean isPieceMark() {
        return mark.length() == 150;
    }

    @Nullable
    public static String formatFieldsNullable(@Nullable EgaisMark egaisMark) {
        return egaisMark == null ? null : egaisMark.formatFields();
    }

    /**
     * Формирует строку из частей марки и её хеша.
     * @return строка с разделителями '_'.
     */
    @NotNull
    public String formatFields() {
        final char delimiter = '_';

        // The AM form keeps the 3-character prefix, an empty field (hence two delimiters in a
        // row), characters 19 to 30, characters 31 to 36, and the hash, for example "ABC__<12
        // chars>_<6 chars>_<hash>".
        if (isAmMark()) {
            // АМ марка
            return new StringBuilder()
                    .append(mark.substring(0, 3)).append(delimiter)
                    .append(delimiter)
                    .append(mark.substring(19, 31)).append(delimiter)
                    .append(mark.substring(31, 37)).append(delimiter)
                    .append(formatHash())
                    .toString();
        } else if (isPieceMark()) {
            // Не-АМ марка, формат "новонаклейки"
            return mark.substring(0, 3) + delimiter +
                    mark.substring(3, 6) + delimiter +
                    mark.substring(6, 14) + delimiter +
                    mark.substring(14, 21) + delimiter +
                    formatHash();
        } else {
            // StringUtils.substring clips at the end of the string, so a mark shorter than 24
            // characters is kept whole instead of throwing an error.
            return StringUtils.substring(mark, 0, 24) + delimiter + formatHash();
        }
    }

    @NotNull
    public String formatHash() {
        // Computes the CRC32 of the mark's UTF-8 bytes, which Guava prints as 8 hexadecimal
        // characters; the same text always gives the same hash.
        return Hashing.crc32().hashString(mark, Charsets.UTF_8).toString();
    }

    @NotNull
    public String getMark() {
        return mark;
    }

    @EgaisConstraint(EgaisConstraints.PDF417_STRING)
    @NotNull
    private final String mark;

    @Override
    public int compareTo(@NotNull EgaisMark o) {
        return mark.compareTo(o.mark);
    }

    /**
     * Requires exactly the same runtime class, so an instance of a subclass is never equal to a
     * plain EgaisMark with the same code.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EgaisMark egaisMark = (EgaisMark) o;
        return Objects.equals(mark, egaisMark.mark);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mark);
    }

    @Override
    public String toString() {
        return String.format("%s[%s]", this.getClass().getSimpleName(), mark);
    }
}
