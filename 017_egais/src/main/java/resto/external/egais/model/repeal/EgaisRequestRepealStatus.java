/*
 * Lists write-off document statuses, each carrying three flags: answerable, accountable and
 * repealed. RECEIVED is only answerable, REQUESTED only accountable, REPEALED both accountable and
 * repealed, and RETAINED has none.
 */
package resto.external.egais.model.repeal;

import resto.RestoException;
import resto.db.DataClassEntityField;
import resto.db.hibernate.type.EnumeratedAsString;
import resto.localization.enums.LocalizableName;

/**
 * Статус документа списания.
 */
@DataClassEntityField
public enum EgaisRequestRepealStatus implements LocalizableName, EnumeratedAsString {

    RECEIVED(true, false, false),
    REQUESTED(false, true, false),
    REPEALED(false, true, true),
    RETAINED(false, false, false);

    public static final int MAX_LENGTH = 10;

    /**
     * Runs for each constant when the enum loads. A name longer than MAX_LENGTH (10) would throw
     * there; the longest name, REQUESTED, has 9 characters.
     */
    EgaisRequestRepealStatus(boolean answerable, boolean accountable, boolean repealed) {
        final int nameLength = name().length();
        if (nameLength > MAX_LENGTH) {
            throw RestoException.format("Too long name: %s.%s", getClass().getSimpleName(), name());
        }
        this.answerable = answerable;
        this.accountable = accountable;
        this.repealed = repealed;
    }

    public boolean isAnswerable() {
        return answerable;
    }

    private final boolean answerable;

    public boolean isAccountable() {
        return accountable;
    }

    private final boolean accountable;

    public boolean isRepealed() {
        return repealed;
    }

    private final boolean repealed;

}
