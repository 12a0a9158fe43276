/*
 * Rewrites stored printer device records so that the code page kept on the driver object is
 * removed and, for most listed driver classes, written again as a code page and command entry
 * under the device settings. runUpgradeScript walks every PrinterDevice entity, passes each one to
 * processEntity and saves only those it reports as changed. processEntity picks its action from
 * two static sets keyed by the driver's concrete class name. It normalizes the old code page text
 * and looks up the command in the static COMMANDS table, which is keyed by the settings'
 * javaDriver name instead. The static initializer blocks fill every table once at class load, and
 * the shown code only reads them afterwards.
 */
package resto.db.upgrade.script.v9_2;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

import resto.db.upgrade.UpgradeScript;
import resto.db.upgrade.XMLEntity;
import resto.db.upgrade.XMLEntityDao;
import resto.db.upgrade.XMLValue;

/** Change code page in PrinterDeviceSettings to code page commands */
public class ChangePrinterDeviceCodePageSettingsUpgrade extends UpgradeScript {

    /**
     * Maps a javaDriver name to its own table from code page text to command text. The initializer
     * blocks below fill it in the order they appear, and one inner map object may be registered
     * under several driver names. Lookups use the exact, case-sensitive key, so a javaDriver name
     * never put here yields no table and, in processEntity, an empty command. A code page reaches
     * a table entry only if the text processEntity resolves is exactly equal to one of the keys.
     */
    private static final Map<String, Map<String, String>> COMMANDS = new HashMap<>();

    static {
        // A LinkedHashMap keeps insertion order, but processEntity only does key lookups, so the
        // order of the entries has no effect on the result.
        Map<String, String> codePageToCommandMapping = new LinkedHashMap<>();
        codePageToCommandMapping.put("437", "1B 74 00");
        codePageToCommandMapping.put("720", "1B 74 20");
        codePageToCommandMapping.put("737", "1B 74 0E");
        codePageToCommandMapping.put("775", "1B 74 21");
        codePageToCommandMapping.put("850", "1B 74 02");
        codePageToCommandMapping.put("852", "1B 74 12");
        codePageToCommandMapping.put("855", "1B 74 22");
        codePageToCommandMapping.put("857", "1B 74 0D");
        codePageToCommandMapping.put("858", "1B 74 13");
        codePageToCommandMapping.put("860", "1B 74 03");
        codePageToCommandMapping.put("861", "1B 74 23");
        codePageToCommandMapping.put("862", "1B 74 24");
        codePageToCommandMapping.put("863", "1B 74 04");
        codePageToCommandMapping.put("864", "1B 74 25");
        codePageToCommandMapping.put("865", "1B 74 05");
        codePageToCommandMapping.put("866", "1B 74 11");
        codePageToCommandMapping.put("869", "1B 74 26");
        codePageToCommandMapping.put("1098", "1B 74 29");
        codePageToCommandMapping.put("1118", "1B 74 2A");
        codePageToCommandMapping.put("1119", "1B 74 2B");
        codePageToCommandMapping.put("1125", "1B 74 2C");
        codePageToCommandMapping.put("1250", "1B 74 2D");
        codePageToCommandMapping.put("1251", "1B 74 2E");
        codePageToCommandMapping.put("1252", "1B 74 10");
        codePageToCommandMapping.put("1253", "1B 74 2F");
        codePageToCommandMapping.put("1254", "1B 74 30");
        codePageToCommandMapping.put("1255", "1B 74 31");
        codePageToCommandMapping.put("1256", "1B 74 32");
        codePageToCommandMapping.put("1257", "1B 74 33");
        codePageToCommandMapping.put("1258", "1B 74 34");
        // One inner map instance is registered under each of the nine names that follow. Editing
        // an entry through any one of them changes the table seen by all nine.
        COMMANDS.put("BtpR580IIDriver", codePageToCommandMapping);
        COMMANDS.put("CheckwayDriver", codePageToCommandMapping);
        COMMANDS.put("CitizenCTSxxxDriver", codePageToCommandMapping);
        COMMANDS.put("ComstarDriver", codePageToCommandMapping);
        COMMANDS.put("EpsonTMU220Driver", codePageToCommandMapping);
        COMMANDS.put("EpsonT88Driver", codePageToCommandMapping);
        COMMANDS.put("PosiflexDriver", codePageToCommandMapping);
        COMMANDS.put("SPrintTM200Driver", codePageToCommandMapping);
        COMMANDS.put("SPrintTM200SimpleDriver", codePageToCommandMapping);
    }

