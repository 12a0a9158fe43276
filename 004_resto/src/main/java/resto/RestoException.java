/*
 * Defines the project's unchecked exception, which can carry an error group, an error code and the
 * raw format string next to the formatted message, plus static helpers for walking and printing
 * cause chains. New instances are meant to come from the static format, code and wrap entry
 * points, which go through a Builder and an ExceptionFactory to the protected constructor. The
 * factory lets a subclass reuse the same Builder by passing its own constructor reference. The
 * static helpers unwrap ExecutionException and InvocationTargetException layers, guard against
 * cyclic cause chains, and map any Throwable to a group name, a code and a format string for
 * logging.
 */
package resto;

import com.google.common.base.Objects;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;
import org.apache.log4j.spi.ThrowableInformation;
import org.intellij.lang.annotations.PrintFormat;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.utils.collect.IdentityHashSet;
import resto.utils.exceptions.StacktraceWrapperException;
import resto.utils.io.StringPrintWriter;
import resto.utils.log4j.MdcUtils;
import resto.utils.log4j.RestoLogger;
import resto.utils.reflect.ReflectionUtil;

public class RestoException extends RuntimeException
{
    private static final RestoLogger LOG = RestoLogger.getLogger();

    /**
     * All three fields stay null when a deprecated public constructor is used.
     */
    @Nullable
    private final ErrorGroup errorGroup;
    @Nullable
    private final String errorCode;
    /**
     * Kept unformatted so that messages with different arguments can still be grouped by their
     * template.
     */
    @Nullable
    private final String formatString;

    /**
     * Its signature matches the protected constructor, so RestoException::new or a subclass
     * constructor reference can serve as the factory.
     */
    public interface ExceptionFactory<TE>
    {
        @NotNull TE newException(
            @NotNull Class<Err> dummy,
            @Nullable Throwable cause,
            @Nullable @NonNls ErrorGroup errorGroup,
            @Nullable @NonNls String errorCode,
            @Nullable @NonNls @PrintFormat String formatString,
            @NotNull @NonNls @PrintFormat String messageOrFormatString,
            @Nullable @NonNls Object... args);
    }

    @SuppressWarnings("ConstantConditions")
    protected RestoException(
        @NotNull Class<Err> dummy,
        @Nullable Throwable cause,
        @Nullable @NonNls ErrorGroup errorGroup,
        @Nullable @NonNls String errorCode,
        @Nullable @NonNls String formatString,
        @NotNull @NonNls String messageOrFormatString,
        @Nullable @NonNls Object... args)
    {
        // With null or empty args the text is used as it is, so a literal percent sign in a plain
        // message is not parsed as a format specifier.
        super(
            (args == null || args.length == 0)
                ? messageOrFormatString
                : String.format(messageOrFormatString, args),
            cause
        );

        this.errorGroup = errorGroup;
        this.errorCode = errorCode;
        this.formatString = formatString;
    }

    protected RestoException(
        @NotNull ErrorCode code,
        @Nullable Throwable cause,
        @NotNull @NonNls @PrintFormat String formatString,
        @Nullable @NonNls Object... args)
    {
        // The same string is passed twice: once to be stored as the template and once to be
        // formatted into the message.
        this(Err.class, cause, code.getErrorGroup(), code.getErrorCode(), formatString, formatString, args);
    }

    @Deprecated public RestoException()
    {
        errorGroup = null;
        errorCode = null;
        formatString = null;
    }

    @Deprecated public RestoException(@NonNls String message)
    {
        super(message);

        errorGroup = null;
        errorCode = null;
        formatString = null;
    }

    /**
     * Unlike the main constructor, this one always calls String.format, even with no arguments, so
     * any percent sign in message is treated as a specifier.
     */
    @Deprecated public RestoException(@PrintFormat @NonNls String message, Object... args)
    {
        super(String.format(message, args));

        errorGroup = null;
        errorCode = null;
        formatString = null;
    }

    @Deprecated public RestoException(@NonNls String message, @Nullable Throwable cause)
    {
        super(message, cause);

        errorGroup = null;
        errorCode = null;
        formatString = null;
    }

    @Deprecated public RestoException(@Nullable Throwable cause)
    {
        super(cause);

        errorGroup = null;
        errorCode = null;
        formatString = null;
    }

    @Contract(pure = true)
    public static RestoException format(
        @NotNull @NonNls @PrintFormat String stringFormat,
        @Nullable @NonNls Object... args)
    {
        // No cause and no code, so only the message and the stored format string are set.
        return new RestoException(
            Err.class, null, null, null, stringFormat,
            stringFormat, args);
    }

