package resto.front.upgrade.settings;

import resto.db.DataClass;

/**
 * Stage of an upgrade of the server to a new version.
 */
@DataClass
public enum ServerUpgradeStatus {
    /** No upgrade is under way. */
    IDLE
}
