/*
 * Collects failures as message and exception pairs, logging each one as it is added, and folds
 * them into one RestoException. Callers append errors, check hasErrors, and only then ask for the
 * summary.
 */
package resto.tool.classconverter;

import java.util.ArrayList;
import java.util.Collection;

import org.javatuples.Pair;
import org.jetbrains.annotations.NotNull;

import resto.RestoException;
import resto.utils.log4j.RestoLogger;
import resto.utils.reflect.ReflectionUtil;

/**
 * Содержит список ошибок.
 */
public class ErrorsHolder {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    @NotNull
    private final Collection<Pair<String, Throwable>> errors = new ArrayList<>();

    public boolean hasErrors() {
        return !errors.isEmpty();
    }

    @NotNull
    public RestoException generateSummaryException() {
        // Calling this with nothing collected is a misuse; it throws, naming the caller, instead
        // of returning.
        if (errors.isEmpty()) {
            throw RestoException.format("Incorrect usage of method: %s", ReflectionUtil.getCallerMethodName());
        }
        StringBuilder sb = new StringBuilder();
        // Each error becomes one line of the form "message: exception message".
        for (Pair<String, Throwable> e : errors) {
            sb.append(e.getValue0());
            sb.append(": ");
            sb.append(e.getValue1().getMessage());
            sb.append(System.lineSeparator());
        }
        RestoException summary = RestoException.format("There were errors: %s%n", sb.toString());
        // The original exceptions are attached as suppressed, so their stack traces stay
        // available.
        for (Pair<String, Throwable> e : errors) {
            summary.addSuppressed(e.getValue1());
        }
        return summary;
    }

    public void appendError(@NotNull String message, @NotNull Throwable e) {
        LOG.error(message, e);
        errors.add(new Pair<>(message, e));
    }
}
