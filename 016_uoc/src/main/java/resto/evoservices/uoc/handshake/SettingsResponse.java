/*
 * Holds a settings reply as a mutable bean with a revision number, an optional update period, an
 * optional web address, three boolean flags and an optional map of password hashes. The
 * no-argument constructor leaves every field at its default, so flags start false, the revision at
 * zero and nullable fields at null. The two-argument constructor fills only the revision and the
 * period and leaves the rest at those defaults.
 */
package resto.evoservices.uoc.handshake;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

public class SettingsResponse {
    private int lastRevision;
    private boolean needSendEntities;
    @Nullable
    private Integer sendUpdatesPeriodInMinites;
    @Nullable
    private String iikowebAddress;
    private boolean needExecutedScripts;
    private boolean needPasswordHashes;
    @Nullable
    private Map<String, String> passwordHashes;

    public SettingsResponse() {
    }

    public SettingsResponse(int lastRevision,
                            @Nullable Integer sendUpdatesPeriodInMinites) {
        this.lastRevision = lastRevision;
        this.sendUpdatesPeriodInMinites = sendUpdatesPeriodInMinites;
    }

    public int getLastRevision() {
        return lastRevision;
    }

    public void setLastRevision(int lastRevision) {
        this.lastRevision = lastRevision;
    }

    public boolean isNeedSendEntities() {
        return needSendEntities;
    }

    public void setNeedSendEntities(boolean needSendEntities) {
        this.needSendEntities = needSendEntities;
    }

    @Nullable
    public Integer getSendUpdatePeriodInMinutes() {
        return sendUpdatesPeriodInMinites;
    }

    public void setSendUpdatePeriodInMinutes(@Nullable Integer sendUpdatesPeriodInMinites) {
        this.sendUpdatesPeriodInMinites = sendUpdatesPeriodInMinites;
    }

    @Nullable
    public String getIikoWebAddress() {
        return iikowebAddress;
    }

    public void setIikoWebAddress(@Nullable String iikowebAddress) {
        this.iikowebAddress = iikowebAddress;
    }

    public boolean isNeedExecutedScripts() {
        return needExecutedScripts;
    }

    public void setNeedExecutedScripts(boolean needExecutedScripts) {
        this.needExecutedScripts = needExecutedScripts;
    }

    public boolean isNeedPasswordHashes() {
        return needPasswordHashes;
    }

    public void setNeedPasswordHashes(boolean needPasswordHashes) {
        this.needPasswordHashes = needPasswordHashes;
    }

    @Nullable
    public Map<String, String> getPasswordHashes() {
        return passwordHashes;
    }

    /**
     * Stores the reference as passed without copying, so later changes the caller makes to the map
     * show through getPasswordHashes.
     */
    public void setPasswordHashes(@Nullable Map<String, String> passwordHashes) {
        this.passwordHashes = passwordHashes;
    }
}
