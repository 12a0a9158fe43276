/*
 * Holds four values that identify the server running this code: the department CRM id, the license
 * hardware id, the installation id of the current node and the server home path. newKey reads them
 * from the license service, server instance and environment at the moment of the call.
 * transportFormat joins them into one string, and the getters and toString expose them unchanged.
 */
package resto.evoservices.uoc;

import com.google.common.annotations.VisibleForTesting;

import org.apache.commons.lang3.StringUtils;

import resto.RestoEnvironment;
import resto.core.RestoServiceLocator;
import resto.db.Guid;
import resto.licensing.ExternalConnectionChecker;
import resto.licensing.LicenseService;
import resto.replication.ServerInstance;

/**
 * Представляет "отпечатки" ресторанной сети или локального ("рмсового") ресторана, на котором этот код выполняется.
 * Отпечатки могут использоваться для идентификации сервера интеграционным сервером
 */
public class ServerFingerPrintsDto {

    private final String crmId;
    private final String hwId;
    private final Guid installationId;
    private final String installationPath;

    /**
     * Stores the values exactly as given, with no checks; newKey is the path that gathers real
     * values.
     */
    @VisibleForTesting
    protected ServerFingerPrintsDto(String crmId, String hwId, Guid installationId, String installationPath) {
        this.crmId = crmId;
        this.hwId = hwId;
        this.installationId = installationId;
        this.installationPath = installationPath;
    }

    /** Генерирует значение (отпечатков), соответствующее текущему состоянию внутренних сущностей ресторанной системы
     */
    public static ServerFingerPrintsDto newKey() {
        // Checked before any identifier is read, so nothing is queried from the license or node if
        // this assertion stops the call.
        ExternalConnectionChecker.assertWorkWithIikoTransport();
        // отсутствующий crmId заменяется пустой строкой
        String crmId = StringUtils.defaultString(LicenseService.processAndGetCrmIdOfCurrentDepartment(), "");
        String hwId = LicenseService.getCurrentLicenseHwId();
        Guid installationId = ServerInstance.getCurrent().getCurrentNode().getInstallationId();
        String path = RestoServiceLocator.get(RestoEnvironment.class).getRestoServerHome();
        return new ServerFingerPrintsDto(crmId, hwId, installationId, path);
    }

    public String transportFormat() {
        // Joins the fields with semicolons in the fixed order crmId, hwId, installationId, path.
        // The installation id is printed through Guid's toString, and a crmId that newKey replaced
        // with an empty string leaves the first field empty, as in ";HW;id;path".
        return String.format("%s;%s;%s;%s", crmId, hwId, installationId, installationPath);
    }

    public String getCrmId() {
        return crmId;
    }

    public String getHwId() {
        return hwId;
    }

    public Guid getInstallationId() {
        return installationId;
    }

    public String getInstallationPath() {
        return installationPath;
    }

    @Override
    public String toString() {
        return "ServerFingerPrints{" +
                "crmId='" + crmId + '\'' +
                ", hwId='" + hwId + '\'' +
                ", installationId='" + installationId + '\'' +
                ", installationPath='" + installationPath + '\'' +
                '}';
    }
}
