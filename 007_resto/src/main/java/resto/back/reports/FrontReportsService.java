package resto.back.reports;

import java.util.Map;

import resto.caller.Arg;
import resto.caller.Op;
import resto.core.EntityUtil;
import resto.db.ByValue;
import resto.front.print.reports.FrontReport;
import resto.rpc.RemoteService;

/**
 * Кассовые отчеты
 */
@RemoteService(name = "frontReports")
public class FrontReportsService {

    /**
     * Добавляет кассовый отчет в БД.
     *
     * @param frontReport кассовый отчет.
     */
    @Op
    public static void addFrontReport(@Arg(value = "frontReport") ByValue<FrontReport> frontReport) {
        // Saves the value sent by the client as a FrontReport entity.
        EntityUtil.saveEntity(frontReport);
    }

    /**
     * Обновляет кассовый отчет в БД.
     *
     * @param frontReport кассовый отчет.
     */
    @Op
    public static void updateFrontReport(@Arg(value = "frontReport") ByValue<FrontReport> frontReport) {
        EntityUtil.updateEntity(frontReport);
    }

    /**
     * Помечает указанный кассовый отчет, как удаленный.
     *
     * @param frontReport кассовый отчет.
     */
    @Op
    public static void deleteFrontReport(@Arg(value = "frontReport") FrontReport frontReport) {
        // The report is marked as deleted, not removed, and undeleteFrontReport can restore it.
        frontReport.markDeleted();
    }

    /**
     * Снимает пометку удаления с указанного кассового отчета.
     *
     * @param frontReport кассовый отчет.
     */
    @Op
    public static void undeleteFrontReport(@Arg(value = "frontReport") FrontReport frontReport) {
        frontReport.setDeleted(false);
    }

    /**
     * Изменяет флаг автоматического вывода отчета на печать при закрытии кассовой сессии.
     *
     * @param frontReportsWithPrintOnCafeSessionCloseFlags отображение, содержащее отчеты с новыми значениями флага автоматической печати при закрытии кассовой сессии.
     */
    @Op
    public static void setPrintOnCafeSessionCloseFlag(@Arg(value = "frontReportsWithPrintOnCafeSessionCloseFlags") Map<FrontReport, Boolean> frontReportsWithPrintOnCafeSessionCloseFlags) {
        // Only the reports named in the map are changed; the others keep their flags.
        for (Map.Entry<FrontReport,Boolean> entry : frontReportsWithPrintOnCafeSessionCloseFlags.entrySet())
        entry.getKey().setPrintOnCafeSessionClose(entry.getValue());
    }
}
