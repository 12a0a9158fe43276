/*
 * Transfer directions, each fixed to the EGAIS register it maps to, stored by name in a column of
 * at most MAX_LENGTH characters.
 */
package resto.external.egais.model.shop;

import org.jetbrains.annotations.NotNull;

import resto.RestoException;
import resto.db.DataClassEntityField;
import resto.db.hibernate.type.EnumeratedAsString;
import resto.external.egais.model.EgaisRegister;
import resto.localization.enums.LocalizableName;

@DataClassEntityField
public enum EgaisShopTransferDirection implements LocalizableName, EnumeratedAsString {
    FROM_SHOP(EgaisRegister.STORE),
    TO_SHOP(EgaisRegister.SHOP);

    public static final int MAX_LENGTH = 10;

    private final EgaisRegister toRegister;

    EgaisShopTransferDirection(EgaisRegister toRegister) {
        // Enforces MAX_LENGTH for the string column: FROM_SHOP has 9 characters and TO_SHOP 7,
        // both within 10.
        if (name().length() > MAX_LENGTH) {
            throw RestoException.format("Enum name too long: %s.%s", getClass().getSimpleName(), name());
        }
        this.toRegister = toRegister;
    }

    public @NotNull EgaisRegister toRegister() {
        return toRegister;
    }
}
