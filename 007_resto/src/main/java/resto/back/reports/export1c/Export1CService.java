package resto.back.reports.export1c;

import java.util.Date;

import resto.caller.Arg;
import resto.caller.Op;
import resto.core.EntityUtil;
import resto.core.RestoServiceLocator;
import resto.db.ByValue;
import resto.db.EntityManager;
import resto.rpc.RemoteService;
import resto.rpc.UsesDB;

@RemoteService(name = "export1c")
public class Export1CService {

    /**
     * Построить отчет для экспорта в 1С на основании текущей бизнес-логики и сопоставлений, внесенных пользователем
     * @param mapping            сопоставление
     * @param dateFrom           начальная дата
     * @param dateTo             конечная дата
     */
    @Op
    public @UsesDB static Export1CReport buildExport1CReport(@Arg("mapping") ByValue<Export1CMapping> mapping,
                                                            @Arg("from") Date dateFrom, @Arg("to") Date dateTo) {
        // The report is built before the mapping is saved, so a failure during building leaves the
        // stored mapping unchanged.
        Export1CReportBuilder builder = new Export1CReportBuilder(mapping.value(), dateFrom, dateTo);
        builder.build();
        // Сохранение сопоставления на сервере.
        RestoServiceLocator.get(EntityManager.class).runTransacted(() -> {
            Export1CMapping mapping1 = EntityUtil.saveOrUpdateEntity(mapping);
        });
        return builder.getReport();
    }

    /**
     * Возвращает сопоставление бизнес-операций выработанное по умолчанию
     * @return сопоставление по умолчанию
     */
    @Op
    public static ByValue<Export1CMapping> getDefaultMapping() {
        // Returns a fresh default mapping wrapped by value; nothing is saved.
        return new ByValue<>(Export1CMapping.createDefault());
    }
}