    static {
        // A separate table used by a single driver name. It holds different commands for several
        // keys that the first table also has, and it adds extra keys, including five-digit ones.
        Map<String, String> codePageToCommandMapping = new LinkedHashMap<>();
        codePageToCommandMapping.put("437", "1B 74 00");
        codePageToCommandMapping.put("720", "1B 74 1B");
        codePageToCommandMapping.put("737", "1B 74 18");
        codePageToCommandMapping.put("755", "1B 74 09");
        codePageToCommandMapping.put("775", "1B 74 1F");
        codePageToCommandMapping.put("850", "1B 74 02");
        codePageToCommandMapping.put("852", "1B 74 12");
        codePageToCommandMapping.put("855", "1B 74 1C");
        codePageToCommandMapping.put("856", "1B 74 2E");
        codePageToCommandMapping.put("857", "1B 74 1D");
        codePageToCommandMapping.put("858", "1B 74 13");
        codePageToCommandMapping.put("860", "1B 74 03");
        codePageToCommandMapping.put("862", "1B 74 0F");
        codePageToCommandMapping.put("863", "1B 74 04");
        codePageToCommandMapping.put("864", "1B 74 16");
        codePageToCommandMapping.put("865", "1B 74 05");
        codePageToCommandMapping.put("866", "1B 74 07");
        codePageToCommandMapping.put("874", "1B 74 2F");
        codePageToCommandMapping.put("1250", "1B 74 1E");
        codePageToCommandMapping.put("1251", "1B 74 06");
        codePageToCommandMapping.put("1252", "1B 74 10");
        codePageToCommandMapping.put("1253", "1B 74 11");
        codePageToCommandMapping.put("1254", "1B 74 20");
        codePageToCommandMapping.put("1256", "1B 74 22");
        codePageToCommandMapping.put("1257", "1B 74 19");
        codePageToCommandMapping.put("1258", "1B 74 23");
        codePageToCommandMapping.put("28591", "1B 74 17");
        codePageToCommandMapping.put("28592", "1B 74 24");
        codePageToCommandMapping.put("28593", "1B 74 25");
        codePageToCommandMapping.put("28594", "1B 74 26");
        codePageToCommandMapping.put("28595", "1B 74 27");
        codePageToCommandMapping.put("28596", "1B 74 28");
        codePageToCommandMapping.put("28597", "1B 74 29");
        codePageToCommandMapping.put("28598", "1B 74 2A");
        codePageToCommandMapping.put("28599", "1B 74 2B");
        codePageToCommandMapping.put("28605", "1B 74 2C");
        COMMANDS.put("AtolPrinterDriver", codePageToCommandMapping);
    }

    static {
        Map<String, String> codePageToCommandMapping = new LinkedHashMap<>();
        // The table's only key holds an empty command, which is the same value the lookup falls
        // back to for an absent key. This driver therefore ends with an empty command whatever
        // code page resolves.
        codePageToCommandMapping.put("1251", "");
        COMMANDS.put("Shtrih700Driver", codePageToCommandMapping);
    }

