package resto.api.v1.iikoBizFacade;

/**
 * Error body of the JSON API: the kind of the error and its message.
 */
public class UnknownApiErrorInfo {

    /**
     * Set once in the constructor. Either value may be null; nothing here checks.
     */
    private final String name;

    private final String message;

    public UnknownApiErrorInfo(String name, String message) {
        this.name = name;
        this.message = message;
    }

    public String getName() {
        return name;
    }

    public String getMessage() {
        return message;
    }
}
