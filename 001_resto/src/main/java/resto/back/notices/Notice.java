package resto.back.notices;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.DefaultNumber;
import resto.db.Guid;
import resto.db.PersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;
import resto.utils.DateUtils;

/**
 * A notice for the users of the back office sent by the cloud service: its text, kind, date (when
 * it is to be shown), when the service made it, importance, and when it was read (null: not yet).
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class Notice extends PersistedEntity {

    /**
     * Every field here is refreshed by updateFrom except dateRead.
     */
    @Updatable
    @DefaultNull
    @Nullable
    private String message;

    @Updatable
    @DefaultNull
    @Nullable
    private NoticeType type;

    @Updatable
    @DefaultNull
    @Nullable
    private Date date;

    @Updatable
    @DefaultNull
    @Nullable
    private Date dateCreated;

    /**
     * Defaults to 0 when nothing is stored.
     */
    @Updatable
    @DefaultNumber(0)
    private int importance;

    /**
     * updateFrom leaves this field alone, so a notice sent again keeps its read state.
     */
    @Updatable
    @DefaultNull
    @Nullable
    private Date dateRead;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected Notice() {
    }

    public Notice(@NotNull Guid id, @Nullable String message, @Nullable NoticeType type, @Nullable Date date,
                  @Nullable Date dateCreated, int importance, @Nullable Date dateRead) {
        super(id);
        this.message = message;
        this.type = type;
        // Dates are copied so the caller's Date objects cannot change the notice.
        this.date = DateUtils.copyDate(date);
        this.dateCreated = DateUtils.copyDate(dateCreated);
        this.importance = importance;
        this.dateRead = DateUtils.copyDate(dateRead);
    }

    /**
     * Takes what the cloud service sent again; whether it was read stays.
     */
    void updateFrom(@NotNull Notice notice) {
        // Field changes sit between updating() and update(); new assignments belong between them.
        updating();
        this.message = notice.message;
        this.type = notice.type;
        this.date = DateUtils.copyDate(notice.date);
        this.dateCreated = DateUtils.copyDate(notice.dateCreated);
        this.importance = notice.importance;
        update();
    }
}
