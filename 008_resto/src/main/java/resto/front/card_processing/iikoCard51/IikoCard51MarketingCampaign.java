package resto.front.card_processing.iikoCard51;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;
import resto.db.DefaultBool;
import resto.db.Guid;

/**
 * A marketing campaign of the loyalty service tied to a payment type: whether it applies to the
 * payments of that type.
 */
@DataClassEntityField
public class IikoCard51MarketingCampaign {

    /**
     * Neither id has a setter or a default; both are filled only from stored data.
     */
    private Guid id;

    /** The payment type the campaign is tied to. */
    private Guid paymentTypeId;

    @DefaultBool(false)
    private boolean applicable;

    /**
     * Leaves both ids null and the campaign not applicable until loaded.
     */
    @ConstructorWithoutArgs
    protected IikoCard51MarketingCampaign() {
    }

    public Guid getId() {
        return id;
    }

    public Guid getPaymentTypeId() {
        return paymentTypeId;
    }

    public boolean isApplicable() {
        return applicable;
    }
}
