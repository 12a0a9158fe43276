package resto.store;

/**
 * Thrown by {@link PreparedAssemblyChartChecker} when it has found as many errors as it was
 * allowed to collect; the errors are then in {@link PreparedAssemblyChartChecker#getErrors()}.
 */
public class TooManyErrorsException extends Exception {

    private static final long serialVersionUID = 1L;

    public TooManyErrorsException(int errorCount) {
        // The message holds only the count; the error texts stay in the checker.
        super("Too many errors: " + errorCount);
    }
}
