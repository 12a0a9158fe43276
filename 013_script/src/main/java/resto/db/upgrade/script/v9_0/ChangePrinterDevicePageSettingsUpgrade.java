/*
 * Moves printer page-layout values (label sizes, DPI, margins, lines per page, orientation, auto
 * width) out of the driver and device-settings objects of each stored PrinterDevice into a
 * separate pageSettings object kept under the device settings. runUpgradeScript walks the devices
 * and makes sure settings and pageSettings exist, creating defaults where needed. It then applies
 * two static move tables through moveProperties, which uses isDerivedFrom and the static
 * CLASS_HIERARCHY map to decide which table rows apply to a given concrete class. A device is
 * written back only when at least one step changed it.
 */
package resto.db.upgrade.script.v9_0;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NotNull;

import resto.db.upgrade.UpgradeScript;
import resto.db.upgrade.XMLEntity;
import resto.db.upgrade.XMLEntityDao;
import resto.db.upgrade.XMLValue;

@SuppressWarnings("unused")
public class ChangePrinterDevicePageSettingsUpgrade extends UpgradeScript {

	/**
	 * Rows are applied in list order, so a later row can overwrite an earlier one with the same
	 * destination. For a BP41PrinterDriver holding widthInDots=300 and labelWidth=400, the
	 * PortWriterDriver row first writes printableWidth=300, then the BP41 row writes 400. If
	 * labelWidth were "0", the 300 would stay, because the destination is no longer null.
	 */
	private static final List<PropertyToMove> DRIVERS_PROPERTIES_TO_MOVE = Arrays.asList(
		new PropertyToMove("PortWriterDriver", "widthInDots", "printableWidth"),

		new PropertyToMove("BP21PrinterDriver", "labelWidth", "printableWidth"),
		new PropertyToMove("BP21PrinterDriver", "labelHeight", "printableHeight"),
		new PropertyToMove("BP21PrinterDriver", "dpi", "dpi"),
		new PropertyToMove("BP21PrinterDriver", "labelMarginHor", "marginLeft"),
		new PropertyToMove("BP21PrinterDriver", "labelMarginVert", "marginTop"),

		new PropertyToMove("BP41PrinterDriver", "labelWidth", "printableWidth"),
		new PropertyToMove("BP41PrinterDriver", "labelHeight", "printableHeight"),
		new PropertyToMove("BP41PrinterDriver", "dpi", "dpi"),
		new PropertyToMove("BP41PrinterDriver", "labelMarginHor", "marginLeft"),
		new PropertyToMove("BP41PrinterDriver", "labelMarginVert", "marginTop"),
		new PropertyToMove("BP41PrinterDriver", "labelWidthInMm", "printableWidthInMm"),
		new PropertyToMove("BP41PrinterDriver", "labelHeightInMm", "printableHeightInMm"),

		new PropertyToMove("EpsonTMU295Driver", "linesOnPage", "linesOnPage"),
		new PropertyToMove("EpsonTMU295Driver", "emptyLines", "marginTopInLines"),

		new PropertyToMove("PoscenterDriver", "labelWidth", "printableWidth"),
		new PropertyToMove("PoscenterDriver", "labelHeight", "printableHeight"),
		new PropertyToMove("PoscenterDriver", "dpi", "dpi"),
		new PropertyToMove("PoscenterDriver", "labelMarginHor", "marginLeft"),
		new PropertyToMove("PoscenterDriver", "labelMarginVert", "marginTop"),

		new PropertyToMove("SP298Driver", "linesOnPage", "linesOnPage"),
		new PropertyToMove("SP298Driver", "emptyLines", "marginTopInLines"),

		new PropertyToMove("TsplPrinterDriver", "labelWidth", "printableWidth"),
		new PropertyToMove("TsplPrinterDriver", "labelHeight", "printableHeight"),
		new PropertyToMove("TsplPrinterDriver", "dpi", "dpi"),
		new PropertyToMove("TsplPrinterDriver", "labelMarginHor", "marginLeft"),
		new PropertyToMove("TsplPrinterDriver", "labelMarginVert", "marginTop"),

		new PropertyToMove("ZebraEplDriver", "labelWidth", "printableWidth"),
		new PropertyToMove("ZebraEplDriver", "labelHeight", "printableHeight"),
		new PropertyToMove("ZebraEplDriver", "dpi", "dpi"),
		new PropertyToMove("ZebraEplDriver", "labelMarginHor", "marginLeft"),
		new PropertyToMove("ZebraEplDriver", "labelMarginVert", "marginTop"),

		new PropertyToMove("Zpl2PrinterDriver", "labelWidth", "printableWidth"),
		new PropertyToMove("Zpl2PrinterDriver", "labelHeight", "printableHeight"),
		new PropertyToMove("Zpl2PrinterDriver", "dpi", "dpi"),
		new PropertyToMove("Zpl2PrinterDriver", "labelMarginHor", "marginLeft"),
		new PropertyToMove("Zpl2PrinterDriver", "labelMarginVert", "marginTop"));