    static {
        // The keys are put in no numeric order. Since the map is only read by key, that has no
        // effect on lookups.
        Map<String, String> codePageToCommandMapping = new LinkedHashMap<>();
        codePageToCommandMapping.put("437", "43 4F 44 45 50 41 47 45 20 34 33 37");
        codePageToCommandMapping.put("850", "43 4F 44 45 50 41 47 45 20 38 35 30");
        codePageToCommandMapping.put("852", "43 4F 44 45 50 41 47 45 20 38 35 32");
        codePageToCommandMapping.put("860", "43 4F 44 45 50 41 47 45 20 38 36 30");
        codePageToCommandMapping.put("863", "43 4F 44 45 50 41 47 45 20 38 36 33");
        codePageToCommandMapping.put("865", "43 4F 44 45 50 41 47 45 20 38 36 35");
        codePageToCommandMapping.put("866", "43 4F 44 45 50 41 47 45 20 38 36 36");
        codePageToCommandMapping.put("858", "43 4F 44 45 50 41 47 45 20 38 35 38");
        codePageToCommandMapping.put("747", "43 4F 44 45 50 41 47 45 20 37 34 37");
        codePageToCommandMapping.put("864", "43 4F 44 45 50 41 47 45 20 38 36 34");
        codePageToCommandMapping.put("1001", "43 4F 44 45 50 41 47 45 20 31 30 30 31");
        codePageToCommandMapping.put("1251", "43 4F 44 45 50 41 47 45 20 31 32 35 31");
        codePageToCommandMapping.put("1252", "43 4F 44 45 50 41 47 45 20 31 32 35 32");
        codePageToCommandMapping.put("1257", "43 4F 44 45 50 41 47 45 20 31 32 35 37");
        COMMANDS.put("BP21PrinterDriver", codePageToCommandMapping);
    }

    static {
        // This one map is shared by the two driver names registered at the end of the block. Its
        // command strings differ in length from key to key and are copied into the mapping item
        // exactly as stored.
        Map<String, String> codePageToCommandMapping = new LinkedHashMap<>();
        codePageToCommandMapping.put("437", "43 4F 44 45 50 41 47 45 20 34 33 37");
        codePageToCommandMapping.put("737", "43 4F 44 45 50 41 47 45 20 37 33 37");
        codePageToCommandMapping.put("850", "43 4F 44 45 50 41 47 45 20 38 35 30");
        codePageToCommandMapping.put("851", "43 4F 44 45 50 41 47 45 20 38 35 31");
        codePageToCommandMapping.put("852", "43 4F 44 45 50 41 47 45 20 38 35 32");
        codePageToCommandMapping.put("855", "43 4F 44 45 50 41 47 45 20 38 35 35");
        codePageToCommandMapping.put("857", "43 4F 44 45 50 41 47 45 20 38 35 37");
        codePageToCommandMapping.put("860", "43 4F 44 45 50 41 47 45 20 38 36 30");
        codePageToCommandMapping.put("861", "43 4F 44 45 50 41 47 45 20 38 36 31");
        codePageToCommandMapping.put("862", "43 4F 44 45 50 41 47 45 20 38 36 32");
        codePageToCommandMapping.put("863", "43 4F 44 45 50 41 47 45 20 38 36 33");
        codePageToCommandMapping.put("864", "43 4F 44 45 50 41 47 45 20 38 36 34");
        codePageToCommandMapping.put("865", "43 4F 44 45 50 41 47 45 20 38 36 35");
        codePageToCommandMapping.put("866", "43 4F 44 45 50 41 47 45 20 38 36 36");
        codePageToCommandMapping.put("869", "43 4F 44 45 50 41 47 45 20 38 36 39");
        codePageToCommandMapping.put("1250", "43 4F 44 45 50 41 47 45 20 31 32 35 30");
        codePageToCommandMapping.put("1251", "43 4F 44 45 50 41 47 45 20 31 32 35 31");
        codePageToCommandMapping.put("1252", "43 4F 44 45 50 41 47 45 20 31 32 35 32");
        codePageToCommandMapping.put("1253", "43 4F 44 45 50 41 47 45 20 31 32 35 33");
        codePageToCommandMapping.put("1254", "43 4F 44 45 50 41 47 45 20 31 32 35 34");
        codePageToCommandMapping.put("1255", "43 4F 44 45 50 41 47 45 20 31 32 35 35");
        codePageToCommandMapping.put("1256", "43 4F 44 45 50 41 47 45 20 31 32 35 36");
        codePageToCommandMapping.put("1257", "43 4F 44 45 50 41 47 45 20 31 32 35 37");
        codePageToCommandMapping.put("1258", "43 4F 44 45 50 41 47 45 20 31 32 35 38");
        codePageToCommandMapping.put("932", "43 4F 44 45 50 41 47 45 20 39 33 32");
        codePageToCommandMapping.put("936", "43 4F 44 45 50 41 47 45 20 39 33 36");
        codePageToCommandMapping.put("949", "43 4F 44 45 50 41 47 45 20 39 34 39");
        codePageToCommandMapping.put("950", "43 4F 44 45 50 41 47 45 20 39 35 30");
        codePageToCommandMapping.put("65001", "43 4F 44 45 50 41 47 45 20 55 54 46 2D 38");
        codePageToCommandMapping.put("28591", "43 4F 44 45 50 41 47 45 20 38 38 35 39 2D 31");
        codePageToCommandMapping.put("28592", "43 4F 44 45 50 41 47 45 20 38 38 35 39 2D 32");
        codePageToCommandMapping.put("28593", "43 4F 44 45 50 41 47 45 20 38 38 35 39 2D 33");
        codePageToCommandMapping.put("28594", "43 4F 44 45 50 41 47 45 20 38 38 35 39 2D 34");
        codePageToCommandMapping.put("28595", "43 4F 44 45 50 41 47 45 20 38 38 35 39 2D 35");
        codePageToCommandMapping.put("28596", "43 4F 44 45 50 41 47 45 20 38 38 35 39 2D 36");
        codePageToCommandMapping.put("28597", "43 4F 44 45 50 41 47 45 20 38 38 35 39 2D 37");
        codePageToCommandMapping.put("28598", "43 4F 44 45 50 41 47 45 20 38 38 35 39 2D 38");
        codePageToCommandMapping.put("28599", "43 4F 44 45 50 41 47 45 20 38 38 35 39 2D 39");
        codePageToCommandMapping.put("28600", "43 4F 44 45 50 41 47 45 20 38 38 35 39 2D 31 30");
        codePageToCommandMapping.put("28605", "43 4F 44 45 50 41 47 45 20 38 38 35 39 2D 31 35");
        // Both names point at the same map object created at the top of this block, so a change
        // made through either name is seen by both.
        COMMANDS.put("TsplPrinterDriver", codePageToCommandMapping);
        COMMANDS.put("BP41PrinterDriver", codePageToCommandMapping);
    }

