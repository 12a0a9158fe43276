/*
 * Holds the R-keeper import switches and a list of payment keys, read by MappingConfig from the
 * Spring context; only importIncludedInMenu defaults to true.
 */
package resto.transfer.settings;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * Настройки для интеграции с R-keeper
 */
public class RkeeperIntegrationConfig {
    private boolean renameProductCategory = false;
    private boolean reAssignCookingPlace = false;
    private boolean importIncludedInMenu = true;
    /**
     * getIgnoreOrdersWithPaymentKeys returns this list itself, so changes made by callers show in
     * later reads; the setter accepts null, which toString prints as null.
     */
    private List<String> ignoreOrdersWithPaymentKeys = Lists.newArrayList();

    public boolean isRenameProductCategory() {
        return renameProductCategory;
    }

    public void setRenameProductCategory(boolean renameProductCategory) {
        this.renameProductCategory = renameProductCategory;
    }

    public boolean isReAssignCookingPlace() {
        return reAssignCookingPlace;
    }

    public void setReAssignCookingPlace(boolean reAssignCookingPlace) {
        this.reAssignCookingPlace = reAssignCookingPlace;
    }

    public boolean isImportIncludedInMenu() {
        return importIncludedInMenu;
    }

    public void setImportIncludedInMenu(boolean importIncludedInMenu) {
        this.importIncludedInMenu = importIncludedInMenu;
    }

    public List<String> getIgnoreOrdersWithPaymentKeys() {
        return ignoreOrdersWithPaymentKeys;
    }

    public void setIgnoreOrdersWithPaymentKeys(List<String> ignoreOrdersWithPaymentKeys) {
        this.ignoreOrdersWithPaymentKeys = ignoreOrdersWithPaymentKeys;
    }

    @Override
    public String toString() {
        // Guava's Joiner throws NullPointerException on a null element, so the key list must hold
        // no null entries for toString to succeed; for keys a and b it prints a,b.
        return "RkeeperIntegrationConfig: " +
                "renameProductCategory=" + renameProductCategory +
                ", reAssignCookingPlace=" + reAssignCookingPlace +
                ", importIncludedInMenu=" + importIncludedInMenu +
                ", ignoreOrdersWithPaymentKeys=" + (ignoreOrdersWithPaymentKeys != null ? Joiner.on(",").join(ignoreOrdersWithPaymentKeys) : "null");
    }
}
