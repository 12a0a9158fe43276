/*
 * Integer codes for settings request types; zero means organization settings sync.
 */
package resto.iikonet.iikoCard5Settings;

public class SettingsRequestType {
    /**
     * Синхронизация настроек организации.
     */
    public static final int SYNC_ORGANIZATION_SETTINGS = 0;
}