    static {
        // Commands here differ in length between keys. They are stored as given and are never
        // parsed or checked by this class.
        Map<String, String> codePageToCommandMapping = new LinkedHashMap<>();
        codePageToCommandMapping.put("437", "43 53 30 2C 30");
        codePageToCommandMapping.put("737", "43 53 30 2C 39");
        codePageToCommandMapping.put("775", "43 53 30 2C 32 30");
        codePageToCommandMapping.put("850", "43 53 30 2C 31");
        codePageToCommandMapping.put("852", "43 53 30 2C 32");
        codePageToCommandMapping.put("855", "43 53 30 2C 31 33");
        codePageToCommandMapping.put("857", "43 53 30 2C 38");
        codePageToCommandMapping.put("858", "43 53 30 2C 32 32");
        codePageToCommandMapping.put("860", "43 53 30 2C 33");
        codePageToCommandMapping.put("862", "43 53 30 2C 31 34");
        codePageToCommandMapping.put("863", "43 53 30 2C 34");
        codePageToCommandMapping.put("864", "43 53 30 2C 31 39");
        codePageToCommandMapping.put("865", "43 53 30 2C 35");
        codePageToCommandMapping.put("866", "43 53 30 2C 31 35");
        codePageToCommandMapping.put("928", "43 53 30 2C 31 38");
        codePageToCommandMapping.put("1250", "43 53 30 2C 31 30");
        codePageToCommandMapping.put("1251", "43 53 30 2C 31 36");
        codePageToCommandMapping.put("1252", "43 53 30 2C 36");
        codePageToCommandMapping.put("1253", "43 53 30 2C 31 31");
        codePageToCommandMapping.put("1254", "43 53 30 2C 31 32");
        codePageToCommandMapping.put("1255", "43 53 30 2C 31 37");
        codePageToCommandMapping.put("1257", "43 53 30 2C 32 31");
        COMMANDS.put("PoscenterDriver", codePageToCommandMapping);
    }

    static {
        // Only two keys are defined here, so any other code page resolved for this driver gets an
        // empty command.
        Map<String, String> codePageToCommandMapping = new LinkedHashMap<>();
        codePageToCommandMapping.put("866", "1B 52 01");
        codePageToCommandMapping.put("1251", "1B 52 00");
        COMMANDS.put("Shtrih600Driver", codePageToCommandMapping);
    }

