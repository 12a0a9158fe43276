package resto.db.dbsetup;

import resto.customization.Edition;

/**
 * Chooses the setup of a new database for the edition the server runs.
 */
public interface DbSetupManager {

    /**
     * The runner calls this with the current edition only when it sets up a new database.
     */
    DbSetup getDbSetup(Edition edition);
}
