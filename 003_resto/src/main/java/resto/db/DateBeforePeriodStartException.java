package resto.db;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.DisplayableException;
import resto.Err;
import resto.ErrorGroup;
import resto.RestoException;
import resto.localization.LocalizedMessages;

/**
 * Дата изменения раньше начала периода, за который хранятся данные.
 * The description is the localized text for the user; the message and the cause carry the
 * technical details.
 */
public class DateBeforePeriodStartException extends DisplayableException {

    /**
     * @param periodOwner     whose period was checked, for example "server"
     * @param periodStartDate start of that period
     * @param date            the date that is before it
     * @param subject         what the date belongs to, if known
     * @param descriptionResId id of the localized description
     * @param description     localized description for the user
     * @param cause           usually made by {@link #newDetailsException}
     */
    public DateBeforePeriodStartException(@NotNull String periodOwner, @NotNull Date periodStartDate, @NotNull Date date,
                                          @Nullable String subject,
                                          @NotNull LocalizedMessages descriptionResId, @NotNull String description,
                                          @Nullable Throwable cause) {
        // The user sees the description; the formatted details become the technical message.
        super(Err.class, cause, ErrorGroup.BACK, null, descriptionResId, false, description,
                formatDetails(periodOwner, periodStartDate, date, subject));
    }

    @NotNull
    public static RestoException newDetailsException(@NotNull String periodOwner, @NotNull Date periodStartDate, @NotNull Date date,
                                                     @Nullable String subject) {
        // The details go in as an argument, not as the pattern, so a '%' in a subject or owner is
        // not read as a format sign.
        return RestoException.format("%s", formatDetails(periodOwner, periodStartDate, date, subject));
    }

    @NotNull
    private static String formatDetails(@NotNull String periodOwner, @NotNull Date periodStartDate, @NotNull Date date,
                                        @Nullable String subject) {
        // For owner "server" and subject "invoice" this gives "Date <date> of invoice is before
        // the start of the server period: <start>". A null subject drops the " of ..." part.
        return String.format("Date %s%s is before the start of the %s period: %s",
                date, subject == null ? "" : " of " + subject, periodOwner, periodStartDate);
    }
}
