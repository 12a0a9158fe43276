/*
 * Processing states for sale events and their units, each built from a list of private traits
 * folded into three flags: NEW processes, EXPIRED may renew, TRY_AGAIN processes and is an error,
 * ERROR is an error and may renew, PROCESSED has none.
 */
package resto.external.egais.model.markinfo;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

import resto.RestoException;
import resto.db.DataClassEntityField;
import resto.db.hibernate.type.EnumeratedAsString;
import resto.localization.enums.LocalizableName;

/**
 * Статус события ЕГАИС
 */
@DataClassEntityField
public enum EgaisSaleEventStatus implements LocalizableName, EnumeratedAsString {
    /**
     * Новая запись, требует обработки
     */
    NEW(Trait.SHOULD_PROCESS),

    /**
     * Запись устарела. Не обрабатывается, но может быть возобновлена.
     */
    EXPIRED(Trait.MAY_RENEW),

    /**
     * Требуется повторная обработка
     */
    TRY_AGAIN(Trait.SHOULD_PROCESS, Trait.IS_ERROR),

    /**
     * Произошла ошибка, обработка завершена; может быть возобновлена
     */
    ERROR(Trait.IS_ERROR, Trait.MAY_RENEW),

    /**
     * Событие успешно обработано
     */
    PROCESSED;

    /**
     * Признаки статуса
     */
    private enum Trait {
        IS_ERROR,
        SHOULD_PROCESS,
        MAY_RENEW
    }

    /**
     * Also used as the status column length in both event entities, so it bounds every constant's
     * name.
     */
    public static final int MAX_LENGTH = 10;

    private final boolean isError;
    private final boolean shouldProcess;
    private final boolean mayRenew;

    EgaisSaleEventStatus(@NotNull Trait... traits) {
        // Runs during enum loading, so a name over 10 characters fails the first use of the class
        // rather than a later database write.
        if (name().length() > MAX_LENGTH) {
            throw RestoException.format("Enum name too long: %s.%s", this.getClass().getSimpleName(), name());
        }
        // No traits, as for PROCESSED, gives all three flags false; a repeated trait has no extra
        // effect.
        this.isError = Arrays.asList(traits).contains(Trait.IS_ERROR);
        this.shouldProcess = Arrays.asList(traits).contains(Trait.SHOULD_PROCESS);
        this.mayRenew = Arrays.asList(traits).contains(Trait.MAY_RENEW);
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
