package resto.iikonet.deliverySettings.deliveryRestrictions;

import java.math.BigDecimal;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Immutable holder for one delivery restriction. The constructor stores every argument as given
 * and checks nothing, so the null and range rules in the field comments hold only if callers keep
 * them.
 */
public class DeliveryRestrictionItemInfo {

	/**
	 * Минимальная сумма заказов разрешенная для данной доставочной группы.
	 * Возможно значение null, это значит что в этот день на этом временном слоте доставочная группа недоступна
	 * для заказов типа "доставка".
	 */
	@Nullable
	private final BigDecimal minSum;

	/**
	 * Id доставочной группы.
	 * Возможно значение null, это значит что в этот день на этом временном слоте доставочная группа недоступна
	 * для заказов типа "доставка".
	 */
	@Nullable
	private final UUID deliveryTerminalId;

	/**
	 * Id доставочной группы в нашей системе crm.
	 */
	@NotNull
	private final String crmId;

	/**
	 * Зона на карте регионов.
	 */
	@Nullable
	private final String zone;

	/**
	 * Карта дней недели.
	 */
	private final int weekMap;

	/**
	 * Время доступности доставочной группы для заказов типа "доставка", c (с 15:30 - здесь стоит значение 930).
	 * Если для всех зон настроен одинаковый интервал времени "с" - то здесь будет значение null.
	 */
	@Nullable
	private final Integer from;

	/**
	 * Время доступности доставочной группы для заказов типа "доставка", до.
	 * Если для всех зон настроен одинаковый интервал времени "до" - то здесь будет значение null.
	 */
	@Nullable
	private final Integer to;

	/**
	 * Only stored and returned; this class applies no ordering by priority.
	 */
	private final int priority;	//приоритет зоны

	/**
	 * Время доставки заказов Коннектора по этому пинкоду доставочной группы, в минутах.
	 */
	private final long deliveryDurationInMinutes;

	public DeliveryRestrictionItemInfo(@Nullable BigDecimal minSum,
	                                   @Nullable UUID deliveryTerminalId,
	                                   @NotNull String crmId,
	                                   @Nullable String zone,
	                                   int weekMap,
	                                   @Nullable Integer from,
	                                   @Nullable Integer to,
	                                   int priority,
	                                   long deliveryDurationInMinutes) {
		this.minSum = minSum;
		this.deliveryTerminalId = deliveryTerminalId;
		this.crmId = crmId;
		this.zone = zone;
		this.weekMap = weekMap;
		// from and to count minutes from midnight: 15:30 is 15 * 60 + 30 = 930. Nothing here
		// checks that from is before to or that either fits within a day.
		this.from = from;
		this.to = to;
		this.priority = priority;
		this.deliveryDurationInMinutes = deliveryDurationInMinutes;
	}

	@Nullable
	public BigDecimal getMinSum() {
		return minSum;
	}

	@Nullable
	public UUID getDeliveryTerminalId() {
		return deliveryTerminalId;
	}

	@NotNull
	public String getCrmId() {
		return crmId;
	}

	@Nullable
	public String getZone() {
		return zone;
	}

	public int getWeekMap() {
		return weekMap;
	}

	@Nullable
	public Integer getFrom() {
		return from;
	}

	@Nullable
	public Integer getTo() {
		return to;
	}

	public int getPriority() {
		return priority;
	}

	public long getDeliveryDurationInMinutes() {
		return deliveryDurationInMinutes;
	}
}
