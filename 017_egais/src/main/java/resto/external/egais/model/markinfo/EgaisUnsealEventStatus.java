/*
 * Each status is built from a list of traits, which the constructor turns into three boolean
 * flags. The same name-length check as the action enum guards the stored column.
 */
package resto.external.egais.model.markinfo;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

import resto.RestoException;
import resto.db.DataClassEntityField;
import resto.db.hibernate.type.EnumeratedAsString;
import resto.localization.enums.LocalizableName;

/** Статус обработки события вскрытия ЕГАИС */
@DataClassEntityField
public enum EgaisUnsealEventStatus implements LocalizableName, EnumeratedAsString {

    NEW(Trait.SHOULD_PROCESS),
    EXPIRED(Trait.MAY_RENEW),
    TRY_AGAIN(Trait.SHOULD_PROCESS, Trait.IS_ERROR),
    ERROR(Trait.IS_ERROR, Trait.MAY_RENEW),
    PROCESSED,
    ;

    public static final int MAX_LENGTH = 10;

    private final boolean isError;
    private final boolean shouldProcess;
    private final boolean mayRenew;

    EgaisUnsealEventStatus(@NotNull Trait... traits) {
        if (name().length() > MAX_LENGTH) {
            throw RestoException.format("Enum name too long: %s.%s",
                    this.getClass().getSimpleName(),
                    name());
        }
        // Each flag is true only when its trait appears in the list. For example, TRY_AGAIN gives
        // isError=true, shouldProcess=true and mayRenew=false. PROCESSED passes no traits, so all
        // three flags are false.
        isError = Arrays.asList(traits).contains(Trait.IS_ERROR);
        shouldProcess = Arrays.asList(traits).contains(Trait.SHOULD_PROCESS);
        mayRenew = Arrays.asList(traits).contains(Trait.MAY_RENEW);

    }

    private enum Trait {
        IS_ERROR,
        SHOULD_PROCESS,
        MAY_RENEW,
    }

    public boolean isError() {
        return isError;
    }

    public boolean shouldProcess() {
        return shouldProcess;
    }

    public boolean mayRenew() {
        return mayRenew;
    }
}
