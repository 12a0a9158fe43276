package resto.localization;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.context.MessageSource;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.context.support.MessageSourceAccessor;

/**
 * Messages of the server in the locale of the current thread: the locale the client of the current
 * call asked for, or the server's default.
 */
public class RestoMessageSourceAccessor extends MessageSourceAccessor {

    public RestoMessageSourceAccessor(@NotNull MessageSource messageSource) {
        super(messageSource);
    }

    /**
     * The locale set for the current thread, or the JVM default when none is set.
     */
    @NotNull
    @Override
    public Locale getDefaultLocale() {
        // No default locale is passed to super, so this reads the locale of the current thread
        // from LocaleContextHolder.
        return super.getDefaultLocale();
    }

    /**
     * Sets the locale of the current thread; null goes back to the default.
     */
    public void setCurrentLocale(@Nullable Locale locale) {
        // LocaleContextHolder keeps the locale per thread, so it must be set on the thread that
        // then reads messages.
        LocaleContextHolder.setLocale(locale);
    }
}
