/*
 * Lists the actions an unseal event can carry, which are stored by name. Construction fails for
 * any constant whose name exceeds MAX_LENGTH.
 */
package resto.external.egais.model.markinfo;

import resto.RestoException;
import resto.db.DataClassEntityField;
import resto.db.hibernate.type.EnumeratedAsString;
import resto.localization.enums.LocalizableName;

@DataClassEntityField
public enum EgaisUnsealEventAction implements LocalizableName, EnumeratedAsString {

    UNSEAL,
    CANCEL
    ;

    public static final int MAX_LENGTH = 10;

    EgaisUnsealEventAction() {
        // Runs once per constant when the enum is initialised, so a name that is too long stops
        // class loading.
        if (name().length() > MAX_LENGTH) {
            throw RestoException.format("Enum name too long: %s.%s",
                    this.getClass().getSimpleName(),
                    name());
        }
    }
}
