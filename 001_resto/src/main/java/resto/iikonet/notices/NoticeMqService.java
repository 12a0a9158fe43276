/*
 * Stores a batch of incoming notice DTOs inside a single entity-manager transaction. Each DTO is
 * converted into a Notice, and the whole list is saved with one NoticeService call.
 */
package resto.iikonet.notices;

import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import resto.back.notices.Notice;
import resto.back.notices.NoticeService;
import resto.back.notices.NoticeType;
import resto.db.EntityManager;
import resto.db.Guid;

public class NoticeMqService {

    private EntityManager entityManager;

    public NoticeMqService(EntityManager entityManager) {
        this.entityManager = entityManager;
    }

    /**
     * Every DTO is converted before saveOrUpdateNotices runs, so a conversion that throws stops
     * the batch before the save call. The method returns true whenever runTransacted returns
     * normally.
     */
    public boolean save(Collection<NoticeDto> requests) {
        this.entityManager.runTransacted(() -> {
            List<Notice> notices = requests.stream().map(NoticeMqService::convertToNotice).collect(Collectors.toList());
            NoticeService.saveOrUpdateNotices(notices);
        });
        return true;
    }

    private static Notice convertToNotice(NoticeDto request) {
        return new Notice(Guid.parseUUID(request.getId()),
                request.getMessage(),
                NoticeType.getValue(request.getType()),
                request.getDate(),
                request.getDateCreated(),
                request.getImportance(),
                null);
    }
}
