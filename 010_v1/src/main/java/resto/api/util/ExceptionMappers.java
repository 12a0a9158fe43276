package resto.api.util;

import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;

import resto.utils.log4j.RestoLogger;

/**
 * The base of the JSON APIs' exception mappers: the exception that a request ended with is kept for
 * the thread that handled it ({@link #TL_EXCEPTION}) and logged, and the mapper makes the answer.
 */
public final class ExceptionMappers {

    private static final RestoLogger LOG = RestoLogger.getLogger(ExceptionMappers.class);

    /**
     * The exception that the last request of this thread ended with.
     */
    public static final ThreadLocal<Throwable> TL_EXCEPTION = new ThreadLocal<>();

    private ExceptionMappers() {
    }

    public abstract static class AbstractExceptionMapper<T extends Throwable> implements ExceptionMapper<T> {

        @Override
        public Response toResponse(T exception) {
            // Stored before logging and mapping, so it is kept even if those steps fail. Nothing
            // here clears it; the thread's next failure overwrites it.
            TL_EXCEPTION.set(exception);
            LOG.info.format(exception, "API request failed: %s", exception.getMessage());
            return toResponseInternal(exception);
        }

        /**
         * Builds only the answer; storing and logging are already done by toResponse.
         */
        protected abstract Response toResponseInternal(T exception);
    }
}
