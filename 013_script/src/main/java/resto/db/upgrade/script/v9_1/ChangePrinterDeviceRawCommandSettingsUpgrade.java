/*
 * Moves raw printer command settings of PrinterDevice entities into a nested
 * settings.rawCommandSettings element. Only devices whose driver's concrete class is
 * PortWriterDriver, or a class listed under it, are handled, and any that lack settings are
 * skipped. For each, the element is created if needed, then properties named in two tables are
 * copied from the driver and from the settings through per-entry converters, and the originals are
 * deleted. Last, EscPosPrinterDriverSettings is renamed PortWriterDriverSettings, and the device
 * is saved only if something changed.
 */
package resto.db.upgrade.script.v9_1;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

import resto.db.upgrade.UpgradeScript;
import resto.db.upgrade.XMLEntity;
import resto.db.upgrade.XMLEntityDao;
import resto.db.upgrade.XMLValue;

public class ChangePrinterDeviceRawCommandSettingsUpgrade extends UpgradeScript {
	/**
	 * Converts a stored port value: "1" and "01" give one command string, "0" and "00" give
	 * another, and any other value, including "", gives an empty string.
	 */
	private static final Function<String, String> EPSON_BELL_AND_PULSE_CONVERTER = source -> {
		switch (source) {
			case "1":
			case "01":
				return "1B 70 01 7F 7F";

			case "0":
			case "00":
				return "1B 70 00 7F 7F";

			default:
				return "";
		}
	};

	/**
	 * Both converters ignore their input and return a fixed string, so the old value does not
	 * matter for these entries.
	 */
	private static final Function<String, String> CITIZEN_BELL_CONVERTER = source -> "1B 1E";
	private static final Function<String, String> TSPXXX_BELL_AND_PULSE_CONVERTER = source -> "1B 07 14 14 07";

	/**
	 * Each driver gets a bell and a pulse entry, and both read the same pulsePort. The
	 * TSPxxxDriver entries have an empty source name, so both values are written without reading
	 * anything.
	 */
	private static final List<PropertyToMove> DRIVERS_PROPERTIES_TO_MOVE = Arrays.asList(
			new  PropertyToMove("EpsonT88Driver", "pulsePort", "bell", EPSON_BELL_AND_PULSE_CONVERTER),
			new  PropertyToMove("EpsonT88Driver", "pulsePort", "pulse", EPSON_BELL_AND_PULSE_CONVERTER),
			new  PropertyToMove("CitizenCTSxxxDriver", "pulsePort", "bell", CITIZEN_BELL_CONVERTER),
			new  PropertyToMove("CitizenCTSxxxDriver", "pulsePort", "pulse", EPSON_BELL_AND_PULSE_CONVERTER),
			new  PropertyToMove("Shtrih700Driver", "pulsePort", "bell", EPSON_BELL_AND_PULSE_CONVERTER),
			new  PropertyToMove("Shtrih700Driver", "pulsePort", "pulse", EPSON_BELL_AND_PULSE_CONVERTER),
			new  PropertyToMove("AtolPrinterDriver", "pulsePort", "bell", EPSON_BELL_AND_PULSE_CONVERTER),
			new  PropertyToMove("AtolPrinterDriver", "pulsePort", "pulse", EPSON_BELL_AND_PULSE_CONVERTER),
			new  PropertyToMove("CheckwayDriver", "pulsePort", "bell", EPSON_BELL_AND_PULSE_CONVERTER),
			new  PropertyToMove("CheckwayDriver", "pulsePort", "pulse", EPSON_BELL_AND_PULSE_CONVERTER),
			new  PropertyToMove("BtpR580IIDriver", "pulsePort", "bell", EPSON_BELL_AND_PULSE_CONVERTER),
			new  PropertyToMove("BtpR580IIDriver", "pulsePort", "pulse", EPSON_BELL_AND_PULSE_CONVERTER),
			new  PropertyToMove("EpsonTMU220Driver", "pulsePort", "bell", EPSON_BELL_AND_PULSE_CONVERTER),
			new  PropertyToMove("EpsonTMU220Driver", "pulsePort", "pulse", EPSON_BELL_AND_PULSE_CONVERTER),
			new  PropertyToMove("EpsonTMU295Driver", "pulsePort", "bell", EPSON_BELL_AND_PULSE_CONVERTER),
			new  PropertyToMove("EpsonTMU295Driver", "pulsePort", "pulse", EPSON_BELL_AND_PULSE_CONVERTER),
			new  PropertyToMove("OPOSPrinterDriver", "pulsePort", "bell", Function.identity()),
			new  PropertyToMove("OPOSPrinterDriver", "pulsePort", "pulse", Function.identity()),
			new  PropertyToMove("PosiflexDriver", "pulsePort", "bell", EPSON_BELL_AND_PULSE_CONVERTER),
			new  PropertyToMove("PosiflexDriver", "pulsePort", "pulse", EPSON_BELL_AND_PULSE_CONVERTER),
			new  PropertyToMove("SPrintTM200Driver", "pulsePort", "bell", EPSON_BELL_AND_PULSE_CONVERTER),
			new  PropertyToMove("SPrintTM200Driver", "pulsePort", "pulse", EPSON_BELL_AND_PULSE_CONVERTER),
			new  PropertyToMove("SPrintTM200SimpleDriver", "pulsePort", "bell", EPSON_BELL_AND_PULSE_CONVERTER),
			new  PropertyToMove("SPrintTM200SimpleDriver", "pulsePort", "pulse", EPSON_BELL_AND_PULSE_CONVERTER),
			new  PropertyToMove("TSPxxxDriver", "", "bell", TSPXXX_BELL_AND_PULSE_CONVERTER),
			new  PropertyToMove("TSPxxxDriver", "", "pulse", TSPXXX_BELL_AND_PULSE_CONVERTER)
	);

