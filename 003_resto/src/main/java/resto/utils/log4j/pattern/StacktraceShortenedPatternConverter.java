/*
 * Log4j pattern converter that renders an event's throwable as a shortened stack trace. Events
 * without throwable information produce an empty string. Otherwise the throwable and the
 * StacktraceWrapperException stored under the MDC key "stacktraceWrapper", which may be null, go
 * to StacktraceWrapperException.formatCutOffStacktraceLn.
 */
package resto.utils.log4j.pattern;

import org.apache.log4j.helpers.FormattingInfo;
import org.apache.log4j.helpers.PatternConverter;
import org.apache.log4j.spi.LoggingEvent;

import resto.utils.exceptions.StacktraceWrapperException;

public class StacktraceShortenedPatternConverter extends PatternConverter {
    public static final String LAYOUT_PATTERN = "%s";

    public StacktraceShortenedPatternConverter(FormattingInfo fi) {
        super(fi);
    }

    protected String convert(LoggingEvent event) {
        if (event.getThrowableInformation() == null) {
            return "";
        }

        Throwable eventThrowable = event.getThrowableInformation().getThrowable();
        StacktraceWrapperException wrapperStub = (StacktraceWrapperException) event.getMDC("stacktraceWrapper");
        return StacktraceWrapperException.formatCutOffStacktraceLn(wrapperStub, eventThrowable);
    }
}
