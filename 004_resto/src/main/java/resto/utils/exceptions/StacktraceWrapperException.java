package resto.utils.exceptions;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Not thrown: a marker created where processing of a request starts, whose stack trace tells
 * which frames lie below that entry point (servlet container, executors, RPC dispatch). Kept in
 * the MDC, it lets stack traces logged during the request leave those frames out.
 */
public class StacktraceWrapperException extends Exception {

    private StacktraceWrapperException(@NotNull String name) {
        super(name);
    }

    /**
     * Captures the current stack under the given entry point name.
     */
    @NotNull
    public static StacktraceWrapperException getInstance(@NotNull String name) {
        return new StacktraceWrapperException(name);
    }

    /**
     * Formats the throwable like printStackTrace, with its causes and suppressed exceptions, but
     * each trace stops at the frames it shares with the wrapper's stack (the frames below the entry
     * point); they are replaced by one "... N more" line naming the entry point. Without a wrapper
     * the full trace is returned. The result ends with a line separator.
     */
    @NotNull
    public static String formatCutOffStacktraceLn(@Nullable StacktraceWrapperException wrapper, @NotNull Throwable throwable) {
        if (wrapper == null) {
            return ExceptionUtils.getStackTrace(throwable);
        }
        StringBuilder sb = new StringBuilder();
        // Identity rather than equals, so distinct throwables that compare equal are all printed.
        Set<Throwable> printed = Collections.newSetFromMap(new IdentityHashMap<>());
        appendThrowable(sb, wrapper, throwable, "", "", printed);
        return sb.toString();
    }

    private static void appendThrowable(@NotNull StringBuilder sb, @NotNull StacktraceWrapperException wrapper,
                                        @NotNull Throwable throwable, @NotNull String caption, @NotNull String prefix,
                                        @NotNull Set<Throwable> printed) {
        String eol = System.lineSeparator();
        // A throwable met again, as in a cause chain that loops back, is named but not expanded,
        // so the walk ends.
        if (!printed.add(throwable)) {
            sb.append(prefix).append(caption).append("[CIRCULAR REFERENCE: ").append(throwable).append(']').append(eol);
            return;
        }
        sb.append(prefix).append(caption).append(throwable).append(eol);

        StackTraceElement[] trace = throwable.getStackTrace();
        StackTraceElement[] wrapperTrace = wrapper.getStackTrace();
        // Counts frames shared with the wrapper from the bottom up. Example: a 12-frame trace
        // whose last 8 frames equal the wrapper's last 8 prints 4 frames and "... 8 more".
        int common = 0;
        while (common < trace.length && common < wrapperTrace.length
                && trace[trace.length - 1 - common].equals(wrapperTrace[wrapperTrace.length - 1 - common])) {
            common++;
        }
        for (int i = 0; i < trace.length - common; i++) {
            sb.append(prefix).append("\tat ").append(trace[i]).append(eol);
        }
        // A throwable from another thread usually shares no frames and is printed in full.
        if (common > 0) {
            sb.append(prefix).append("\t... ").append(common).append(" more (cut off below ").append(wrapper.getMessage()).append(')').append(eol);
        }

        // Suppressed exceptions are indented one tab deeper than their owner, while causes keep
        // the owner's prefix.
        for (Throwable suppressed : throwable.getSuppressed()) {
            appendThrowable(sb, wrapper, suppressed, "Suppressed: ", prefix + "\t", printed);
        }
        Throwable cause = throwable.getCause();
        if (cause != null) {
            appendThrowable(sb, wrapper, cause, "Caused by: ", prefix, printed);
        }
    }
}
