/*
 * Holds one delivery group's identifiers and descriptive text, set once through the constructor.
 * Every field except protocolVersion is final, so the protocol version is the only value that can
 * change after construction, through its setter.
 */
package resto.iikonet.deliverySettings.deliveryTerminals;

import java.util.UUID;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DeliveryTerminalInfo {

	/**
	 * guid доставочной группу Connector
	 */
	@NotNull
	private final UUID deliveryTerminalId;

	/**
	 * id доставочной группы в нашей системе Crm
	 */
	@NotNull
	private final String crmId;

	/**
	 * Название группы
	 */
	private final String groupName;

	/**
	 * Название ресторана/производства
	 */
	@NotNull
	private final String restaurantName;

	/**
	 * Filled from the constructor's revision parameter and read by no getter in this class.
	 */
	private final int externalRevision;

	/**
	 * Техническое описание
	 */
	@Nullable
	private final String technicalInformation;

	/**
	 * Адрес.
	 */
	@Nullable
	private final String address;

	/**
	 * Left non-final so setProtocolVersion can overwrite the value given to the constructor.
	 */
	private int protocolVersion;

	/**
	 * The parameter order differs from the field order: technicalInformation and address come
	 * before revision. groupName carries no nullness annotation, unlike the other object
	 * parameters.
	 */
	public DeliveryTerminalInfo(@NotNull UUID deliveryTerminalId,
	                            @NotNull String crmId,
	                            String groupName,
	                            @NotNull String restaurantName,
	                            @Nullable String technicalInformation,
	                            @Nullable String address,
	                            int revision,
	                            int protocolVersion) {
		this.deliveryTerminalId = deliveryTerminalId;
		this.crmId = crmId;
		this.groupName = groupName;
		this.restaurantName = restaurantName;
		this.externalRevision = revision;
		this.technicalInformation = technicalInformation;
		this.address = address;
		this.protocolVersion = protocolVersion;
	}

	@NotNull
	public UUID getDeliveryTerminalId() {
		return deliveryTerminalId;
	}

	@NotNull
	public String getCrmId() {
		return crmId;
	}

	public String getGroupName() {
		return groupName;
	}

	@NotNull
	public String getRestaurantName() {
		return restaurantName;
	}

	@Nullable
	public String getAddress() {
		return address;
	}

	@Nullable
	public String getTechnicalInformation() {
		return technicalInformation;
	}

	public int getProtocolVersion() {
		return protocolVersion;
	}

	/**
	 * Accepts any int without a range check.
	 */
	public void setProtocolVersion(int protocolVersion) {
		this.protocolVersion = protocolVersion;
	}
}
