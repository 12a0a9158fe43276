/*
 * Maps an edition to the database setup that initializes it, creating a new setup object on each
 * call.
 */
package resto.db.dbsetup;

import resto.RestoException;
import resto.RestoProperties;
import resto.core.RestoServiceLocator;
import resto.customization.ChainEdition;
import resto.customization.DefaultEdition;
import resto.customization.Edition;

public class DbSetupManagerImpl
    implements DbSetupManager
{
    @Override
    public DbSetup getDbSetup(Edition edition)
    {
        // The default edition gets an RMS setup, which is standalone unless the temporary
        // replication property is enabled.
        if (edition instanceof DefaultEdition) {
            RmsDbSetup dbSetup = new RmsDbSetup();
            dbSetup.setStandaloneRMS(!RestoServiceLocator.get(RestoProperties.class).isTemporaryEnableReplication());
            return dbSetup;
        }
        if (edition instanceof ChainEdition)
            return new ChainDBSetup();
        // Any other edition, including null, fails with an exception.
        throw RestoException.format("Unknown edition: %s", edition);
    }
}
