package resto.front.upgrade.settings;

/**
 * Stage of an upgrade of the server to a new version.
 */
public enum ServerUpgradeStatus {
    /** No upgrade is under way. */
    IDLE
}
