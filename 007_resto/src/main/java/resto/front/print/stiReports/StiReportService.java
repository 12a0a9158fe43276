/*
 * Stores, fetches and deletes sti report templates keyed by their StiReportType. Saving first
 * scans all stored templates for one of the same type to decide whether to stamp creation info,
 * then always stamps modification info before persisting; lookup returns the first stored template
 * whose type matches, or null.
 */
package resto.front.print.stiReports;

import java.util.Collection;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;

import resto.caller.Arg;
import resto.caller.Op;
import resto.caller.TerminalSessionImpl;
import resto.core.EntityUtil;
import resto.core.RestoServiceLocator;
import resto.db.ByValue;
import resto.db.EntityManager;
import resto.rpc.RemoteService;

@RemoteService(name = "stiReportsService")
public class StiReportService {

    /**
     * Сохранить либо создать новый шаблон sti-отчёта
     */
    @Op(waitFlush = false)
    public static void saveOrUpdateTemplate(@Arg("template") @NotNull ByValue<StiReportTemplate> template) {
        EntityManager entityManager = RestoServiceLocator.get(EntityManager.class);
        // Matches by enum identity on type, not by entity id, so a new template object whose type
        // is already stored counts as existing and keeps whatever created info it arrived with.
        Optional<StiReportTemplate> existingReportTemplate = entityManager.getAll(StiReportTemplate.class)
                .stream().filter(t -> t.getType() == template.value().getType()).findFirst();
        //при создании шаблона проставляем информацию о создании
        if (!existingReportTemplate.isPresent()) {
            template.value().setCreatedInfo(TerminalSessionImpl.getOperationInfo());
        }
        //при каждом сохранении обновляем информацию об изменении
        template.value().setModifiedInfo(TerminalSessionImpl.getOperationInfo());
        // Both stamps are set before this call so the saved entity carries them.
        EntityUtil.saveOrUpdateEntity(template);
    }

    /**
     * Получить шаблон sti-отчета из БД
     * @return шаблон или null, если такой шаблон не существует
     */
    @Op(waitFlush = false)
    public static StiReportTemplate tryGetStiReportTemplate(@Arg("reportType") @NotNull StiReportType reportType) {
        final EntityManager entityManager = RestoServiceLocator.get(EntityManager.class);
        // ищем tpl
        final Collection<StiReportTemplate> allTemplates = entityManager.getAll(StiReportTemplate.class);
        // Linear scan over every template; if several share one type, the first in iteration order
        // wins.
        for (StiReportTemplate template : allTemplates) {
            if (template.getType() == reportType) {
                return template;
            }
        }
        return null;
    }

    @Op(waitFlush = false)
    public static void deleteTemplate(@Arg("template") @NotNull StiReportTemplate template) {
        template.delete();
    }
}
