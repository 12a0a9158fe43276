/*
 * Wraps one flag that says whether a checked address lies inside a zone.
 */
package resto.iikonet.orders;

public class AddressCheckResult {
    private boolean addressInZone;

    public AddressCheckResult(boolean addressInZone) {
        this.addressInZone = addressInZone;
    }
}
