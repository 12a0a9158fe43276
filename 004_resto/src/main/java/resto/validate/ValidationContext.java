/*
 * Carries the settings for one validation run: an owner name, two flags and a set of warning kinds
 * to ignore. The name and flags are fixed at construction. Only the suppression set can grow
 * afterwards, through addSuppressWarnings or through the set returned by getSuppressWarnings.
 * equals and hashCode cover all four parts, so adding a suppression changes both.
 */
package resto.validate;

import java.util.Collection;
import java.util.EnumSet;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

import resto.utils.collect.CollectionsUtil;

/** Контекст валидации. */
public class ValidationContext {

    public ValidationContext(final String ownerName, final boolean enableValidationOfXmlCharacters, final boolean enableWarnings) {
        this.ownerName = ownerName;
        this.enableValidationOfXmlCharacters = enableValidationOfXmlCharacters;
        this.enableWarnings = enableWarnings;
    }

    /** Имя владельца контекста. */
    public String getOwnerName() {
        return ownerName;
    }

    public boolean isEnableValidationOfXmlCharacters() {
        return enableValidationOfXmlCharacters;
    }

    public boolean isEnableWarnings() {
        return enableWarnings;
    }

    /** Настроить передаваемые предупреждения на игнорирование при валидации. */
    public boolean addSuppressWarnings(final Collection<? extends ValidationWarning> warnings) {
        // The target is an EnumSet, so kinds already present are ignored, and the result is true
        // only if at least one new kind was added. A null collection or a null element throws
        // NullPointerException.
        return suppressWarnings.addAll(warnings);
    }

    /** Предупреждения, игнорируемые при валидации. */
    @NotNull
    public Collection<ValidationWarning> getSuppressWarnings() {
        // Returns the live set, not a copy.
        return suppressWarnings;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ValidationContext that = (ValidationContext) o;
        return enableValidationOfXmlCharacters == that.enableValidationOfXmlCharacters &&
                enableWarnings == that.enableWarnings &&
                Objects.equals(ownerName, that.ownerName) &&
                suppressWarnings.equals(that.suppressWarnings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ownerName, enableValidationOfXmlCharacters, enableWarnings, suppressWarnings);
    }

    @Override
    public String toString() {
        // The XML-characters flag is left out of the text, and the suppressions appear only
        // through CollectionsUtil.tryGetSize rather than being listed.
        return String.format(
                "ValidationContext{ownerName=%s, enableWarnings=%s, suppressWarnings=%d}",
                ownerName, enableWarnings, CollectionsUtil.tryGetSize(suppressWarnings));
    }

    private final String ownerName;
    private final boolean enableValidationOfXmlCharacters;
    private final boolean enableWarnings;
    @NotNull
    private final Collection<ValidationWarning> suppressWarnings = EnumSet.noneOf(ValidationWarning.class);
}
