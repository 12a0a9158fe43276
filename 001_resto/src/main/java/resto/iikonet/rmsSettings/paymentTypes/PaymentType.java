package resto.iikonet.rmsSettings.paymentTypes;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;

/**
 * Mirror of {@link resto.front.payment.PaymentType}, but with another structure
 * and only some public values.
 * 
 */
public class PaymentType {
	private final UUID id;
	private final String code;
	private final String name;
	private final String comment;
	private final boolean combinable;
	private final int externalRevision;
	private final boolean deleted;
	/**
	 * Stays null unless the setter is called; PaymentsTypesService sets it only for
	 * IikoCard51PaymentType, so every other type reports null here.
	 */
	private UUID [] applicableMarketingCampaigns;

	/**
	 * The source must not be null, since every field is read from it; it has no id for the
	 * campaign list, which is set later.
	 */
	public PaymentType(@NotNull resto.front.payment.PaymentType paymentType) {
		this.id = paymentType.getId().toUUID();
		this.code = paymentType.getCode();
		this.name = paymentType.getName();
		this.comment = paymentType.getComment();
		this.combinable = paymentType.isCombinable();
		// The source's revision is exposed here as externalRevision.
		this.externalRevision = paymentType.getRevision();
		this.deleted = paymentType.isDeleted();
	}

	/**
	 * 
	 * @return payment type ID
	 */
	public UUID getId() {
		return this.id;
	}

	/**
	 * 
	 * @return payment type code
	 */
	public String getCode() {
		return this.code;
	}

	/**
	 * 
	 * @return payment type name
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * 
	 * @return payment type comment
	 */
	public String getComment() {
		return this.comment;
	}

	/**
	 * Whether the payment type can be combined with others when paying
	 * for one bill.
	 * 
	 * @return true, if a payment type can be combined with others when paying one
	 *         check, false if not.
	 */
	public boolean isCombinable() {
		return this.combinable;
	}

	/**
	 * 
	 * @return array of marketing campaigns IDs to which payment type can be applied.
	 */
	public UUID[] getApplicableMarketingCampaigns() {
		// Returns the stored array itself, so changes made by the caller affect this object; null
		// if never set.
		return this.applicableMarketingCampaigns;
	}

	/**
	 * Sets array of marketing campaigns IDs to which payment type can be applied.
	 */
    public void setApplicableMarketingCampaigns(final UUID[] applicableMarketingCampaigns) {
		// Keeps the given reference as is, without copying it or checking for null.
		this.applicableMarketingCampaigns = applicableMarketingCampaigns;
	}

    /**
     * Revision of a payment type as a synchronized exported entity.
     * @return revision number
     */
	public int getExternalRevision() {
		return this.externalRevision;
	}
	
	/**
	 * Whether the payment type is deleted.
	 * @return true if the payment type is deleted, else false
	 */
	public boolean isDeleted() {
		return this.deleted;
	}
}
