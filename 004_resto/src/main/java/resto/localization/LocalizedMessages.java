package resto.localization;

/**
 * A localized message: the key of its text in the message resources. The generated enums of
 * resto.localization.generated implement it, one constant per message; the text is got with
 * {@link LocalizationUtil#getMessage(LocalizedMessages, Object...)}.
 */
public interface LocalizedMessages {

    /**
     * The resource key of the message text.
     */
    String getResId();
}