    static {
        // The key 301 appears in no other table here. Lookups treat it like any other key.
        Map<String, String> codePageToCommandMapping = new LinkedHashMap<>();
        codePageToCommandMapping.put("437", "1B 74 00");
        codePageToCommandMapping.put("301", "1B 74 01");
        codePageToCommandMapping.put("858", "1B 74 02");
        codePageToCommandMapping.put("860", "1B 74 03");
        codePageToCommandMapping.put("863", "1B 74 04");
        codePageToCommandMapping.put("865", "1B 74 05");
        codePageToCommandMapping.put("852", "1B 74 06");
        codePageToCommandMapping.put("861", "1B 74 07");
        codePageToCommandMapping.put("866", "1B 74 08");
        codePageToCommandMapping.put("855", "1B 74 09");
        codePageToCommandMapping.put("857", "1B 74 0A");
        codePageToCommandMapping.put("862", "1B 74 0B");
        codePageToCommandMapping.put("864", "1B 74 0C");
        codePageToCommandMapping.put("737", "1B 74 0D");
        codePageToCommandMapping.put("772", "1B 74 0E");
        codePageToCommandMapping.put("774", "1B 74 0F");
        codePageToCommandMapping.put("874", "1B 74 10");
        codePageToCommandMapping.put("1252", "1B 74 11");
        COMMANDS.put("SMxxxDriver", codePageToCommandMapping);
    }

    static {
        // Keys are matched as whole strings, so 3001 and 3002 are separate entries, and a code
        // page that resolves to 300 would match neither of them.
        Map<String, String> codePageToCommandMapping = new LinkedHashMap<>();
        codePageToCommandMapping.put("437", "1B 1D 74 01");
        codePageToCommandMapping.put("737", "1B 1D 74 0F");
        codePageToCommandMapping.put("772", "1B 1D 74 13");
        codePageToCommandMapping.put("774", "1B 1D 74 14");
        codePageToCommandMapping.put("775", "1B 1D 74 30");
        codePageToCommandMapping.put("850", "1B 1D 74 02");
        codePageToCommandMapping.put("852", "1B 1D 74 05");
        codePageToCommandMapping.put("855", "1B 1D 74 0B");
        codePageToCommandMapping.put("857", "1B 1D 74 0C");
        codePageToCommandMapping.put("860", "1B 1D 74 06");
        codePageToCommandMapping.put("861", "1B 1D 74 07");
        codePageToCommandMapping.put("862", "1B 1D 74 0D");
        codePageToCommandMapping.put("863", "1B 1D 74 08");
        codePageToCommandMapping.put("864", "1B 1D 74 0E");
        codePageToCommandMapping.put("865", "1B 1D 74 09");
        codePageToCommandMapping.put("866", "1B 1D 74 0A");
        codePageToCommandMapping.put("869", "1B 1D 74 11");
        codePageToCommandMapping.put("874", "1B 1D 74 15");
        codePageToCommandMapping.put("1250", "1B 1D 74 21");
        codePageToCommandMapping.put("1251", "1B 1D 74 22");
        codePageToCommandMapping.put("1252", "1B 1D 74 20");
        codePageToCommandMapping.put("1257", "1B 1D 74 23");
        codePageToCommandMapping.put("1001", "1B 1D 74 48");
        codePageToCommandMapping.put("2001", "1B 1D 74 49");
        codePageToCommandMapping.put("3001", "1B 1D 74 4A");
        codePageToCommandMapping.put("3002", "1B 1D 74 4B");
        codePageToCommandMapping.put("3011", "1B 1D 74 4C");
        codePageToCommandMapping.put("3012", "1B 1D 74 4D");
        codePageToCommandMapping.put("3021", "1B 1D 74 4E");
        codePageToCommandMapping.put("3041", "1B 1D 74 4F");
        codePageToCommandMapping.put("3840", "1B 1D 74 40");
        codePageToCommandMapping.put("3841", "1B 1D 74 41");
        codePageToCommandMapping.put("3842", "1B 1D 74 42");
        codePageToCommandMapping.put("3843", "1B 1D 74 43");
        codePageToCommandMapping.put("3844", "1B 1D 74 44");
        codePageToCommandMapping.put("3845", "1B 1D 74 45");
        codePageToCommandMapping.put("3846", "1B 1D 74 46");
        codePageToCommandMapping.put("3847", "1B 1D 74 47");
        COMMANDS.put("TSPxxxDriver", codePageToCommandMapping);
    }

