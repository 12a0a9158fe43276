/*
 * Reduces an EGAIS conclusion to accepted or rejected, either from a boolean flag or from the
 * generated ConclusionType.
 */
package resto.external.egais.model.ticketinfo;

import org.jetbrains.annotations.NotNull;

import resto.RestoException;
import resto.db.DataClassEntityField;
import resto.external.egais.dto.generated.ConclusionType;

@DataClassEntityField
public enum EgaisResultStatus {
    ACCEPTED,
    REJECTED;

    @NotNull
    public static EgaisResultStatus fromAccepted(boolean accepted) {
        return accepted ? ACCEPTED : REJECTED;
    }

    @NotNull
    public static EgaisResultStatus fromConclusionTypeStrict(@NotNull ConclusionType conclusionType) {
        // A null conclusionType throws NullPointerException at the switch; any constant other than
        // ACCEPTED and REJECTED reaches the default and throws RestoException.
        switch (conclusionType) {
            case ACCEPTED:
                return ACCEPTED;
            case REJECTED:
                return REJECTED;
            default:
                throw RestoException.format("Conclusion type not implemented: %s", conclusionType);
        }
    }
}
