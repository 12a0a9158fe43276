package resto.iikonet.deliverySettings.deliveryRestrictions;

import com.google.common.collect.Lists;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Delivery restriction settings for one delivery group. When a useSame* flag is true, the matching
 * default applies to every zone or group. When it is false, the default covers only entries
 * without their own value.
 */
public class DeliveryRestrictionsInfo {

	@NotNull
	private final List<DeliveryRestrictionItemInfo> restrictions = Lists.newArrayList();
	@NotNull
	private final List<DeliveryZoneInfo> deliveryZones = Lists.newArrayList();

	/**
	 * Ссылка для скачивания карты, в которой указаны зоны доставочной группы.
	 */
	@Nullable
	private final String deliveryRegionsMapUrl;

	/**
	 * Время доставки заказов Коннектора по умолчанию для доставочной группы, в минутах.
	 * Если для всех зон настроена одинаковая длительность доставки - то это и будет время доставки для всех зон.
	 * Если для зон настроена разная длительность доставки - то эта длительность будет для зон, для которых не задана
	 * индивидуальная длительность доставки.
	 */
	private final long defaultDeliveryDurationInMinutes;

	/**
	 * Default self-service duration in minutes, stored as given. No useSame* flag governs it.
	 */
	private final long defaultSelfServiceDurationInMinutes;

	/**
	 * Если true - то для всех зон настроена одинаковая длительность доставки.
	 * Если false - то для зон настроена разная длительность доставки (индивидуальная длительность доставки
	 * настраивается для каждого пинкода).
	 */
	private final boolean useSameDeliveryDuration;

	/**
	 * Если в true - то для всех доставочных групп настроена одинаковая минимальная сумма заказа "Доставка".
	 * Если false - то для доставочной группы настроена разная минимальная сумма заказа "Доставка".
	 */
	private final boolean useSameMinSum;

	/**
	 * Минимальная сумма заказов разрешенная для зоны по умолчанию.
	 * Если для доставочных групп настроена одиннаковая минимальная сумма - то эта сумма будет для всех доставочных
	 * групп.
	 * Если для доставочныз групп настроена разная минимальная сумма - то эта сумма будет для доставочных групп, для
	 * которых не настроена индивидуальная минимальная сумма.
	 */
	@Nullable
	private final BigDecimal defaultMinSum;

	/**
	 * Если true - то для всех доставочных групп настроено одинаковое время доступности для заказов "Доставка".
	 * Если false - то для доставочных групп настроено разное время доступности для заказов "Доставка"
	 * (индивидуальное время доступности заказов "Доставка" задается для каждого дня недели).
	 */
	private final boolean useSameWorkTimeInterval;

	/**
	 * Время доступности заказов "Доставка" по умолчанию. c (с 15:30 - здесь стоит значение 930).
	 * Если для доставочных групп настроено одинаковое время доступности заказов "Доставка" - то это и будет время
	 * для всех доставочных групп.
	 * Если для доставочных групп настроено разное время доступности заказов "Доставка" - то это время будет для
	 * доставочныз групп, для которых не настроено индивидуальное время доступности.
	 */
	@Nullable
	private final Integer defaultFrom;

	/**
	 * Время доступности заказов "Доставка" по умолчанию. до.
	 * Если для доставочных групп настроено одинаковое время доступности заказов "Доставка" - то это и будет время
	 * для всех доставочных групп.
	 * Если для доставочных групп настроено разное время доступности заказов "Доставка" - то это время будет для
	 * доставочныз групп, для которых не настроено индивидуальное время доступности.
	 */
	@Nullable
	private final Integer defaultTo;

	/**
	 * Если true - то для заказов "Доставка" в разные дни недели настроены одинаковые время доступности и минимальная
	 * сумма.
	 * Если false - то для заказов "Доставка" в разные дни недели настроено разное время доступности и минимальная
	 * сумма. При этом, если дни недели настроены с одиннаковым минимальной суммой и времени доступности - то она
	 * дублируется в массив ответа, если в какой то день недели настроена другая минимальная сумма или другое время
	 * доступности - то массив restrictions будет содержать уникальную конфигурацию этой группы для этого дня и прочее.
	 */
	private final boolean useSameRestrictionsOnAllWeek;

	/**
	 * Both collections must be non-null, or addAll throws NullPointerException. Their elements are
	 * copied in iteration order, with duplicates kept.
	 */
	public DeliveryRestrictionsInfo(@Nullable String deliveryRegionsMapUrl,
	                                long defaultDeliveryDurationInMinutes,
	                                long defaultSelfServiceDurationInMinutes,
	                                boolean useSameDeliveryDuration,
	                                boolean useSameMinSum,
	                                @Nullable BigDecimal defaultMinSum,
	                                boolean useSameWorkTimeInterval,
	                                @Nullable Integer defaultFrom,
	                                @Nullable Integer defaultTo,
	                                boolean useSameRestrictionsOnAllWeek,
	                                @NotNull Collection<DeliveryRestrictionItemInfo> restrictions,
	                                @NotNull Collection<DeliveryZoneInfo> deliveryZones) {
		this.deliveryRegionsMapUrl = deliveryRegionsMapUrl;
		this.defaultDeliveryDurationInMinutes = defaultDeliveryDurationInMinutes;
		this.defaultSelfServiceDurationInMinutes = defaultSelfServiceDurationInMinutes;
		this.useSameDeliveryDuration = useSameDeliveryDuration;
		this.useSameMinSum = useSameMinSum;
		this.defaultMinSum = defaultMinSum;
		this.useSameWorkTimeInterval = useSameWorkTimeInterval;
		// defaultFrom and defaultTo use the same minutes-from-midnight encoding as the item
		// fields, for example 930 for 15:30.
		this.defaultFrom = defaultFrom;
		this.defaultTo = defaultTo;
		this.useSameRestrictionsOnAllWeek = useSameRestrictionsOnAllWeek;
		// The lists are copied, so changing the caller's collections later does not change this
		// object.
		this.restrictions.addAll(restrictions);
		this.deliveryZones.addAll(deliveryZones);
	}

	@Nullable
	public String getDeliveryRegionsMapUrl() {
		return deliveryRegionsMapUrl;
	}

	public long getDefaultDeliveryDurationInMinutes() {
		return defaultDeliveryDurationInMinutes;
	}

	public boolean isUseSameDeliveryDuration() {
		return useSameDeliveryDuration;
	}

	public boolean isUseSameMinSum() {
		return useSameMinSum;
	}

	@Nullable
	public BigDecimal getDefaultMinSum() {
		return defaultMinSum;
	}

	public boolean isUseSameWorkTimeInterval() {
		return useSameWorkTimeInterval;
	}

	@Nullable
	public Integer getDefaultFrom() {
		return defaultFrom;
	}

	@Nullable
	public Integer getDefaultTo() {
		return defaultTo;
	}

	public boolean isUseSameRestrictionsOnAllWeek() {
		return useSameRestrictionsOnAllWeek;
	}

	/**
	 * Returns the internal list itself, so a caller that adds or removes items changes this
	 * object. The same holds for getDeliveryZones.
	 */
	@NotNull
	public List<DeliveryRestrictionItemInfo> getRestrictions() {
		return restrictions;
	}

	@NotNull
	public List<DeliveryZoneInfo> getDeliveryZones() {
		return deliveryZones;
	}

	public long getDefaultSelfServiceDurationInMinutes() {
		return defaultSelfServiceDurationInMinutes;
	}
}
