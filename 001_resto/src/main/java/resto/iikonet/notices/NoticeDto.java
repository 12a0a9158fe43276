package resto.iikonet.notices;

import java.util.Date;
import java.util.UUID;

/**
 * A notice for the users of the back office as the cloud service sends it.
 */
public class NoticeDto {
    private UUID id;
    private String message;
    /**
     * type and importance are plain ints, so they read 0 when never filled; no range is checked
     * here.
     */
    private int type;
    private Date date;
    private Date dateCreated;
    private int importance;

    public UUID getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public int getType() {
        return type;
    }

    public Date getDate() {
        return date;
    }

    public Date getDateCreated() {
        return dateCreated;
    }

    public int getImportance() {
        return importance;
    }
}
