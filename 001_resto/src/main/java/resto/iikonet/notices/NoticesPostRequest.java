package resto.iikonet.notices;

import java.util.ArrayList;
import java.util.Collection;

/**
 * The notices the cloud service posts.
 */
public class NoticesPostRequest {
    /**
     * An empty list by default, so a request with no notices reads as empty rather than null.
     */
    private Collection<NoticeDto> notices = new ArrayList<>();

    public Collection<NoticeDto> getNotices() {
        return notices;
    }
}