	/**
	 * Applied to the device settings object rather than the driver. An EscPosPrinterDriverSettings
	 * instance matches both its own rows and the PortWriterDriverSettings row.
	 */
	private static final List<PropertyToMove> DEVICE_SETTINGS_PROPERTIES_TO_MOVE = Arrays.asList(
		new PropertyToMove("PortWriterDriverSettings", "printOrientation", "printOrientation"),
		new PropertyToMove("EscPosPrinterDriverSettings", "autoWidth", "autoWidth"),
		new PropertyToMove("EscPosPrinterDriverSettings", "marginHorInDots", "marginLeft"));

	/**
	 * One table row: a property on any object whose concrete class is sourceBaseClassName, or is
	 * listed under it in CLASS_HIERARCHY, is moved into pageSettings under
	 * pageSettingsDestPropertyName.
	 */
	private static class PropertyToMove {

		@NotNull private final String sourceBaseClassName;
		@NotNull private final String sourcePropertyName;
		@NotNull private final String pageSettingsDestPropertyName;

		public PropertyToMove(@NotNull String sourceBaseClassName, @NotNull String sourcePropertyName, @NotNull String pageSettingsDestPropertyName) {
			this.sourceBaseClassName = sourceBaseClassName;
			this.sourcePropertyName = sourcePropertyName;
			this.pageSettingsDestPropertyName = pageSettingsDestPropertyName;
		}
	}

	/**
	 * Maps a base class name to the names treated as derived from it. isDerivedFrom reads only one
	 * level, so listing a class here does not also make it derived from any base of its own key.
	 */
	private static final Map<String, Set<String>> CLASS_HIERARCHY = Maps.newTreeMap();

	/**
	 * Filled for every driver listed under PortWriterDriver. Drivers missing from this map,
	 * PortWriterDriver itself included, are skipped by runUpgradeScript.
	 */
	private static final Map<String, String> DRIVER_SETTINGS_TYPES = Maps.newTreeMap();

	static {
		CLASS_HIERARCHY.put("PortWriterDriver", Sets.newHashSet(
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
			"Zpl2PrinterDriver"));

		CLASS_HIERARCHY.put("PortWriterDriverSettings", Sets.newHashSet(
			"EscPosPrinterDriverSettings"));
	}

	static {
		DRIVER_SETTINGS_TYPES.put("AtolPrinterDriver", "PortWriterDriverSettings");
		DRIVER_SETTINGS_TYPES.put("BP21PrinterDriver", "PortWriterDriverSettings");
		DRIVER_SETTINGS_TYPES.put("BP41PrinterDriver", "PortWriterDriverSettings");
		DRIVER_SETTINGS_TYPES.put("BtpR580IIDriver", "PortWriterDriverSettings");
		DRIVER_SETTINGS_TYPES.put("CheckwayDriver", "PortWriterDriverSettings");
		DRIVER_SETTINGS_TYPES.put("CitizenCTSxxxDriver", "PortWriterDriverSettings");
		DRIVER_SETTINGS_TYPES.put("ComstarDriver", "PortWriterDriverSettings");
		DRIVER_SETTINGS_TYPES.put("EpsonT88Driver", "PortWriterDriverSettings");
		DRIVER_SETTINGS_TYPES.put("EpsonTMU220Driver", "PortWriterDriverSettings");
		DRIVER_SETTINGS_TYPES.put("EpsonTMU295Driver", "PortWriterDriverSettings");
		DRIVER_SETTINGS_TYPES.put("EscPosPrinterDriver", "EscPosPrinterDriverSettings");
		DRIVER_SETTINGS_TYPES.put("PoscenterDriver", "PortWriterDriverSettings");
		DRIVER_SETTINGS_TYPES.put("PosiflexDriver", "PortWriterDriverSettings");
		DRIVER_SETTINGS_TYPES.put("PulsePrinterDriver", "PortWriterDriverSettings");
		DRIVER_SETTINGS_TYPES.put("SMxxxDriver", "PortWriterDriverSettings");
		DRIVER_SETTINGS_TYPES.put("SP298Driver", "PortWriterDriverSettings");
		DRIVER_SETTINGS_TYPES.put("SPrintTM200Driver", "PortWriterDriverSettings");
		DRIVER_SETTINGS_TYPES.put("SPrintTM200SimpleDriver", "PortWriterDriverSettings");
		DRIVER_SETTINGS_TYPES.put("SPxxxDriver", "PortWriterDriverSettings");
		DRIVER_SETTINGS_TYPES.put("Shtrih600Driver", "PortWriterDriverSettings");
		DRIVER_SETTINGS_TYPES.put("Shtrih700Driver", "PortWriterDriverSettings");
		DRIVER_SETTINGS_TYPES.put("TSPxxxDriver", "PortWriterDriverSettings");
		DRIVER_SETTINGS_TYPES.put("TsplPrinterDriver", "PortWriterDriverSettings");
		DRIVER_SETTINGS_TYPES.put("WindowsPrinterDriver", "PortWriterDriverSettings");
		DRIVER_SETTINGS_TYPES.put("ZebraEplDriver", "PortWriterDriverSettings");
		DRIVER_SETTINGS_TYPES.put("Zpl2PrinterDriver", "PortWriterDriverSettings");
	}

