/*
 * Persists named views of the events journal as cached root entities, and creates the initial view
 * under a fixed id.
 */
package resto.event;

import org.jetbrains.annotations.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.Guid;
import resto.db.LocalizableNamePersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.loaders.PersistedEntityLoader;
import resto.localization.LocalizedMessages;
import resto.localization.generated.RestoDbSetupResources;

/**
 * A saved view of the events journal; a new database starts with the initial one.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class EventsJournalPreset extends LocalizableNamePersistedEntity {

    /**
     * The id that createAndSaveDefault gives the initial preset; code can look that preset up by
     * it.
     */
    public static final Guid DEFAULT_PRESET_ID = Guid.named("EventsJournalPreset_Initial");

    /**
     * For the persistence layer, which fills the name from the stored row.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    protected EventsJournalPreset() {
    }

    public EventsJournalPreset(Guid id, @NotNull LocalizedMessages name) {
        super(id, name);
    }

    /**
     * Saves the initial preset.
     */
    public static void createAndSaveDefault() {
        // The name comes from the localized database setup resources, not from a plain string.
        new EventsJournalPreset(DEFAULT_PRESET_ID, RestoDbSetupResources.EventsJournalPreset_Initial).save();
    }
}
