/*
 * Signals an EGAIS failure that carries, besides its message, an optional date from which a
 * recalculation is required. The date passes through DateUtils.copyDate once at construction and
 * is returned as stored afterwards.
 */
package resto.external.egais;

import java.util.Date;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.utils.DateUtils;

public class EgaisFifoException extends RestoException {

    @Nullable
    private final Date dateRecalculateRequired;

    public EgaisFifoException(
            @Nullable Date dateRecalculateRequired,
            @NonNls String message
    ) {
        super(message);
        this.dateRecalculateRequired = DateUtils.copyDate(dateRecalculateRequired);
    }

    /**
     * Дата, начиная с которой требуется перерасчет.
     *
     * @return дата
     */
    @Nullable
    public Date getDateRecalculateRequired() {
        return this.dateRecalculateRequired;
    }
}
