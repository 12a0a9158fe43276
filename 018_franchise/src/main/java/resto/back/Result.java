package resto.back;

/**
 * Answer of an outer server: a text that is either the result or the error message.
 */
public class Result {

    private boolean error;

    /**
     * Holds the error message instead of a result when isError is true.
     */
    private String result;

    public Result() {
    }

    public boolean isError() {
        return error;
    }

    public String getResult() {
        return result;
    }
}
