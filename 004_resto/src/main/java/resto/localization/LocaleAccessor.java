package resto.localization;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;

/**
 * The locale of the data of the server (the texts and formats a new database is set up with): the
 * locale of the server's process.
 */
public class LocaleAccessor {

    @NotNull
    public Locale getLocale() {
        // This is read on every call, so a later change of the default locale takes effect.
        return Locale.getDefault();
    }
}
