package resto.frontDelivery.checkers;

import org.jetbrains.annotations.NotNull;

/**
 * What a check of an order found wrong: the problems as text for the log (system message) and for
 * the user, one line for each. No problem means the order passes.
 */
public class CheckerResult {

    @NotNull
    private final StringBuilder systemMessage = new StringBuilder();

    @NotNull
    private final StringBuilder userMessage = new StringBuilder();

    /**
     * Set by the first problem and never cleared. A problem with empty texts still makes the order
     * fail.
     */
    private boolean error;

    public CheckerResult() {
    }

    /**
     * Each problem adds one line to both texts, in the same order.
     */
    public void addProblem(@NotNull String systemMessage, @NotNull String userMessage) {
        CheckerUtils.appendLine(this.systemMessage, systemMessage);
        CheckerUtils.appendLine(this.userMessage, userMessage);
        error = true;
    }

    public boolean hasError() {
        return error;
    }

    @NotNull
    public String getSystemMessage() {
        return systemMessage.toString();
    }

    @NotNull
    public String getUserMessage() {
        return userMessage.toString();
    }
}
