/*
 * Gathers the product's display names, web addresses and visibility switches as public string
 * constants, and repeats each one in REPLACEMENT_MAP under its own field name so other code can
 * fetch a value by that name given as text. Every constant passes through get, which returns its
 * argument untouched, so each value is exactly its literal. Java runs static initializers top to
 * bottom, so all fields are assigned before the static block at the end copies them into the map.
 */
package resto.brand.out;

import java.util.HashMap;
import java.util.Map;

public class BrandInfo
{
	// Наименование (terminology)
	public static final String SERVER_INSTANCE = get("acmeServer");
	public static final String OFFICE_APP_WIN = get("acmeOffice");
	public static final String BRAND = get("acme");
	public static final String CHAIN_APP_WIN = get("acmeChain");
	public static final String OFFICE_APP_WEB = get("acmeWeb");

    // Модули и приложения
	public static final String LOYALTY_APP = get("acmeCard"); 
	public static final String CARD_5 = get("acmeCard (old)");
	public static final String LOYALTY_APP_CALL_CENTER = get("acmeCard5CallCenter");
	public static final String CLOUD_API = get("acmeTransport");
	public static final String DRIVER_APP = get("acmeDeliveryMan");
	public static final String WAITER_APP = get("acmeWaiter");
	public static final String POS_APP = get("acmeFront");
	public static final String DELIVERY_MODULE = get("acmeDelivery");
	public static final String FZ_MODULE = get("acmeFranchise");
	public static final String POS_AGENT = get("acme Agent");
	public static final String CALL_CENTER_APP_WIN = get("acmeCallCenter");
	public static final String PLAZIUS = get("acme-net.example");
	public static final String DJ_APP_WIN = get("acmeDJ");
	/**
	 * CLOUD_API_LEGACY holds a bare host and CLOUD_API_LEGACY_URL the same host with a scheme, so
	 * a change to one must be repeated in the other.
	 */
	public static final String CLOUD_API_LEGACY = get("acme-legacy.example");
	public static final String CLOUD_API_LEGACY_URL = get("https://acme-legacy.example");
	public static final String EXPERT_MODULE = get("acmeExpert");
	public static final String DEPLOYMENT_CLOUD = get("acmeCloud");
	/**
	 * Holds the same text as CALL_CENTER_APP_WIN, so REPLACEMENT_MAP has this value under two keys
	 * and a key cannot be recovered from the value alone.
	 */
	public static final String CALL_CENTER_APP_WEB = get("acmeCallCenter");
	public static final String DOCFLOW_MODULE = get("acmeDocFlow");
	public static final String TROUBLESHOOTER_MODULE = get("acmeTroubleshooter");
	public static final String TARIFF_NANO = get("acmeNano");
	public static final String TABLE_SERVICE = get("acmeTableService");
	public static final String POS_PBX = get("acmeFrontPBX");
	public static final String CHECK_OUT = get("acmeCheckOut");
	public static final String LOGISTIC = get("acmeLogistic");
	public static final String EVOTOR = get("acmeEvotor");
	public static final String CHAIN_OPERATIONS = get("acmeChainOperations");
	public static final String CHAIN = get("Chain");
	public static final String RMS = get("RMS");
	public static final String CRM = get("acmeCRM");
	public static final String MONITORING_MODULE = get("acmeWatchDog");

    //О программе (аboutInfo)
    public static final String COPYRIGHT_FORMAT = get("© 2005-{0} Contoso software, inc.");
    public static final String BRAND_WEBSITE = get("https://acme.example");
    public static final String BRAND_FZ_WEBSITE = get("https://franchise.acme.example/");
    /**
     * Unlike the other site addresses, this one has no scheme, so it is not a complete URL by
     * itself.
     */
    public static final String PARTNERS_URL = get("partners.acme.example");

    /**
     * Has one positional slot, {0}, in the crmId query value; nothing here fills it, so a caller
     * must substitute the id first.
     */
    public static final String CLOUD_TARIFF_LANDING_URL = get("https://cloud.acme.example?crmId={0}");

