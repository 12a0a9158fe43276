/*
 * Wraps one nullable Guid for a customer; the public no-argument constructor leaves it null, and
 * the final field cannot change after construction.
 */
package resto.frontDelivery.dto.customer;

import org.jetbrains.annotations.Nullable;

import resto.db.DataClass;
import resto.db.Guid;

@DataClass
public class CustomerIikoNetInfoDto {

    @Nullable
    private final Guid iikoNetId;

    @SuppressWarnings("UnusedDeclaration")
    public CustomerIikoNetInfoDto() {
        this.iikoNetId = null;
    }

    public CustomerIikoNetInfoDto(@Nullable Guid iikoNetId) {
        this.iikoNetId = iikoNetId;
    }

    @Nullable
    public Guid getIikoNetId() {
        return iikoNetId;
    }
}
