package resto.localization;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;

/**
 * Texts of the server's messages by their keys, in the locale of the current thread.
 */
public class MessageSourceAdapter {

    @NotNull
    private final MessageSource messageSource;

    public MessageSourceAdapter(@NotNull MessageSource messageSource) {
        this.messageSource = messageSource;
    }

    /**
     * The text of the message with the given key, or null when the message source has none (and is
     * not set to give the key itself instead).
     */
    /**
     * The text of the message with the given key; fails when the message source has none (and is
     * not set to give the key itself instead).
     */
    @NotNull
    public String getMessage(@NotNull String code) {
        // The locale is read at call time from the calling thread. Spring's MessageSource throws
        // NoSuchMessageException for a code it does not know unless it is set to use the code as
        // the message.
        return messageSource.getMessage(code, null, LocaleContextHolder.getLocale());
    }

    @Nullable
    public String tryGetMessage(@NotNull String code) {
        // The null default message makes Spring return null instead of throwing when the code is
        // unknown.
        return messageSource.getMessage(code, null, null, LocaleContextHolder.getLocale());
    }
}