	/**
	 * Three positional slots, {0} for the host, {1} for the crmId value and {2} for the salt, so a
	 * formatter must get its arguments in that order; host h, id 7 and salt s give
	 * service.html?crmId=7&salt=s on host h.
	 */
	public static final String TECH_SUPPORT_URL_FORMAT = get("https://{0}/service.html?crmId={1}&salt={2}");

    public static final String OFFICE_RSS_URL = get("https://integration.acme.example/v1/news/get");

    public static final String CHEQUE_TEMPLATES_GALLERY_URL = get("https://templates.acme-online.example");

    // Настройки видимости
    public static final String BOOL_SHOW_REALEASE_NOTES_IN_OFFICE = get("true");
    /**
     * Like the other BOOL_ entries, this switch is stored as text, not as a boolean, so the code
     * reading it has to parse it; being a string is what lets it sit in REPLACEMENT_MAP with the
     * other values.
     */
    public static final String BOOL_SHOW_DOCUMENTATION_IN_OFFICE = get("true");
    public static final String BOOL_SHOW_EXTERNAL_PIN_IN_FRONT = get("true");
	public static final String BOOL_SHOW_EULA_IN_OFFICE = get("true");
	public static final String BOOL_SHOW_END_OF_LIFE_NOTIFICATION_IN_OFFICE = get("true");

	public static final String LOYALTY_APP_POS = get("acmeCard5 POS");

	/**
	 * Three licensing addresses packed into one string and separated by single spaces; a reader
	 * must split it to get the list, so no entry may contain a space.
	 */
	public static final String LICENSE_SERVERS = get("licensing://licensing.acme.example/api/1/License licensing://licensing1.acme.example/api/1/License licensing://licensing2.acme.example/api/1/License");
	public static final String DELIVERY_GEOCODE_SERVICE_TYPE_DEFAULT_VALUE = get("TWOGIS");

	/**
	 * Because every initializer above calls this method, none of these fields is a compile-time
	 * constant, so other classes read the value when this class loads instead of having it copied
	 * into their own compiled code.
	 */
	private static String get(String original) { return original; }