    static {
        // As with every table, the command text is copied unchanged into the mapping item that
        // processEntity builds.
        Map<String, String> codePageToCommandMapping = new LinkedHashMap<>();
        codePageToCommandMapping.put("437", "49 38 2C 30");
        codePageToCommandMapping.put("850", "49 38 2C 31");
        codePageToCommandMapping.put("852", "49 38 2C 33");
        codePageToCommandMapping.put("860", "49 38 2C 33");
        codePageToCommandMapping.put("863", "49 38 2C 34");
        codePageToCommandMapping.put("865", "49 38 2C 35");
        codePageToCommandMapping.put("857", "49 38 2C 36");
        codePageToCommandMapping.put("861", "49 38 2C 37");
        codePageToCommandMapping.put("862", "49 38 2C 38");
        codePageToCommandMapping.put("855", "49 38 2C 39");
        codePageToCommandMapping.put("866", "49 38 2C 31 30");
        codePageToCommandMapping.put("737", "49 38 2C 31 31");
        codePageToCommandMapping.put("851", "49 38 2C 31 32");
        codePageToCommandMapping.put("869", "49 38 2C 31 33");
        codePageToCommandMapping.put("1252", "49 38 2C 41");
        codePageToCommandMapping.put("1250", "49 38 2C 42");
        codePageToCommandMapping.put("1251", "49 38 2C 43");
        codePageToCommandMapping.put("1253", "49 38 2C 44");
        codePageToCommandMapping.put("1254", "49 38 2C 45");
        codePageToCommandMapping.put("1255", "49 38 2C 46");
        COMMANDS.put("ZebraEplDriver", codePageToCommandMapping);
    }

    static {
        // With only six keys, this table leaves this driver with an empty command for any other
        // code page.
        Map<String, String> codePageToCommandMapping = new LinkedHashMap<>();
        codePageToCommandMapping.put("437", "5E 43 49 30");
        codePageToCommandMapping.put("850", "5E 43 49 31");
        codePageToCommandMapping.put("865", "5E 43 49 34");
        codePageToCommandMapping.put("932", "5E 43 49 31 35");
        codePageToCommandMapping.put("936", "5E 43 49 31 36");
        codePageToCommandMapping.put("1252", "5E 43 49 31 32");
        COMMANDS.put("Zpl2PrinterDriver", codePageToCommandMapping);
    }


    /**
     * Driver concrete class names whose code page is deleted from the driver and then moved into
     * rawCommandSettings. Membership is tested against the driver value's class name, not the
     * javaDriver setting used for the COMMANDS lookup. A class listed here therefore still ends
     * with an empty command when its device's javaDriver name has no table or lacks the key.
     */
    private static final Set<String> PRINTER_DRIVER_MOVE_CODEPAGE_CLASSES = new HashSet<>();

