/*
 * Collects validation errors as an ordered list of descriptions, each with an optional exception,
 * so a caller can record every problem and report them together. error and tryAddErrors append
 * entries, setErrorsHeader puts a header in front once something is recorded, and getErrors
 * renders the whole list. Header entries are stored like errors, so they count for isError.
 */
package resto.validate;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.javatuples.Pair;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.core.RestoServiceLocator;

public class SimpleValidationInfo implements ValidationInfo {
    private List<Pair<String, @Nullable Exception>> errors = Lists.newArrayList();

    public void error(@NotNull final String errorDescription, @Nullable final Exception exception) {
        errors.add(Pair.with(errorDescription, exception));
    }

    public boolean isError() {
        return !errors.isEmpty();
    }

    /**
     * An empty list adds nothing, not even the header; with header "H" and ["a", "b"], three
     * entries are appended in that order.
     */
    public void tryAddErrors(@NotNull final Collection<String> errorList, @Nullable final String header) {
        if (errorList.isEmpty()) {
            return;
        }
        if (header != null) {
            error(header, null);
        }
        for (String message : errorList) {
            error(message, null);
        }
    }

    public void setErrorsHeader(final String header) {
        if (!isError()) {
            return;
        }
        // Index 0 places the header before all earlier entries; a second call puts its header
        // before the first one.
        errors.add(0, Pair.with(header, null));
    }

    public String getErrors() {
        return errors.stream().map(error -> {
            String errorDescription = error.getValue0();
            Exception exception = error.getValue1();
            // Entries are joined with the platform line separator, and an exception adds a newline
            // and a short stack trace computed against the provider's executor method.
            return exception == null ? errorDescription :
                    String.format("%s%n%s",
                            errorDescription,
                            RestoException.formatStackTraceShort(
                                    exception,
                                    RestoServiceLocator.get(ValidationProvider.class).getValidatableExecutorMethod()));
        }).collect(Collectors.joining(System.lineSeparator()));
    }

    @NotNull
    public List<String> getErrorsList() {
        // Returns descriptions only and drops the exceptions.
        return errors.stream().map(Pair::getValue0).collect(Collectors.toList());
    }
}