    /**
     * Captures the cause and the code's group and code once; each call to format then builds a new
     * exception from them.
     */
    public static class Builder<TE extends RestoException>
    {
        @Nullable private final Throwable cause;

        @Nullable private final ErrorGroup errorGroup;
        @Nullable private final String errorCode;

        @NotNull private final ExceptionFactory<TE> exceptionFactory;

        protected Builder(
            @Nullable Throwable cause,
            @Nullable Err code,
            @NotNull ExceptionFactory<TE> exceptionFactory)
        {
            this.cause = cause;

            // A null code is allowed here, which is how wrap(cause) produces an exception with no
            // group or code.
            if(code == null)
            {
                errorGroup = null;
                errorCode = null;
            }
            else
            {
                errorGroup = code.getErrorGroup();
                errorCode = code.getErrorCode();
            }

            this.exceptionFactory = exceptionFactory;
        }

        @Contract(pure = true)
        public TE format(
            @NotNull @NonNls @PrintFormat String stringFormat,
            @Nullable @NonNls Object... args)
        {
            // Returns the exception rather than throwing it, so the caller writes throw
            // builder.format(...).
            return exceptionFactory.newException(
                Err.class, cause, errorGroup, errorCode, stringFormat, stringFormat, args);
        }
    }

    @Contract(pure = true)
    @NotNull
    public static Builder<RestoException> code(@NotNull Err code)
    {
        return new Builder<>(null, code, RestoException::new);
    }

    @Contract(pure = true)
    @NotNull
    public static Builder<RestoException> wrap(@Nullable Throwable cause, @Nullable Err code)
    {
        return new Builder<>(cause, code, RestoException::new);
    }

    @Contract(pure = true)
    @NotNull
    public static Builder<RestoException> wrap(@Nullable Throwable cause)
    {
        return new Builder<>(cause, null, RestoException::new);
    }

    /**
     * Never returns normally because every path throws, so the RuntimeException return type only
     * lets callers write throw rethrow(t). For example, an ExecutionException wrapping an
     * SQLException unwraps to the SQLException, which is checked and so is rethrown inside a new
     * RestoException.
     */
    @Contract(pure = true)
    public static RuntimeException rethrow(Throwable t) throws RuntimeException {
        // An Error is thrown as it stands, before any unwrapping.
        if(t instanceof Error) { throw (Error) t; }

        t = RestoException.getCause(t);

        if(t instanceof RuntimeException) { throw (RuntimeException) t; }
        if(t instanceof Error) { throw (Error) t; }
        throw new RestoException(t);
    }

    /**
     * Returns the first element of the chain, starting with t itself, that is neither an
     * ExecutionException nor an InvocationTargetException. For example, ExecutionException →
     * InvocationTargetException → IOException yields the IOException. If the chain holds only such
     * wrappers, or t is null, the result is null.
     */
    @Nullable
    public static Throwable getCause(Throwable t)
    {
        Throwable cause = null;
        for(Throwable c : getAllCauses(t))
        {
            if(!(c instanceof ExecutionException)
                && !(c instanceof InvocationTargetException))
            {
                cause = c;
                break;
            }
        }

        if(cause != null)
        {
            // Throwables without a public getException method throw here; such failures are only
            // logged at trace level and the unwrapped cause is kept.
            try
            {
                // подмена на вложенное исключение из getException(), если сообщения совпадают
                final Method mGetExc = cause.getClass().getMethod("getException");
                final Throwable exc = (Throwable) mGetExc.invoke(cause);
                if((exc != null) && !exc.equals(cause))
                {
                    // The nested exception replaces the cause only when both messages are equal,
                    // null included, so a nested exception that adds its own message is not
                    // skipped.
                    if(Objects.equal(exc.getMessage(), cause.getMessage()))
                    {
                        cause = exc;
                    }
                }
            }
            catch(Exception e)
            {
                if(LOG.isTraceEnabled()) LOG.trace("Error getting exception", e);
            }
        }

        return cause;
    }

    @Nullable
    public static Throwable getCauseSkipType(Throwable e, Class<? extends Throwable> skipClass)
    {
        for(Throwable cause : getAllCauses(e))
        {
            // Returns the first element of the chain, e itself included, that is not an instance
            // of skipClass, or null if every element is.
            if(!skipClass.isInstance(cause)) return cause;
        }
        return null;
    }

