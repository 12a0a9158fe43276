/*
 * Holds three importer switches, all off by default, as a plain bean that MappingConfig takes from
 * the Spring context or keeps as its fallback.
 */
package resto.transfer.settings;

/**
 * Настройки загрузчика
 */
public class ImportSessionConfig {
    /**
     * reimportSession and allowCombineForConfigurablePaymentType are boxed, so their setters
     * accept null and their getters then return null; unboxing such a value in a condition throws
     * NullPointerException.
     */
    private Boolean reimportSession = false;
    private Boolean allowCombineForConfigurablePaymentType = false;
    /**
     * allowKeyDuplication is primitive and so can never be null.
     */
    private boolean allowKeyDuplication = false;

    public Boolean getReimportSession() {
        return reimportSession;
    }

    public void setReimportSession(Boolean reimportSession) {
        this.reimportSession = reimportSession;
    }

    public Boolean isAllowCombineForConfigurablePaymentType() {
        return allowCombineForConfigurablePaymentType;
    }

    public void setAllowCombineForConfigurablePaymentType(Boolean allowCombineForConfigurablePaymentType) {
        this.allowCombineForConfigurablePaymentType = allowCombineForConfigurablePaymentType;
    }

    public boolean isAllowKeyDuplication() {
        return allowKeyDuplication;
    }

    public void setAllowKeyDuplication(boolean allowKeyDuplication) {
        this.allowKeyDuplication = allowKeyDuplication;
    }

    @Override
    public String toString() {
        return "ImportSessionConfig: " +
                "reimportSession=" + reimportSession +
                ", allowCombineForConfigurablePaymentType=" + allowCombineForConfigurablePaymentType +
                ", allowKeyDuplication=" + allowKeyDuplication;
    }
}
