package resto.iikonet.customers;

import java.util.UUID;

import org.hibernate.validator.NotNull;

/**
 * Pairs one customer's RMS identifier with its iikoNet identifier; both fields are final, so a
 * binding never changes after construction.
 */
public class CustomerBinding {

	@NotNull
	private final UUID rmsId;

	@NotNull
	private final UUID iikoNetId;

	public CustomerBinding(UUID rmsId, UUID iikoNetId) {
		this.rmsId = rmsId;
		this.iikoNetId = iikoNetId;
	}

	/**
	 * @return идентификатор клиента в RMS.
	 */
	public UUID getRmsId() {
		return rmsId;
	}

	/**
	 * @return идентификатор клиента в iikoNet.
	 */
	public UUID getIikoNetId() {
		return iikoNetId;
	}

}
