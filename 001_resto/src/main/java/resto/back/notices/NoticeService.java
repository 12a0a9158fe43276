package resto.back.notices;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;

import resto.core.RestoServiceLocator;
import resto.db.EntityManager;

/**
 * The notices for the users of the back office.
 */
public final class NoticeService {

    private NoticeService() {
    }

    /**
     * Saves the notices: a new one is added, a known one (by id) takes the new content. Runs in a
     * transaction of the entity manager.
     */
    public static void saveOrUpdateNotices(@NotNull Collection<Notice> notices) {
        final EntityManager entityManager = RestoServiceLocator.get(EntityManager.class);
        for (Notice notice : notices) {
            // Notices are matched by id. A known one takes the new content and keeps its read
            // date; a new one is saved as given.
            final Notice existing = entityManager.get(Notice.class, notice.getId());
            if (existing == null) {
                notice.save();
            } else {
                existing.updateFrom(notice);
            }
        }
    }
}
