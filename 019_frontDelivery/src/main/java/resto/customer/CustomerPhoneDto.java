package resto.customer;

import org.jetbrains.annotations.Nullable;

/**
 * A phone number of a customer as the cloud service (or an import) gives it.
 */
public class CustomerPhoneDto {

    @Nullable
    private String phone;

    /**
     * The phone may be null or blank. A search by such a phone finds nothing.
     */
    public CustomerPhoneDto(@Nullable String phone) {
        this.phone = phone;
    }

    @Nullable
    public String getPhone() {
        return phone;
    }

    public void setPhone(@Nullable String phone) {
        this.phone = phone;
    }
}
