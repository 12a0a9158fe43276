package resto.db.upgrade;

import org.jetbrains.annotations.NotNull;

/**
 * An upgrade script of the older form, in two steps: {@link #beforeLoadEntites()} works on the
 * tables and the entity XML before the entities are loaded (it is the script's
 * {@link #runUpgradeScript()}), {@link #afterLoadEntites()} works on the loaded entities, in a
 * transaction of the entity manager, once the upgrade has loaded them. Both steps run once, in the
 * upgrade that runs the script.
 */
public abstract class OldUpgradeScript extends UpgradeScript {

    private UpgradeEntityDao entityDao;

    @NotNull
    @Override
    public abstract String getId();

    @Override
    public void runUpgradeScript() throws Exception {
        // Only the first step runs here. afterLoadEntites is left for the upgrade to call once the
        // entities are loaded.
        beforeLoadEntites();
    }

    /**
     * Works on the database before the entities are loaded; does nothing unless overridden.
     */
    public void beforeLoadEntites() throws Exception {
    }

    /**
     * Works on the loaded entities; does nothing unless overridden.
     */
    public void afterLoadEntites() {
    }

    /**
     * The revision of the upgrade transaction, which rows written by the script take.
     */
    public int getRevision() {
        // This works only once execute has set the XML DAO.
        return getXmlDao().getTransactionRevision();
    }

    /**
     * The entities of the database as objects, read and written before they are loaded.
     */
    @NotNull
    public UpgradeEntityDao getEntityDao() {
        // The DAO is created on first use, so execute must have run by then. One DAO per script
        // keeps references between the entities it reads resolving to the same objects.
        if (entityDao == null) {
            entityDao = new UpgradeEntityDao(getXmlDao());
        }
        return entityDao;
    }
}
