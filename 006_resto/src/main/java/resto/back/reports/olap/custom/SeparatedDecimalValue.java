/*
 * Pairs an amount with the key of the part it belongs to, where the key is an ISE id plus a part
 * string. It inherits its pair behaviour from ComparablePair. newPartFrom builds one with checks:
 * it rejects a null id or amount but allows a null part string. getIseId and isAmountZero read
 * back the id and test the amount.
 */
package resto.back.reports.olap.custom;

import java.math.BigDecimal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.Guid;
import resto.utils.ComparablePair;
import resto.utils.DecimalVectorSpace;
import resto.utils.Pair;

public class SeparatedDecimalValue
        extends ComparablePair<ComparablePair<Guid, String>, BigDecimal> {

    public SeparatedDecimalValue(@Nullable ComparablePair<Guid, String> first, @Nullable BigDecimal second) {
        super(first, second);
    }

    public SeparatedDecimalValue(@NotNull Pair<ComparablePair<Guid, String>, BigDecimal> pair) {
        // The null check runs inside the super call's argument because nothing may execute before
        // super in a constructor. A null pair throws IllegalArgumentException.
        super(checkPair(pair));
    }

    private static Pair<ComparablePair<Guid, String>, BigDecimal> checkPair(Pair<ComparablePair<Guid, String>, BigDecimal> pair) {
        if (pair == null) {
            throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "pair", "resto/back/reports/olap/custom/SeparatedDecimalValue", "<init>"));
        }
        return pair;
    }


    public static SeparatedDecimalValue newPartFrom(@NotNull Guid iseId, String part, @NotNull BigDecimal value) {
        if (iseId == null) {
            throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "iseId", "resto/back/reports/olap/custom/SeparatedDecimalValue", "newPartFrom"));
        }
        if (value == null) {
            throw new IllegalArgumentException(String.format("Argument for @NotNull parameter '%s' of %s.%s must not be null", "value", "resto/back/reports/olap/custom/SeparatedDecimalValue", "newPartFrom"));
        }
        return new SeparatedDecimalValue(new ComparablePair<Guid, String>(iseId, part), value);
    }

    /**
     * возвращает ISE ID части
     */
    @NotNull
    public Guid getIseId() {
        // Reads the id out of the nested key pair. A null id ends in IllegalStateException rather
        // than a null return.
        Guid firstStrict = this.getFirstStrict().getFirstStrict();
        if (firstStrict == null) {
            throw new IllegalStateException(String.format("@NotNull method %s.%s must not return null", "resto/back/reports/olap/custom/SeparatedDecimalValue", "getIseId"));
        }
        return firstStrict;
    }

    /**
     * Возвращает true если сумма равна нулю
     */
    public boolean isAmountZero() {
        return DecimalVectorSpace.DECIMALS.isZero(getSecondStrict());
    }
}