    static {
        PRINTER_DRIVER_MOVE_CODEPAGE_CLASSES.add("AtolPrinterDriver");
        PRINTER_DRIVER_MOVE_CODEPAGE_CLASSES.add("BP21PrinterDriver");
        PRINTER_DRIVER_MOVE_CODEPAGE_CLASSES.add("BP41PrinterDriver");
        PRINTER_DRIVER_MOVE_CODEPAGE_CLASSES.add("BtpR580IIDriver");
        PRINTER_DRIVER_MOVE_CODEPAGE_CLASSES.add("CheckwayDriver");
        PRINTER_DRIVER_MOVE_CODEPAGE_CLASSES.add("CitizenCTSxxxDriver");
        PRINTER_DRIVER_MOVE_CODEPAGE_CLASSES.add("ComstarDriver");
        PRINTER_DRIVER_MOVE_CODEPAGE_CLASSES.add("EpsonT88Driver");
        PRINTER_DRIVER_MOVE_CODEPAGE_CLASSES.add("EpsonTMU220Driver");
        PRINTER_DRIVER_MOVE_CODEPAGE_CLASSES.add("EpsonTMU295Driver");
        PRINTER_DRIVER_MOVE_CODEPAGE_CLASSES.add("EscPosPrinterDriver");
        PRINTER_DRIVER_MOVE_CODEPAGE_CLASSES.add("PortWriterDriver");
        PRINTER_DRIVER_MOVE_CODEPAGE_CLASSES.add("PoscenterDriver");
        PRINTER_DRIVER_MOVE_CODEPAGE_CLASSES.add("PosiflexDriver");
        PRINTER_DRIVER_MOVE_CODEPAGE_CLASSES.add("PulsePrinterDriver");
        PRINTER_DRIVER_MOVE_CODEPAGE_CLASSES.add("SMxxxDriver");
        PRINTER_DRIVER_MOVE_CODEPAGE_CLASSES.add("SP298Driver");
        PRINTER_DRIVER_MOVE_CODEPAGE_CLASSES.add("SPrintTM200Driver");
        PRINTER_DRIVER_MOVE_CODEPAGE_CLASSES.add("SPrintTM200SimpleDriver");
        PRINTER_DRIVER_MOVE_CODEPAGE_CLASSES.add("SPxxxDriver");
        PRINTER_DRIVER_MOVE_CODEPAGE_CLASSES.add("Shtrih600Driver");
        PRINTER_DRIVER_MOVE_CODEPAGE_CLASSES.add("Shtrih700Driver");
        PRINTER_DRIVER_MOVE_CODEPAGE_CLASSES.add("TSPxxxDriver");
        PRINTER_DRIVER_MOVE_CODEPAGE_CLASSES.add("TsplPrinterDriver");
        PRINTER_DRIVER_MOVE_CODEPAGE_CLASSES.add("WindowsPrinterDriver");
        PRINTER_DRIVER_MOVE_CODEPAGE_CLASSES.add("ZebraEplDriver");
        PRINTER_DRIVER_MOVE_CODEPAGE_CLASSES.add("Zpl2PrinterDriver");
    }

    /**
     * Driver class names whose code page is only deleted, with no mapping item written. A name in
     * both sets would stop after the deletion, because processEntity tests this set before doing
     * any move.
     */
    private static final Set<String> PRINTER_DRIVER_REMOVE_ONLY_CLASSES = new HashSet<>();

    static {
        PRINTER_DRIVER_REMOVE_ONLY_CLASSES.add("OPOSPrinterDriver");
    }

    /**
     * Named encodings kept as they stand instead of having their non-digit characters stripped,
     * matched without regard to case. Every key in the COMMANDS tables is made only of digits, so
     * a match here always pairs with an empty command.
     */
    private static final List<String> CUSTOM_ENCODINGS = Arrays.asList("Arabic864", "ArmSCII-8", "ArmSCII-8a", "Vietnam", "Viscii");


    /**
     * Makes a single pass over every stored PrinterDevice. Records that were already converted
     * have no codePage property left, so processEntity returns false for them and running the
     * upgrade again does not rewrite them.
     */
    @Override
    public void runUpgradeScript() throws Exception {
        XMLEntityDao dao = getXmlDao();

        for (XMLEntity entity : dao.iterateAll("PrinterDevice")) {
            boolean changed = processEntity(entity);
            if (changed) {
                // Each changed entity is saved right after it is processed, while the iteration
                // over the same DAO is still running.
                dao.update(entity);
            }
        }
    }

