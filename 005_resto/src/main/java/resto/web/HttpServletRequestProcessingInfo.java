package resto.web;

import javax.servlet.http.HttpServletRequest;

import org.jetbrains.annotations.NotNull;

import resto.core.RequestProcessingInfo;
import resto.core.RequestProcessingType;

/**
 * Processing info for a plain servlet request (an export or a report, not a remote service call):
 * it needs a licence and waits until the server has started.
 */
public class HttpServletRequestProcessingInfo implements RequestProcessingInfo {

    @NotNull
    private final HttpServletRequest request;

    public HttpServletRequestProcessingInfo(@NotNull HttpServletRequest request) {
        this.request = request;
    }

    @Override
    public boolean isLicenseRequired() {
        // Every plain servlet request needs a licence, whatever its URI.
        return true;
    }

    @Override
    public RequestProcessingType getProcessingType() {
        // Such a request waits until the server has started instead of being refused.
        return RequestProcessingType.AWAIT_STARTED;
    }

    @Override
    public String toString() {
        // getRequestURI leaves out the query string, so parameters do not reach the logs.
        return "HttpServletRequestProcessingInfo{" + request.getRequestURI() + '}';
    }
}