	/**
	 * Entries for the device settings; the identity converters copy the stored text unchanged
	 * under the new names.
	 */
	private static final List<PropertyToMove> DEVICE_SETTINGS_PROPERTIES_TO_MOVE = Arrays.asList(
			new  PropertyToMove("EscPosPrinterDriverSettings", "pulsePort", "bell", EPSON_BELL_AND_PULSE_CONVERTER),
			new  PropertyToMove("EscPosPrinterDriverSettings", "pulsePort", "pulse", EPSON_BELL_AND_PULSE_CONVERTER),
			new  PropertyToMove("EscPosPrinterDriverSettings", "printTextCommand", "text", Function.identity()),
			new  PropertyToMove("EscPosPrinterDriverSettings", "qrCodeCommand", "qrcode", Function.identity()),
			new  PropertyToMove("EscPosPrinterDriverSettings", "barcodeCommand", "barcode", Function.identity()),
			new  PropertyToMove("EscPosPrinterDriverSettings", "logoCommand", "logo", Function.identity())
	);

	/**
	 * A flat map from a parent to its listed subclasses; lookups are not transitive, so only the
	 * names listed here count as derived.
	 */
	private static final Map<String, Set<String>> CLASS_HIERARCHY = Maps.newTreeMap();

	static {
		CLASS_HIERARCHY.put(
				"PortWriterDriver",
				Sets.newHashSet(
						"AtolPrinterDriver",
						"BP21PrinterDriver",
						"BP41PrinterDriver",
						"BtpR580IIDriver",
						"CheckwayDriver",
						"CitizenCTSxxxDriver",
						"ComstarDriver",
						"EpsonT88Driver",
						"EpsonTMU220Driver",
						"EpsonTMU295Driver",
						"EscPosPrinterDriver",
						"PoscenterDriver",
						"PosiflexDriver",
						"PulsePrinterDriver",
						"SMxxxDriver",
						"SP298Driver",
						"SPrintTM200Driver",
						"SPrintTM200SimpleDriver",
						"SPxxxDriver",
						"Shtrih600Driver",
						"Shtrih700Driver",
						"TSPxxxDriver",
						"TsplPrinterDriver",
						"WindowsPrinterDriver",
						"ZebraEplDriver",
						"Zpl2PrinterDriver"
				)
		);
	}

	@Override
	public void runUpgradeScript() throws Exception
	{
		XMLEntityDao dao = getXmlDao();
		// Each device is tracked on its own and saved only if one of the steps below changed it.
		for (XMLEntity printerDevice : dao.iterateAll("PrinterDevice")) {
			boolean updated = false;

			XMLValue printerDriver = printerDevice.tryGetProperty("driver");

			if (printerDriver != null && !printerDriver.isNull()) {

				String printerDriverClassName = printerDriver.getConcreteClassName();
				// Empty class names are filtered out first, because isDerivedFrom throws
				// IllegalArgumentException for an empty name.
				if (StringUtils.isEmpty(printerDriverClassName) || !isDerivedFrom("PortWriterDriver", printerDriverClassName)) {
					continue;
				}

				XMLValue settings = printerDevice.tryGetProperty("settings");
				if (settings == null || settings.isNull()) {
					continue;
				}

				XMLValue rawCommandSettings = settings.tryGetProperty("rawCommandSettings");
				if (rawCommandSettings == null || rawCommandSettings.isNull()) {
					// A missing or null element is replaced by one with six null children, and
					// that alone marks the device as changed.
					rawCommandSettings = createDefaultRawCommandSettings(settings);
					updated = true;
				}

				if (moveProperties(printerDriver, rawCommandSettings, DRIVERS_PROPERTIES_TO_MOVE)) {
					updated = true;
				}

				// This must run before the rename below, because these entries match the concrete
				// class name EscPosPrinterDriverSettings and would match nothing afterwards.
				if (moveProperties(settings, rawCommandSettings, DEVICE_SETTINGS_PROPERTIES_TO_MOVE)) {
					updated = true;
				}

				// Замена EscPosPrinterDriverSettings на PortWriterDriverSettings
				if (settings.getConcreteClassName().equals("EscPosPrinterDriverSettings")) {
					settings.setConcreteClassName("PortWriterDriverSettings");
					updated = true;
				}

				if (updated) {
					dao.update(printerDevice);
				}
			}
		}
	}