    /** Возвращает true в случае изменения сущности */
    private boolean processEntity(XMLEntity entity) {
        // Удаляем codepage из драйвера
        XMLValue settingsValue = entity.tryGetProperty("settings");
        // Missing or null settings end processing with no change, and this holds for remove-only
        // drivers too, so their code page stays on the driver.
        if (settingsValue == null || settingsValue.isNull()) {
            return false;
        }

        // The javaDriver setting must also be present before anything is touched, since its text
        // later selects the COMMANDS table.
        XMLValue javaDriverValue = settingsValue.tryGetProperty("javaDriver");
        if (javaDriverValue == null || javaDriverValue.isNull()) {
            return false;
        }
        String javaDriverName = javaDriverValue.getStringValue();

        // A device without a driver value, or with a null one, is returned unchanged.
        XMLValue driverValue = entity.tryGetProperty("driver");
        if (driverValue == null || driverValue.isNull()) {
            return false;
        }

        // The concrete class name of the stored driver value decides membership in the two sets,
        // independently of the javaDriver text read above.
        String driverClassName = driverValue.getConcreteClassName();
        boolean needMoveCodepage = PRINTER_DRIVER_MOVE_CODEPAGE_CLASSES.contains(driverClassName);
        boolean needRemoveCodepageOnly = PRINTER_DRIVER_REMOVE_ONLY_CLASSES.contains(driverClassName);

        // Drivers in neither set keep their codePage untouched and the entity is not saved.
        if (!needMoveCodepage && !needRemoveCodepageOnly) {
            return false;
        }

        XMLValue codePageValue = driverValue.tryGetProperty("codePage");
        if (codePageValue == null || codePageValue.isNull()) {
            return false;
        }
        // The text is read before the property is deleted because the mapping item is built from
        // it afterwards.
        String codePageStr = codePageValue.getStringValue();
        // Deletion happens before every later early return. From here on each path returns true,
        // so the entity is saved without codePage even when no mapping item is written.
        driverValue.tryDeleteProperty("codePage");

        // Remove-only drivers stop here and get nothing written to rawCommandSettings.
        if (needRemoveCodepageOnly) {
            return true;
        }

        // An empty code page text is simply dropped, with no mapping item written.
        if (StringUtils.isEmpty(codePageStr)) {
            return true;
        }

        // Определяем коды codepage
        String codePage = null;
        // Example: a stored value of "viscii" matches "Viscii", and the spelling from the list is
        // kept as the code page, not the stored spelling.
        for (String customEncoding: CUSTOM_ENCODINGS) {
            if (customEncoding.equalsIgnoreCase(codePageStr)) {
                codePage = customEncoding;
                break;
            }
        }
        if (StringUtils.isEmpty(codePage)) {
            // Otherwise every non-digit character is removed. For example, "cp866" becomes "866"
            // and "windows-1251" becomes "1251", while "ISO-8859-5" becomes "88595", which matches
            // no key in the tables above.
            codePage = codePageStr.replaceAll("\\D", "");
        }

        // Text with no digits at all, such as "UTF", leaves an empty result. Because the code page
        // is already deleted, the method returns true without writing a mapping item.
        if (StringUtils.isEmpty(codePage)) {
            return true;
        }

        // Starting from an empty string means an unknown javaDriver name and a code page missing
        // from the driver's table both still produce a mapping item, with an empty command, rather
        // than skipping it.
        String command = "";
        Map<String, String> driverCodePageCommands = COMMANDS.get(javaDriverName);
        if (driverCodePageCommands != null) {
            // Example: javaDriver "Shtrih600Driver" with stored code page "cp1251" resolves to
            // "1251" and gets that table's command for key "1251".
            command = driverCodePageCommands.getOrDefault(codePage, "");
        }

        // Заполняем rawCommandSettings
        XMLValue rawCommandSettings = settingsValue.tryGetProperty("rawCommandSettings");
        // A rawCommandSettings that is missing or holds an explicit null is replaced. Any
        // null-valued entry is deleted first, and then a new property is created in its place. An
        // existing non-null value is reused as it is.
        if (rawCommandSettings == null || rawCommandSettings.isNull()) {
            settingsValue.tryDeleteProperty("rawCommandSettings");
            rawCommandSettings = settingsValue.createProperty("rawCommandSettings");
        }

        // Builds one item named "i" that holds the resolved code page and its command. Both
        // properties are set even when the command is empty.
        XMLValue codePageMappingItem = XMLValue.newEmptyValue("i");
        codePageMappingItem.createProperty("codePage").setStringValue(codePage);
        codePageMappingItem.createProperty("command").setStringValue(command);
        // Sets codePageCommandMapping to a one-element collection that contains only this item.
        rawCommandSettings.createProperty("codePageCommandMapping").setCollectionValue(Collections.singleton(codePageMappingItem));

        // Reaching this point means both the codePage deletion and the new mapping item need
        // saving by runUpgradeScript.
        return true;
    }
}
