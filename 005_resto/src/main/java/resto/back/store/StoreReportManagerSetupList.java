package resto.back.store;

import java.util.HashMap;
import java.util.Map;

import resto.db.ConstructorWithoutArgs;
import resto.db.Guid;
import resto.db.PersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;

/**
 * The saved layouts of the store reports ({@link StoreReportManagerSetup}) by report and name: one
 * entity for the whole server.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class StoreReportManagerSetupList extends PersistedEntity {

    /**
     * The outer key is the report and the inner key the layout name, so a report holds one layout
     * per name. Putting the same name again replaces the earlier layout.
     */
    @Updatable
    private Map<StoreReportManagerSetupType, Map<String, StoreReportManagerSetup>> list = new HashMap<>();

    @ConstructorWithoutArgs
    protected StoreReportManagerSetupList() {
    }

    /** Makes the list and saves it. */
    public StoreReportManagerSetupList(Guid id) {
        super(id);
        save();
    }

    /**
     * The live map, to be changed: it starts the change of the entity ({@link #updating()}), which
     * {@link #update()} saves.
     */
    public Map<StoreReportManagerSetupType, Map<String, StoreReportManagerSetup>> getList() {
        // Every call starts a change of the entity, even when the caller only reads the map.
        updating();
        return list;
    }
}