	/**
	 * Returns true if it wrote any destination or deleted any source property. Entries match the
	 * source's exact concrete class name, not its hierarchy.
	 */
	private static boolean moveProperties(
			@NotNull XMLValue source,
			@NotNull XMLValue pageSettings,
			@NotNull Collection<PropertyToMove> propertiesToMove
	) {
		// An AtomicBoolean works as a flag the lambdas can set, since they cannot assign a local
		// variable.
		AtomicBoolean updated = new AtomicBoolean(false);

		String sourceClassName = source.tryGetConcreteClassName();

		// A source with no concrete class name matches no entry and returns false.
		if (!StringUtils.isEmpty(sourceClassName)) {
			Collection<String> sourcePropertiesToDelete = new HashSet<>();

			propertiesToMove
					.stream()
					.filter(prop -> !StringUtils.isEmpty(prop.sourceBaseClassName) && prop.sourceBaseClassName.equals(sourceClassName))
					.forEach(prop -> {
						XMLValue sourceProperty = !prop.sourcePropertyName.isEmpty() ? source.tryGetProperty(prop.sourcePropertyName) : null;
						// A value is written when the source holds a non-null value or the entry
						// has no source name. A present but null source is not copied, yet it is
						// still deleted below. Example: EpsonT88Driver with pulsePort "01" sets
						// both bell and pulse to "1B 70 01 7F 7F".
						if ((sourceProperty != null && !sourceProperty.isNull()) || prop.sourcePropertyName.isEmpty()) {
							String sourceValue = sourceProperty != null && !sourceProperty.isNull() ? sourceProperty.getStringValue() : "";

							XMLValue destProperty = pageSettings.getOrCreateProperty(prop.destPropertyName);
							destProperty.setStringValue(prop.converter.apply(sourceValue));
							updated.set(true);
						}
						// Deletion waits until every entry has run, because bell and pulse both
						// read pulsePort; deleting it after the first entry would leave pulse
						// unwritten.
						if (sourceProperty != null) {
							sourcePropertiesToDelete.add(sourceProperty.getElementName());
						}
					});

			sourcePropertiesToDelete.forEach(propertyName -> {
				source.tryDeleteProperty(propertyName);
				updated.set(true);
			});
		}

		return updated.get();
	}

	/**
	 * Called when rawCommandSettings is missing or null; any old null element is removed so the
	 * fresh one does not sit beside it.
	 */
	private static XMLValue createDefaultRawCommandSettings(@NotNull XMLValue deviceSettings) {
		deviceSettings.tryDeleteProperty("rawCommandSettings");

		XMLValue rawCommandSettings = deviceSettings.createProperty("rawCommandSettings");
		rawCommandSettings.createProperty("text").makeNull();
		rawCommandSettings.createProperty("qrcode").makeNull();
		rawCommandSettings.createProperty("barcode").makeNull();
		rawCommandSettings.createProperty("logo").makeNull();
		rawCommandSettings.createProperty("bell").makeNull();
		rawCommandSettings.createProperty("pulse").makeNull();

		return rawCommandSettings;
	}

	/**
	 * True when the names are equal or the derived name is listed under the parent in
	 * CLASS_HIERARCHY; a parent with no entry yields false.
	 */
	private static boolean isDerivedFrom(@NotNull String parentClassName, @NotNull String derivedClassName) {
		if (parentClassName.isEmpty() || derivedClassName.isEmpty()) {
			throw new IllegalArgumentException("Class names cannot be empty");
		}

		if (parentClassName.equals(derivedClassName)) {
			return true;
		}

		Set<String> derivedClassNames = CLASS_HIERARCHY.get(parentClassName);

		return derivedClassNames != null && derivedClassNames.contains(derivedClassName);
	}

	/**
	 * One move: when the source's concrete class equals sourceBaseClassName, the value of
	 * sourcePropertyName goes through converter and is stored under destPropertyName.
	 */
	private static class PropertyToMove {
		@NotNull
		private final String sourceBaseClassName;

		@NotNull
		private final String sourcePropertyName;

		@NotNull
		private final String destPropertyName;

		@NotNull
		private final Function <String, String> converter;

		public PropertyToMove(@NotNull String sourceBaseClassName, @NotNull String sourcePropertyName, @NotNull String destPropertyName, @NotNull Function <String, String> converter) {
			this.sourceBaseClassName = sourceBaseClassName;
			this.sourcePropertyName = sourcePropertyName;
			this.destPropertyName = destPropertyName;
			this.converter = converter;
		}
	}
}