	/**
	 * Returns true if anything was copied or deleted, so the caller knows whether to save. A
	 * source whose concrete class name is empty is left untouched and gives false.
	 */
	private static boolean moveProperties(
		@NotNull XMLValue source,
		@NotNull XMLValue pageSettings,
		@NotNull List<PropertyToMove> propertiesToMove) {

		// An AtomicBoolean is used because the lambda below cannot assign a local variable; it
		// serves only as a mutable flag.
		AtomicBoolean updated = new AtomicBoolean(false);

		String sourceClassName = source.tryGetConcreteClassName();
		if (!StringUtils.isEmpty(sourceClassName)) {
			// The empty-name check keeps isDerivedFrom from throwing, since it rejects empty
			// names.
			propertiesToMove.stream()
				.filter(prop -> !StringUtils.isEmpty(prop.sourceBaseClassName) && isDerivedFrom(prop.sourceBaseClassName, sourceClassName))
				.forEach(prop -> {
					XMLValue sourceProperty = source.tryGetProperty(prop.sourcePropertyName);
					if (sourceProperty != null && !sourceProperty.isNull()) {
						String sourceValue = sourceProperty.getStringValue();

						// a zero source value does not overwrite an already set destination value
						XMLValue destProperty = pageSettings.getOrCreateProperty(prop.pageSettingsDestPropertyName);
						// A non-zero value always wins, while "0" is written only into a null
						// destination. For example, emptyLines "0" fills a null marginTopInLines
						// but never replaces an existing 2.
						if (!sourceValue.equals("0") || destProperty.isNull()) {
							destProperty.setStringValue(sourceValue);
							updated.set(true);
                        }
					}

					// The old property is removed even when its value was null or was not copied,
					// so no moved field stays on the source object.
					if (sourceProperty != null) {
						sourceProperty.deleteFromParent();
						updated.set(true);
					}
				});
		}

		return updated.get();
	}

	/**
	 * True when both names are equal or the derived name is listed directly under the parent in
	 * CLASS_HIERARCHY. For example, ("PortWriterDriver", "ZebraEplDriver") gives true, while
	 * ("BP21PrinterDriver", "BP41PrinterDriver") gives false because BP21PrinterDriver has no
	 * entry.
	 */
	private static boolean isDerivedFrom(@NotNull String parentClassName, @NotNull String derivedClassName) {
		if (StringUtils.isEmpty(parentClassName) || StringUtils.isEmpty(derivedClassName))
			throw new IllegalArgumentException("Class names cannot be null or empty");

		if (parentClassName.equals(derivedClassName))
			return true;

		Set<String> derivedClassNames = CLASS_HIERARCHY.get(parentClassName);
		return derivedClassNames != null && derivedClassNames.contains(derivedClassName);
	}

	/**
	 * Only called when settings is absent or null. The delete clears a null-valued entry before a
	 * fresh one is created, tagged with the settings class and the driver name.
	 */
	private static XMLValue createDefaultPortWriterDriverSettings(@NotNull XMLValue printerDevice, @NotNull String driverClassName, @NotNull String settingsClassName) {
		printerDevice.tryDeleteProperty("settings");
		XMLValue deviceSettings = printerDevice.createProperty("settings");
		deviceSettings.setConcreteClassName(settingsClassName);
		deviceSettings.createProperty("javaDriver").setStringValue(driverClassName);
		deviceSettings.createProperty("javaDevice").setStringValue("PrinterDevice");
		return deviceSettings;
	}

