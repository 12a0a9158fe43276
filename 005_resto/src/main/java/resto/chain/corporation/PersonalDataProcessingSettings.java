package resto.chain.corporation;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;
import resto.db.DefaultBool;

/**
 * How the corporation processes the personal data of guests: whether their consent is asked and
 * whether new customers consent to all by default.
 */
@DataClassEntityField
public class PersonalDataProcessingSettings {

    /**
     * Both flags are false in a new instance.
     */
    @DefaultBool(false)
    private boolean isPdpConsentRequired;

    @DefaultBool(false)
    private boolean newCustomersConsentToAllByDefault;

    @ConstructorWithoutArgs(publicInSharp = true)
    public PersonalDataProcessingSettings() {
    }

    public boolean isPdpConsentRequired() {
        return isPdpConsentRequired;
    }

    public void setIsPdpConsentRequired(boolean isPdpConsentRequired) {
        this.isPdpConsentRequired = isPdpConsentRequired;
    }

    public boolean isNewCustomersConsentToAllByDefault() {
        return newCustomersConsentToAllByDefault;
    }

    /**
     * Set on its own; nothing here ties it to isPdpConsentRequired.
     */
    public void setNewCustomersConsentToAllByDefault(boolean newCustomersConsentToAllByDefault) {
        this.newCustomersConsentToAllByDefault = newCustomersConsentToAllByDefault;
    }
}
