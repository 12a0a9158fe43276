/*
 * Carries a single external PIN string that stays null until setExternalPin is called.
 */
package resto.iikonet.employees;

import org.jetbrains.annotations.NotNull;

public class EmployeeInfoRequest {
    @NotNull
    String externalPin;

    @NotNull
    public String getExternalPin() {
        return this.externalPin;
    }

    public void setExternalPin(@NotNull String externalPin) {
        this.externalPin = externalPin;
    }
}