	// Значения, доступные для замены по имени константы
    public static final Map<String, String> REPLACEMENT_MAP = new HashMap<>();
    static {
        // Keys are typed by hand and must equal the field names; each of the 52 constants is put
        // once, and a new constant reaches the map only if a line is added here. HashMap keeps no
        // order, so look up by key.
        REPLACEMENT_MAP.put("SERVER_INSTANCE", SERVER_INSTANCE);
        REPLACEMENT_MAP.put("OFFICE_APP_WIN", OFFICE_APP_WIN);
        REPLACEMENT_MAP.put("BRAND", BRAND);
        REPLACEMENT_MAP.put("CHAIN_APP_WIN", CHAIN_APP_WIN);
        REPLACEMENT_MAP.put("OFFICE_APP_WEB", OFFICE_APP_WEB);
        REPLACEMENT_MAP.put("LOYALTY_APP", LOYALTY_APP);
        REPLACEMENT_MAP.put("CARD_5", CARD_5);
        REPLACEMENT_MAP.put("LOYALTY_APP_CALL_CENTER", LOYALTY_APP_CALL_CENTER);
        REPLACEMENT_MAP.put("CLOUD_API", CLOUD_API);
        REPLACEMENT_MAP.put("DRIVER_APP", DRIVER_APP);
        REPLACEMENT_MAP.put("WAITER_APP", WAITER_APP);
        REPLACEMENT_MAP.put("POS_APP", POS_APP);
        REPLACEMENT_MAP.put("DELIVERY_MODULE", DELIVERY_MODULE);
        REPLACEMENT_MAP.put("FZ_MODULE", FZ_MODULE);
        REPLACEMENT_MAP.put("POS_AGENT", POS_AGENT);
        REPLACEMENT_MAP.put("CALL_CENTER_APP_WIN", CALL_CENTER_APP_WIN);
        REPLACEMENT_MAP.put("PLAZIUS", PLAZIUS);
        REPLACEMENT_MAP.put("DJ_APP_WIN", DJ_APP_WIN);
        REPLACEMENT_MAP.put("CLOUD_API_LEGACY", CLOUD_API_LEGACY);
        REPLACEMENT_MAP.put("CLOUD_API_LEGACY_URL", CLOUD_API_LEGACY_URL);
        REPLACEMENT_MAP.put("EXPERT_MODULE", EXPERT_MODULE);
        REPLACEMENT_MAP.put("DEPLOYMENT_CLOUD", DEPLOYMENT_CLOUD);
        REPLACEMENT_MAP.put("CALL_CENTER_APP_WEB", CALL_CENTER_APP_WEB);
        REPLACEMENT_MAP.put("DOCFLOW_MODULE", DOCFLOW_MODULE);
        REPLACEMENT_MAP.put("TROUBLESHOOTER_MODULE", TROUBLESHOOTER_MODULE);
        REPLACEMENT_MAP.put("TARIFF_NANO", TARIFF_NANO);
        REPLACEMENT_MAP.put("TABLE_SERVICE", TABLE_SERVICE);
        REPLACEMENT_MAP.put("POS_PBX", POS_PBX);
        REPLACEMENT_MAP.put("CHECK_OUT", CHECK_OUT);
        REPLACEMENT_MAP.put("LOGISTIC", LOGISTIC);
        REPLACEMENT_MAP.put("EVOTOR", EVOTOR);
        REPLACEMENT_MAP.put("CHAIN_OPERATIONS", CHAIN_OPERATIONS);
        REPLACEMENT_MAP.put("CHAIN", CHAIN);
        REPLACEMENT_MAP.put("RMS", RMS);
        REPLACEMENT_MAP.put("CRM", CRM);
        REPLACEMENT_MAP.put("MONITORING_MODULE", MONITORING_MODULE);
        REPLACEMENT_MAP.put("COPYRIGHT_FORMAT", COPYRIGHT_FORMAT);
        REPLACEMENT_MAP.put("BRAND_WEBSITE", BRAND_WEBSITE);
        REPLACEMENT_MAP.put("BRAND_FZ_WEBSITE", BRAND_FZ_WEBSITE);
        REPLACEMENT_MAP.put("PARTNERS_URL", PARTNERS_URL);
        REPLACEMENT_MAP.put("CLOUD_TARIFF_LANDING_URL", CLOUD_TARIFF_LANDING_URL);
        REPLACEMENT_MAP.put("TECH_SUPPORT_URL_FORMAT", TECH_SUPPORT_URL_FORMAT);
        REPLACEMENT_MAP.put("OFFICE_RSS_URL", OFFICE_RSS_URL);
        REPLACEMENT_MAP.put("CHEQUE_TEMPLATES_GALLERY_URL", CHEQUE_TEMPLATES_GALLERY_URL);
        REPLACEMENT_MAP.put("BOOL_SHOW_REALEASE_NOTES_IN_OFFICE", BOOL_SHOW_REALEASE_NOTES_IN_OFFICE);
        REPLACEMENT_MAP.put("BOOL_SHOW_DOCUMENTATION_IN_OFFICE", BOOL_SHOW_DOCUMENTATION_IN_OFFICE);
        REPLACEMENT_MAP.put("BOOL_SHOW_EXTERNAL_PIN_IN_FRONT", BOOL_SHOW_EXTERNAL_PIN_IN_FRONT);
        REPLACEMENT_MAP.put("BOOL_SHOW_EULA_IN_OFFICE", BOOL_SHOW_EULA_IN_OFFICE);
        REPLACEMENT_MAP.put("BOOL_SHOW_END_OF_LIFE_NOTIFICATION_IN_OFFICE", BOOL_SHOW_END_OF_LIFE_NOTIFICATION_IN_OFFICE);
        REPLACEMENT_MAP.put("LOYALTY_APP_POS", LOYALTY_APP_POS);
        REPLACEMENT_MAP.put("LICENSE_SERVERS", LICENSE_SERVERS);
        REPLACEMENT_MAP.put("DELIVERY_GEOCODE_SERVICE_TYPE_DEFAULT_VALUE", DELIVERY_GEOCODE_SERVICE_TYPE_DEFAULT_VALUE);
    }
}
