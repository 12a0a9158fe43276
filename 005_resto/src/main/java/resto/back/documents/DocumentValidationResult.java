package resto.back.documents;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.DataClass;

/**
 * The result of checking a document's number before it is saved: valid, or the error (or the
 * warning the user may accept), and a number to suggest instead.
 */
@DataClass
public class DocumentValidationResult {

    @Nullable
    private String documentNumber;
    /**
     * valid true is accepted; valid false with warning true is a conflict the user may accept;
     * both false is an error.
     */
    private boolean valid;
    private boolean warning;
    @Nullable
    private String errorMessage;
    @Nullable
    private String otherSuggestedNumber;
    @Nullable
    private String additionalInfo;

    /**
     * Leaves the result neither valid nor a warning.
     */
    protected DocumentValidationResult() {
    }

    public DocumentValidationResult(@Nullable String documentNumber, boolean valid) {
        this.documentNumber = documentNumber;
        this.valid = valid;
    }

    /** A failed check with its error. */
    public DocumentValidationResult(@Nullable String documentNumber, @NotNull String errorMessage) {
        // An error, not a warning: the user cannot save past it.
        this(documentNumber, errorMessage, false);
    }

    /** A failed check with its error; a warning is one the user may accept. */
    public DocumentValidationResult(@Nullable String documentNumber, @NotNull String errorMessage, boolean warning) {
        this.documentNumber = documentNumber;
        this.valid = false;
        this.errorMessage = errorMessage;
        this.warning = warning;
    }

    @Nullable
    public String getDocumentNumber() {
        return documentNumber;
    }

    public boolean isValid() {
        return valid;
    }

    public boolean isWarning() {
        return warning;
    }

    @Nullable
    public String getErrorMessage() {
        return errorMessage;
    }

    @Nullable
    public String getOtherSuggestedNumber() {
        return otherSuggestedNumber;
    }

    /**
     * Only the suggested number can be set after creation; additionalInfo has no setter here.
     */
    public void setOtherSuggestedNumber(@Nullable String otherSuggestedNumber) {
        this.otherSuggestedNumber = otherSuggestedNumber;
    }

    @Nullable
    public String getAdditionalInfo() {
        return additionalInfo;
    }

    @Override
    public String toString() {
        // additionalInfo is not included.
        return String.format("DocumentValidationResult{number=%s, valid=%s, warning=%s, error=%s, suggested=%s}",
                documentNumber, valid, warning, errorMessage, otherSuggestedNumber);
    }
}