    @Nullable
    public static <T extends Throwable> T getCauseOfType(Throwable e, Class<T> exceptionClass) {
        for(Throwable cause : getAllCauses(e)) {
            // The first element of the chain that is assignable to exceptionClass wins, so the
            // outermost match is returned.
            T possibleResult = ReflectionUtil.softCast(exceptionClass, cause);
            if (possibleResult != null) {
                return possibleResult;
            }
        }
        return null;
    }

    public static <T extends Throwable> boolean hasCauseOfType(Throwable e, Class<T> exceptionClass) {
        return getCauseOfType(e, exceptionClass) != null;
    }

    @NotNull
    public static ArrayList<Throwable> getAllCauses(Throwable e)
    {
        // The result starts with e itself; a null e gives an empty list.
        final ArrayList<Throwable> causes = new ArrayList<>();
        // Identity comparison means equals overrides cannot hide a repeat, and the loop stops as
        // soon as any throwable is seen a second time, so a cyclic chain ends.
        final Collection<Throwable> processed = new IdentityHashSet<>();

        Throwable cause = e;
        while((cause != null) && processed.add(cause))
        {
            causes.add(cause);
            cause = cause.getCause();
        }

        return causes;
    }

    @SuppressWarnings("ConstantConditions")
    @NotNull
    public static String getAllCausesMessage(@NotNull String delimiter, @NotNull Throwable e)
    {
        return StringUtils.join(getAllCausesMessages(e), delimiter);
    }

    @SuppressWarnings("ConstantConditions")
    @NotNull
    public static List<String> getAllCausesMessages(@NotNull Throwable e)
    {
        final List<String> result = new ArrayList<>();

        // The commons-lang list starts with e itself. Each entry is followed by its own suppressed
        // exceptions, so A caused by B, with S suppressed on A, gives "A…", "Suppressed: S…",
        // "Caused by: B…".
        final List<Throwable> throwables = ExceptionUtils.getThrowableList(e);
        if (throwables.size() >= 1) {
            result.add(formatExceptionMessage("", (throwables.get(0))));
            Arrays.stream(throwables.get(0).getSuppressed()).forEach(t -> {
                result.add(formatExceptionMessage("Suppressed: ", t));
            });
        }
        if (throwables.size() >= 2) {
            for (int i = 1; i < throwables.size(); i++) {
                result.add(formatExceptionMessage("Caused by: ", throwables.get(i)));
                Arrays.stream(throwables.get(i).getSuppressed()).forEach(t -> {
                    result.add(formatExceptionMessage("Suppressed: ", t));
                });
            }
        }


        return result;
    }

    @NotNull
    private static String formatExceptionMessage(@NotNull String prefix, @NotNull Throwable throwable) {
        return String.format(
                "%s%s: %s",
                prefix,
                throwable.getClass().getName(),
                WithMessageOnly.getFrom(throwable)
        );
    }

    @NotNull
    public static String formatStackTraceShort(@Nullable Throwable error, @Nullable Method methodStopAt)
    {
        // The header uses getMessage, while getAllCausesMessages goes through WithMessageOnly; %n
        // inserts the platform line separator.
        final String msg = (error == null)
            ? ""
            : String.format(
                "%s: %s%n%s",
                error.getClass().getName(),
                error.getMessage(),
                formatStackTraceShortWithoutMessage(error, methodStopAt)
            );
        //noinspection ConstantConditions
        return msg;
    }

    @NotNull
    public static String formatStackTraceShortWithoutMessage(@NotNull Throwable error, @Nullable Method methodStopAt)
    {
        final StringPrintWriter writer = new StringPrintWriter();

        appendStackTrace(writer, error, methodStopAt);
        // The chain is followed with the same cycle guard as getAllCauses.
        final List<Throwable> causes = getAllCauses(error);
        // subList(1, …) skips the error itself, whose frames were already written above.
        for(Throwable cause : causes.subList(1, causes.size()))
        {
            writer.println();
            writer.println("Caused by " + cause.getClass().getName() + ": " + cause.getMessage());
            appendStackTrace(writer, cause, methodStopAt);
        }

        // The marker is added whenever a stop method is given, even if no frame matched it and the
        // traces were printed in full.
        if(methodStopAt != null)
        {
            writer.println();
            writer.append("\t<stack trace cut off>");
        }

        //noinspection ConstantConditions
        return writer.toString();
    }

