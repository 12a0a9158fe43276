package resto.db;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.localization.LocalizationUtil;
import resto.localization.LocalizedMessages;

/**
 * A text that is either a localized resource (shown in the server's language) or a value typed in
 * by hand. The resource it was made from is kept as the default one.
 */
@DataClass
public class LocalizableValue {

    /** Resource the value was created with. */
    @Nullable
    private String defaultResourceId;

    /** Resource the value is shown from while no custom value is set. */
    @Nullable
    private String currentResourceId;

    /** Text typed in by hand; it wins over the resource. */
    @Nullable
    private String customValue;

    protected LocalizableValue() {
    }

    public LocalizableValue(@NotNull String customValue) {
        this.customValue = customValue;
    }

    public LocalizableValue(@NotNull LocalizedMessages resource) {
        this.defaultResourceId = resource.getResId();
        this.currentResourceId = resource.getResId();
    }

    /**
     * All three fields are copied, the default resource included.
     */
    public LocalizableValue(@NotNull LocalizableValue other) {
        this.defaultResourceId = other.defaultResourceId;
        this.currentResourceId = other.currentResourceId;
        this.customValue = other.customValue;
    }

    @NotNull
    public String getValue() {
        if (customValue != null) {
            return customValue;
        }
        // With neither custom text nor a resource, as after the protected constructor, the value
        // is "".
        return currentResourceId == null ? "" : LocalizationUtil.getMessage(currentResourceId);
    }

    /** Sets the text typed in by hand; null brings back the resource's text. */
    public void setCustomValue(@Nullable String customValue) {
        // The resource ids stay, so clearing the custom text shows the resource again.
        this.customValue = customValue;
    }

    @Nullable
    public String getResourceId() {
        // Custom text hides the resource id, so a caller storing the id sees the value as plain
        // text.
        return customValue == null ? currentResourceId : null;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LocalizableValue)) {
            return false;
        }
        LocalizableValue other = (LocalizableValue) o;
        // defaultResourceId is left out of equals and hashCode. Values shown from the same
        // resource are equal whatever they were created with.
        return java.util.Objects.equals(customValue, other.customValue)
                && java.util.Objects.equals(currentResourceId, other.currentResourceId);
    }

    @Override
    public int hashCode() {
        return java.util.Objects.hash(customValue, currentResourceId);
    }
}
