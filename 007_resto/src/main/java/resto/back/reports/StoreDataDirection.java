/*
 * Filters store operations by direction: INOUT accepts both incoming and outgoing operations, IN
 * accepts only incoming ones, and OUT accepts only outgoing ones.
 */
package resto.back.reports;

import resto.db.DataClassEntityField;
import resto.localization.enums.LocalizableName;

/**
 * "Направление" операций на складе: приток, отток, или обе эти операции
 */
@DataClassEntityField
public enum StoreDataDirection implements LocalizableName {
    INOUT("Приходы и расходы со склада"),
    IN("Только приходы на склад"),
    OUT("Только расходы со склада");

    private StoreDataDirection(String name) {
    }

    public boolean isSatisfiedBy(boolean incoming) {
        // For OUT, (false == incoming) holds only for outgoing operations.
        return this == INOUT || (this == IN) == incoming;
    }
}