    /**
     * Writes no trailing newline, so the caller decides what follows. Suppressed exceptions are
     * printed by their toString only, without frames.
     */
    private static void appendStackTrace(@NotNull StringPrintWriter writer, @NotNull Throwable error, @Nullable Method methodStopAt)
    {
        final StackTraceElement[] stackTrace = error.getStackTrace();
        int maxEl;
        // Scans from the outermost frame inward, so the match found is the outermost call of
        // methodStopAt. For example, with 10 frames and a match at index 6, frames 0 to 6 are
        // printed and 7 to 9 are dropped.
        for(maxEl = stackTrace.length - 1; maxEl >= 0; --maxEl)
        {
            final StackTraceElement el = stackTrace[maxEl];
            if(methodStopAt != null
                && el.getClassName().equals(methodStopAt.getDeclaringClass().getName())
                && el.getMethodName().equals(methodStopAt.getName()))
            {
                break;
            }
        }
        // No match, or no stop method, leaves maxEl at -1, which restores the full trace; an empty
        // trace stays at -1 and prints nothing.
        if(maxEl < 0) maxEl = stackTrace.length - 1;

        for(int i = 0; i <= maxEl; ++i)
        {
            final StackTraceElement el = stackTrace[i];
            writer.print("\tat " + el.toString());
            // The newline is written between frames only, never after the last one.
            if(i < maxEl) writer.println();
        }

        final Throwable[] suppressed = error.getSuppressed();
        if(suppressed.length > 0)
        {
            writer.println();
            for(int i = 0; i < suppressed.length - 1; ++i)
            {
                writer.println("\tSuppressed: " + suppressed[i]);
            }
            writer.print("\tSuppressed: " + suppressed[suppressed.length - 1]);
        }

    }

    @NotNull
    public static String formatStackTraceElements(@NotNull String eol, @NotNull StackTraceElement[] elements)
    {
        final StringBuilder sb = new StringBuilder();

        // Unlike appendStackTrace, each element, the last included, is followed by eol.
        for(StackTraceElement stackTraceElement : elements)
        {
            sb.append("\tat ")
              .append(stackTraceElement)
              .append(eol);
        }

        return sb.toString();
    }

    @NotNull
    public static String formatStacktraceCutOff(@Nullable Throwable throwable)
    {
        if(throwable == null) return "";

        // When the MDC holds a stack trace wrapper, the trace is cut off with respect to it;
        // otherwise the full commons-lang stack trace is returned.
        final StacktraceWrapperException wrapperStub = MdcUtils.getStacktraceWrapper();
        final String stackTrace =
            (wrapperStub == null)
                ? ExceptionUtils.getStackTrace(throwable)
                : StacktraceWrapperException.formatCutOffStacktraceLn(wrapperStub, throwable);

        return stackTrace;
    }

    @NotNull
    public static String formatStacktraceLog(@NotNull String eol, @Nullable Throwable throwable)
    {
        if(throwable == null) return "";

        // log4j's string form gives one array entry per printed line, and those entries are joined
        // here with the caller's line ending.
        final ThrowableInformation throwableInformation = new ThrowableInformation(throwable);
        //noinspection ConstantConditions
        return String.join(eol, throwableInformation.getThrowableStrRep());
    }

    @Nullable
    public static String getErrorGroup(@Nullable Throwable throwable)
    {
        if(throwable == null) return null;
        // A RestoException is reported by its own group, which may be null; other throwables fall
        // back to CONNECT for IOException, FATAL for Error and ERROR for everything else.
        if(throwable instanceof RestoException)
        {
            ErrorGroup group = ((RestoException) throwable).getErrorGroup();
            return (group == null) ? null : group.name();
        }
        if(throwable instanceof IOException) return ErrorGroup.CONNECT.name();
        if(throwable instanceof Error) return ErrorGroup.FATAL.name();

        return ErrorGroup.ERROR.name();
    }

    @Nullable
    public static String getErrorCode(@Nullable Throwable throwable)
    {
        if(throwable == null) return null;
        if(throwable instanceof RestoException) return ((RestoException) throwable).getErrorCode();
        // For SQL failures the SQL state stands in as the code; every other non-Resto throwable
        // has no code.
        if(throwable instanceof SQLException) return ((SQLException) throwable).getSQLState();

        return null;
    }

    @Nullable
    public static String getFormatString(@Nullable Throwable throwable)
    {
        if(throwable == null) return null;
        if(throwable instanceof RestoException) return ((RestoException) throwable).getFormatString();

        // For other throwables the class name takes the place of a template; getCanonicalName
        // returns null for anonymous and local classes.
        return throwable.getClass().getCanonicalName();
    }

    @Nullable
    public ErrorGroup getErrorGroup()
    {
        return errorGroup;
    }

    @Nullable
    public String getErrorCode()
    {
        return errorCode;
    }

    @Nullable
    public String getFormatString()
    {
        return formatString;
    }

}
