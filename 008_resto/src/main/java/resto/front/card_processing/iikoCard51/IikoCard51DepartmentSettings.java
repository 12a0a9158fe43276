/*
 * Holds the loyalty-service settings of one department as a data-class value, such as the values
 * of the per-department map in IikoCard51Settings. Fields are written only through the setters,
 * and only the password can be read back here. The remaining fields are write-only within this
 * class.
 */
package resto.front.card_processing.iikoCard51;

import java.math.BigDecimal;

import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;
import resto.db.DefaultBool;
import resto.db.DefaultNull;
import resto.db.DefaultNumber;

/**
 * The settings of the loyalty service for one department: the password of its organization in the
 * service and the face authorization (FindFace) that the cloud service keeps for it.
 */
@DataClassEntityField
public class IikoCard51DepartmentSettings {

    @DefaultNull
    @Nullable
    private String password;

    /**
     * Turns the face-authorization fields below on or off; storing them does not depend on this
     * flag.
     */
    @DefaultBool(false)
    private boolean findFaceEnabled;

    @DefaultNull
    @Nullable
    private String findFaceAuthorizationToken;

    @DefaultNull
    @Nullable
    private String findFaceFolder;

    /**
     * Kept exactly as given, including null; nothing here checks its range or scale.
     */
    @DefaultNull
    @Nullable
    private BigDecimal findFaceIdentificationThreshold;

    @DefaultBool(false)
    private boolean requireGuestVerification;

    @DefaultBool(false)
    private boolean requireCreateGuestVerification;

    @DefaultBool(false)
    private boolean denyAuthorizationOnVerificationFail;

    /** When the cloud service last changed these settings (ms). */
    @DefaultNumber(0)
    private long whenSettingsUpdated;

    /**
     * Leaves every field at its Java default: null strings and threshold, false flags, and 0 for
     * the timestamp. These match the Default annotations, so a freshly built value equals a stored
     * value that was left empty.
     */
    @ConstructorWithoutArgs
    public IikoCard51DepartmentSettings() {
    }

    @Nullable
    public String getPassword() {
        return password;
    }

    /**
     * Stores the value as given. Null clears the password, and nothing checks it for emptiness or
     * format.
     */
    public void setPassword(@Nullable String password) {
        this.password = password;
    }

    public void setFindFaceEnabled(boolean findFaceEnabled) {
        this.findFaceEnabled = findFaceEnabled;
    }

    public void setFindFaceAuthorizationToken(@Nullable String findFaceAuthorizationToken) {
        this.findFaceAuthorizationToken = findFaceAuthorizationToken;
    }

    public void setFindFaceFolder(@Nullable String findFaceFolder) {
        this.findFaceFolder = findFaceFolder;
    }

    public void setFindFaceIdentificationThreshold(@Nullable BigDecimal findFaceIdentificationThreshold) {
        this.findFaceIdentificationThreshold = findFaceIdentificationThreshold;
    }

    public void setRequireGuestVerification(boolean requireGuestVerification) {
        this.requireGuestVerification = requireGuestVerification;
    }

    public void setRequireCreateGuestVerification(boolean requireCreateGuestVerification) {
        this.requireCreateGuestVerification = requireCreateGuestVerification;
    }

    public void setDenyAuthorizationOnVerificationFail(boolean denyAuthorizationOnVerificationFail) {
        this.denyAuthorizationOnVerificationFail = denyAuthorizationOnVerificationFail;
    }

    /**
     * Overwrites the timestamp with no check that it moves forward, so an older value replaces a
     * newer one.
     */
    public void setWhenSettingsUpdated(long whenSettingsUpdated) {
        this.whenSettingsUpdated = whenSettingsUpdated;
    }
}