	/**
	 * Destination fields that the moves may fill start as null, so that a moved "0" can still be
	 * written into them. Margins start at 0, auto flags at false, and orientation at DEFAULT.
	 */
	private static XMLValue createDefaultPrinterPageSettings(@NotNull XMLValue deviceSettings) {
		deviceSettings.tryDeleteProperty("pageSettings");
		XMLValue pageSettings = deviceSettings.createProperty("pageSettings");
		pageSettings.createProperty("printableWidth").makeNull();
		pageSettings.createProperty("printableHeight").makeNull();
		pageSettings.createProperty("printableWidthInMm").makeNull();
		pageSettings.createProperty("printableHeightInMm").makeNull();
		pageSettings.createProperty("autoWidth").setBooleanValue(false);
		pageSettings.createProperty("autoHeight").setBooleanValue(false);
		pageSettings.createProperty("linesOnPage").makeNull();
		pageSettings.createProperty("marginTopInLines").makeNull();
		pageSettings.createProperty("dpi").makeNull();
		pageSettings.createProperty("marginLeft").setIntValue(0);
		pageSettings.createProperty("marginRight").setIntValue(0);
		pageSettings.createProperty("marginTop").setIntValue(0);
		pageSettings.createProperty("marginBottom").setIntValue(0);
		pageSettings.createProperty("printOrientation").setStringValue("DEFAULT");
		return pageSettings;
	}
	
	@Override
	public void runUpgradeScript() throws Exception {
		XMLEntityDao dao = getXmlDao();

		// Each device is handled on its own, and a skipped device keeps its stored form unchanged.
		for (XMLEntity printerDevice : dao.iterateAll("PrinterDevice")) {
			boolean updated = false;

			XMLValue printerDriver = printerDevice.tryGetProperty("driver");
			if (printerDriver == null || printerDriver.isNull())
				continue;

			String printerDriverClassName = printerDriver.getConcreteClassName();
			// Only drivers in the PortWriterDriver family are migrated. Devices with an unnamed or
			// unrelated driver class are skipped.
			if (StringUtils.isEmpty(printerDriverClassName) || !isDerivedFrom("PortWriterDriver", printerDriverClassName))
				continue;

			// getOrDefault with null behaves like get. An unmapped driver yields an empty result
			// and the device is skipped before anything is created.
			String settingsClassName = DRIVER_SETTINGS_TYPES.getOrDefault(printerDriverClassName, null);
			if (StringUtils.isEmpty(settingsClassName))
				continue;

			XMLValue settings = printerDevice.tryGetProperty("settings");
			if (settings == null || settings.isNull()) {
				settings = createDefaultPortWriterDriverSettings(printerDevice, printerDriverClassName, settingsClassName);
				updated = true;
			}

			XMLValue pageSettings = settings.tryGetProperty("pageSettings");
			// The flag is saved before defaults are created, because the WindowsPrinterDriver step
			// below must know whether pageSettings is new.
			boolean pageSettingsExistedBefore = pageSettings != null && !pageSettings.isNull();
			if (!pageSettingsExistedBefore) {
				pageSettings = createDefaultPrinterPageSettings(settings);
				updated = true;
			}

			// Driver moves run before device-settings moves. Rows in both tables that share a
			// destination, such as marginLeft, can therefore be overwritten by the device-settings
			// value.
			if (moveProperties(printerDriver, pageSettings, DRIVERS_PROPERTIES_TO_MOVE))
				updated = true;

			// For settings created just above, none of the listed properties exist yet, so this
			// call changes nothing.
			if (moveProperties(settings, pageSettings, DEVICE_SETTINGS_PROPERTIES_TO_MOVE))
				updated = true;

			// Runs after the moves, so for freshly created page settings on WindowsPrinterDriver,
			// printableWidth ends as 0 even when widthInDots was moved into it.
			if (!pageSettingsExistedBefore && printerDriverClassName.equals("WindowsPrinterDriver")) {
				pageSettings.tryDeleteProperty("printableWidth");
				pageSettings.createProperty("printableWidth").setIntValue(0);
				updated = true;
			}

			// Unchanged devices are not rewritten.
			if (updated)
				dao.update(printerDevice);
		}
	}
}
