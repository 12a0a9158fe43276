package resto.iikonet.orders.payments.iikoCard51;

import org.jetbrains.annotations.Nullable;

/**
 * The additional data of a payment by the loyalty card service (JSON): the guest's
 * credential (card number, track or phone) and what it is.
 */
public class IikoCard51PaymentInfo {

    @Nullable
    private String credential;
    @Nullable
    private IikoCard51SearchScope searchScope;

    @Nullable
    public String getCredential() {
        return credential;
    }

    @Nullable
    public IikoCard51SearchScope getSearchScope() {
        return searchScope;
    }
}
