package resto.iikonet.rmsSettings.paymentTypes;

import com.google.common.collect.Lists;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Class of the answer for Payment Types Service
 * 
 */
public class PaymentTypesResponse {
	/**
	 * Never null; callers fill the list through the reference returned by the getter.
	 */
	@NotNull
	private final List<PaymentType> paymentTypes = Lists.newArrayList();

	/**
	 * 
	 * @return list of payment type settings objects
	 */
	@NotNull
	public List<PaymentType> getPaymentTypes() {
		return this.paymentTypes;
	}
}
