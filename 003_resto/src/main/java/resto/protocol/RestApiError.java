/*
 * Turns failures into error records for a REST response, either from a caught throwable or from a
 * builder tied to an XPath field. The static from method tests the throwable's type in a fixed
 * order, and each private constructor fills a different mix of localized header, details, system
 * message, format string and trimmed stack trace. The back and backWarn factories return a Builder
 * that fixes the group and XPath, and its format or localized call produces the finished record.
 * toString joins the group, the field and whichever messages are non-null into one line.
 */
package resto.protocol;

import org.intellij.lang.annotations.PrintFormat;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.DisplayableException;
import resto.ErrorCode;
import resto.ErrorGroup;
import resto.RestoException;
import resto.localization.LocalizationUtil;
import resto.localization.LocalizedMessages;

public class RestApiError {
    @NotNull
    private ErrorGroup errorGroup;

    @Nullable
    private ErrorCode code;
    @Nullable
    private String xPathField;
    @Nullable
    private String localizedErrorHeader;
    @Nullable
    private String localizedErrorDetails;
    @Nullable
    private String systemErrorMessage;
    @Nullable
    private String formatString;
    @Nullable
    private String errorStackTrace;

    protected RestApiError() {
        errorGroup = null;
    }

    private RestApiError(@NotNull ErrorGroup errorGroup, @Nullable ErrorCode code) {
        this.errorGroup = errorGroup;
        this.code = code;
    }

    private RestApiError(@NotNull DisplayableException e) {
        // A displayable exception without its own group falls back on its warning flag, choosing
        // BACK_WARN over BACK.
        if (e.getErrorGroup() == null)
            this.errorGroup = e.isWarning() ? ErrorGroup.BACK_WARN : ErrorGroup.BACK;
        else
            this.errorGroup = e.getErrorGroup();
        this.formatString = e.getFormatString();
        this.localizedErrorHeader = e.getDescription();
        // Details are kept only when the message differs from the description, so a description
        // and message both reading "Not found" give null details and the text is not printed twice
        // by toString.
        this.localizedErrorDetails = e.getDescription().equals(e.getMessage()) ? null : e.getMessage();
        // Looks for a cause beyond the DisplayableException layers; when none is found,
        // systemErrorMessage stays null and only the localized text is reported.
        final Throwable causeSkipType = RestoException.getCauseSkipType(e, DisplayableException.class);
        this.systemErrorMessage = causeSkipType == null ? null : RestoException.getAllCausesMessage("\n", causeSkipType);
        errorStackTrace = RestoException.formatStacktraceCutOff(e);
    }

    private RestApiError(@NotNull resto.RestoException e) {
        // Defaults to ERROR when the exception carries no group; no localized text is set, so the
        // whole cause chain joined by newlines becomes the system message.
        this.errorGroup = e.getErrorGroup() == null ? ErrorGroup.ERROR : e.getErrorGroup();
        this.localizedErrorHeader = null;
        this.formatString = e.getFormatString();
        this.localizedErrorDetails = null;
        this.systemErrorMessage = RestoException.getAllCausesMessage("\n", e);
        errorStackTrace = RestoException.formatStacktraceCutOff(e);
    }

    private RestApiError(@NotNull Error e) {
        // A JVM Error is always reported as FATAL, whatever its cause chain holds.
        this.errorGroup = ErrorGroup.FATAL;
        this.localizedErrorHeader = null;
        this.formatString = null;
        this.localizedErrorDetails = null;
        this.systemErrorMessage = RestoException.getAllCausesMessage("\n", e);
        errorStackTrace = RestoException.formatStacktraceCutOff(e);
    }

    /**
     * Fallback for any other throwable: group ERROR with only the cause chain and stack trace.
     */
    private RestApiError(@NotNull Throwable e) {
        this.errorGroup = ErrorGroup.ERROR;
        this.localizedErrorHeader = null;
        this.formatString = null;
        this.localizedErrorDetails = null;
        this.systemErrorMessage = RestoException.getAllCausesMessage("\n", e);
        errorStackTrace = RestoException.formatStacktraceCutOff(e);
    }

