package resto.db.dbsetup;

/**
 * Writes the rows that a new database starts with.
 */
public interface DbSetup {

    /**
     * Identifies the setup (the edition it is for).
     */
    String getId();

    /**
     * Writes the rows of a new database.
     *
     * @param setupForTests whether the rows are for tests (which take the full set of features)
     */
    void setup(boolean setupForTests);

    /**
     * Writes the rows of a new database.
     *
     * @param createAssemblyCharts whether to write assembly charts as well
     * @param setupForTests        whether the rows are for tests
     */
    void createAll(boolean createAssemblyCharts, boolean setupForTests);
}
