/*
 * Adds stack trace text to UnknownApiErrorInfo's name and message; the wrapping mapper fills it
 * from ExceptionUtils.getStackTrace.
 */
package resto.api.v1.iikoBizFacade;

public class ApiErrorInfo extends UnknownApiErrorInfo {

    private final String stackTrace;

    public ApiErrorInfo(String name, String message, String stackTrace) {
        super(name, message);
        this.stackTrace = stackTrace;
    }

    public String getStackTrace() {
        return stackTrace;
    }
}
