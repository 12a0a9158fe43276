/*
 * Mutable holder that pairs a list of users with a boolean flag; both can be replaced through
 * setters.
 */
package resto.delivery.services.demo;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import resto.db.DataClass;
import resto.front.User;

@DataClass
public class DeliveryCourierDemoInfo {
    @NotNull
    private List<User> couriers = new ArrayList<>();
    /**
     * Has no initial value, so getDemoModeIsEnabled returns null until setDemoModeIsEnabled has
     * run.
     */
    @NotNull
    private Boolean demoModeIsEnabled;

    @NotNull
    public List<User> getCouriers() {
        return couriers;
    }

    public void setCouriers(@NotNull List<User> couriers) {
        this.couriers = couriers;
    }

    @NotNull
    public Boolean getDemoModeIsEnabled() {
        return demoModeIsEnabled;
    }

    public void setDemoModeIsEnabled(@NotNull Boolean demoModeIsEnabled) {
        this.demoModeIsEnabled = demoModeIsEnabled;
    }
}