    private RestApiError(@NotNull ErrorGroup errorGroup, @Nullable String xPathField,
                         @Nullable String localizedErrorHeader, @Nullable String localizedErrorDetails,
                         @Nullable String systemErrorMessage,
                         @Nullable String formatString, @Nullable String errorStackTrace) {
        // Chains to the two-argument constructor so code stays null for builder-made errors.
        this(errorGroup, null);
        this.xPathField = xPathField;
        this.localizedErrorHeader = localizedErrorHeader;
        this.localizedErrorDetails = localizedErrorDetails;
        this.systemErrorMessage = systemErrorMessage;
        this.formatString = formatString;
        this.errorStackTrace = errorStackTrace;
    }

    @NotNull
    public static RestApiError from(@NotNull Throwable e) {
        // The first matching check wins, so a throwable matching several types is handled by the
        // earliest branch. The casts are needed because overloads are chosen at compile time;
        // without them every call would reach the Throwable constructor.
        if (e instanceof resto.DisplayableException) {
            return new RestApiError((resto.DisplayableException) e);
        }

        if (e instanceof resto.RestoException) {
            return new RestApiError((resto.RestoException) e);
        }

        if (e instanceof Error) {
            return new RestApiError((Error) e);
        }

        return new RestApiError(e);
    }

    @NotNull
    public ErrorGroup getErrorGroup() {
        return errorGroup;
    }

    @NotNull
    public static Builder back(@NotNull String xPath) {
        return err(ErrorGroup.BACK, xPath);
    }

    @NotNull
    public static Builder backWarn(@NotNull String xPath) {
        return err(ErrorGroup.BACK_WARN, xPath);
    }

    private static Builder err(@NotNull ErrorGroup group, @NotNull String xPath) {
        return new Builder(group, xPath);
    }

    @Nullable
    public ErrorCode getCode() {
        return code;
    }

    @Nullable
    public String getFormatString() {
        return formatString;
    }

    @Nullable
    public String getErrorStackTrace() {
        return errorStackTrace;
    }

    @Override
    public String toString() {
        // With group text G, field "/a/b" and header "Bad value", the result is "G(/a/b): Bad
        // value " including the trailing space; without a field it is "G: Bad value ".
        final StringBuilder sb = new StringBuilder(errorGroup.toString());
        if (xPathField == null) {
            sb.append(": ");
        } else {
            sb.append(String.format("(%s): ", xPathField));
        }
        if (localizedErrorHeader != null) {
            sb.append(localizedErrorHeader).append(" ");
        }
        if (localizedErrorDetails != null) {
            sb.append(localizedErrorDetails).append(" ");
        }
        if (systemErrorMessage != null) {
            sb.append(systemErrorMessage).append(" ");
        }

        return sb.toString();
    }

    public static class Builder {
        @NotNull
        private final ErrorGroup errorGroup;

        @NotNull
        private final String xPath;

        private Builder(@NotNull ErrorGroup group, @NotNull String xPath) {
            this.errorGroup = group;
            this.xPath = xPath;
        }

        @Contract(pure = true)
        @NotNull
        public RestApiError format(@NotNull @NonNls @PrintFormat String format, @Nullable @NonNls Object... args) {
            // With no arguments the pattern is used verbatim, so a lone % in a plain message does
            // not make String.format throw for a missing argument.
            final String message = args == null || args.length == 0 ? format : String.format(format, args);
            // The filled-in text becomes the system message, while the raw pattern is kept
            // separately as formatString.
            return new RestApiError(errorGroup, xPath, null, null, message, format, null);
        }

        @Contract(pure = true)
        @NotNull
        public RestApiError localized(@NotNull LocalizedMessages descriptionResId, @Nullable Object... args) {
            final String localizedHeader;

            // Looks up the message without arguments when none are given, mirroring the plain-text
            // case in format.
            if (args == null || args.length == 0) {
                localizedHeader = LocalizationUtil.getMessage(descriptionResId);
            } else {
                localizedHeader = LocalizationUtil.getMessage(descriptionResId, args);
            }

            // The header holds the text filled with args, but formatString is the same message
            // looked up again without args.
            return new RestApiError(errorGroup, xPath, localizedHeader, null, null, LocalizationUtil.getMessage(descriptionResId), null);
        }
    }
}
