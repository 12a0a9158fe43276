package resto.iikonet.stopList;

import java.math.BigDecimal;
import java.util.UUID;

/**
 * Объект, описывающий блюдо, находящееся в стоплисте.
 * 
 * 
 * @see DeliveryStopListItem#balance
 */
public class DeliveryStopListItem {

	/**
	 * StopListService fills this with the CRM id of the terminal's department, not of the product.
	 * It rejects blank values before creating the item.
	 */
	private final String crmId;
	private final BigDecimal balance;
	private final UUID productId;
	private final UUID deliveryTerminalId;

	/**
	 * Конструкор. Класс иммутабельный, поэтому все аттрибуты должны быть
	 * проинициализированы в конструкторе.
	 * 
	 * @param balance
	 *            остаток блюда
	 * @param productId
	 *            идентификатор блюда
	 * @param terminalId
	 *            идентификатор терминала, на котором блюдо находится в стоп
	 *            листе.
	 */
	public DeliveryStopListItem(String crmId, BigDecimal balance, UUID productId, UUID terminalId) {
		this.crmId = crmId;
		this.balance = balance;
		this.productId = productId;
		this.deliveryTerminalId = terminalId;
	}

	public String getCrmId() {
		return this.crmId;
	}

	public BigDecimal getBalance() {
		return this.balance;
	}

	public UUID getProductId() {
		return this.productId;
	}

	public UUID getDeliveryTerminalId() {
		return this.deliveryTerminalId;
	}
}
