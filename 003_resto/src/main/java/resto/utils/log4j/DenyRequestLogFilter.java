package resto.utils.log4j;

import org.apache.log4j.spi.Filter;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Отклоняет события, залогированные в рамках обработки запроса.
 */
public class DenyRequestLogFilter extends Filter {

    @Override
    public int decide(LoggingEvent event) {
        // Marks the event NEUTRAL outside request handling, letting other filters decide.
        return MdcUtils.isRequest() ? DENY : NEUTRAL;
    }
}
