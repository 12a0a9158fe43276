/*
 * Holds the delivery stop-list items; callers fill the list returned by getItems directly, since
 * there is no setter.
 */
package resto.iikonet.stopList;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * Класс ответа со стоп листом доставки
 * 
 */
public class DeliveryStopListResponse {

	private final List<DeliveryStopListItem> items = Lists.newArrayList();

	public List<DeliveryStopListItem> getItems() {
		return this.items;
	}
}
