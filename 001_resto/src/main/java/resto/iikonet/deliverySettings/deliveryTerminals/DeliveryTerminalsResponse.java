/*
 * Wraps the delivery groups of a whole organisation in one list.
 */
package resto.iikonet.deliverySettings.deliveryTerminals;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DeliveryTerminalsResponse {

	/**
	 * Список доставочных групп для всей организации
	 */
	@NotNull
	private final List<DeliveryTerminalInfo> deliveryTerminals = Lists.newArrayList();

	/**
	 * Copies the elements in the collection's iteration order. The getter returns this same list,
	 * not a copy.
	 */
	public DeliveryTerminalsResponse(@NotNull Collection<DeliveryTerminalInfo> deliveryTerminals) {
		this.deliveryTerminals.addAll(deliveryTerminals);
	}

	@NotNull
	public List<DeliveryTerminalInfo> getDeliveryTerminals() {
		return deliveryTerminals;
	}
}
