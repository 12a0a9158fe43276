package resto.salesdata;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.springframework.util.StringUtils;

import resto.back.sales.CloseSessionEvent;
import resto.back.sales.dao.CloseSessionEventsDao;
import resto.core.RestoServiceLocator;
import resto.db.Guid;
import resto.transfer.ExportService;

/**
 * Selection of the sales data of sessions.
 */
public final class SalesDataUtil {

    private SalesDataUtil() {
    }

    /**
     * The sales data of the closed sessions.
     *
     * @param fiscalOnly only the sessions of fiscal cash registers (those that reported the serial
     *                   number of their register)
     */
    @NotNull
    public static List<CafeSessionSalesData> selectSalesBySessions(@NotNull Set<Guid> sessionIds, boolean fiscalOnly) {
        // With fiscalOnly false, every session the DAO returns is kept.
        List<CloseSessionEvent> sessions = Lists.newArrayList();
        for (CloseSessionEvent session : RestoServiceLocator.get(CloseSessionEventsDao.class).getBySessionIds(sessionIds)) {
            // A null, empty or whitespace-only serial counts as a non-fiscal session.
            if (!fiscalOnly || StringUtils.hasText(session.getCashRegSerial())) {
                sessions.add(session);
            }
        }
        return ExportService.selectSalesData(sessions);
    }
}
