package resto.back.sales;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import resto.front.CafeSessionInfo;
import resto.utils.DateUtils;
import resto.web.EventsService;

/**
 * Cash sessions of the restaurant.
 */
public final class SessionsService {

    /**
     * Only static methods; no instances.
     */
    private SessionsService() {
    }

    /**
     * Sessions closed on the days from the first date through the last one; a session's
     * operational day is the day it was opened on.
     */
    @NotNull
    public static List<CafeSessionInfo> getSessions(@NotNull Date dateFrom, @NotNull Date dateTo) {
        List<CafeSessionInfo> result = new ArrayList<>();
        for (CloseSessionEvent event : EventsService.getCloseSessionEvents(dateFrom, dateTo, null, null)) {
            // Cut to the start of the day, so all sessions opened on one day share that
            // operational day, whatever their open time.
            result.add(new CafeSessionInfo(event.getSessionId(), DateUtils.toStartOfTheDay(event.getOpenDate())));
        }
        return result;
    }
}
