/*
 * Moves the currency fields out of the single CafeSetup entity into the corporation's currency.
 * Before entities load, the raw CafeSetup XML is read, and its isoName, shortNameForGui, shortName
 * and centName values are cut out and kept in instance fields. The currency element is also
 * removed, and the XML is written back. After loading, outside chain mode, the saved values either
 * create the corporation currency when it has none or fill its empty fields. beforeLoadEntites
 * must run first, because the fields start out empty.
 */
package resto.db.upgrade.script.v1_3;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import resto.RestoException;
import resto.chain.corporation.Corporation;
import resto.chain.corporation.CorporationService;
import resto.customization.EditionManager;
import resto.db.DBUtil;
import resto.db.Guid;
import resto.db.hibernate.HibernateSession;
import resto.db.upgrade.OldUpgradeScript;
import resto.front.currency.Currency;
import resto.utils.log4j.RestoLogger;

public class RemoveCurrencyFromCafeSetupUpgrade extends OldUpgradeScript {

	private static final RestoLogger LOG = RestoLogger.getLogger();

	private static final String SELECT_CAFE_SETUP = "select id,xml from entity where type = 'CafeSetup'";

	/**
	 * An empty value means the element was missing, malformed or empty; these fields only carry
	 * values from beforeLoadEntites to afterLoadEntites.
	 */
	private String isoName = "";
	private String shortNameForGui = "";
	private String shortName = "";
	private String centName = "";

	@Override
	public void beforeLoadEntites() throws Exception {
		LOG.info(SELECT_CAFE_SETUP);

		Map<Guid, String> result = new HashMap<>();
		DBUtil.executeQuery(HibernateSession.getJDBCConnection(), SELECT_CAFE_SETUP,
				resultSet -> {
					try {
						while (resultSet.next()) {
							result.put(Guid.parseUUID(resultSet.getString("id")), resultSet.getString("xml"));
						}
					} catch (SQLException e) {
						throw RestoException.rethrow(e);
					}
				}
		);

		// Zero CafeSetup rows, or more than one, fail the upgrade with an error before any XML is
		// changed.
		if (result.size() == 1) {
			Guid id = result.keySet().iterator().next();
			updateCafeSetup(id, result.get(id));
		} else {
			throw RestoException.format("CafeSetup must have only one instance");
		}
	}

	@Override
	public void afterLoadEntites() {
		if (EditionManager.INSTANCE.current().isChain()) {
			return;
		}
		// With no corporation, nothing is copied.
		Corporation corporation = CorporationService.getRMSCorporatedHierarchy().getCorporation();
		if (corporation != null) {
			Currency currentCurrency = corporation.getCurrencyNullable();
			if (currentCurrency == null) {
				corporation.setCurrency(new Currency(isoName, shortNameForGui, shortName, centName));
			} else {
				// Each field is set only when the saved value is non-empty and the current one is
				// empty, so existing currency data is never overwritten.
				if (!isoName.isEmpty() && currentCurrency.getIsoName().isEmpty()) {
					currentCurrency.setIsoName(isoName);
				}
				if (!shortNameForGui.isEmpty() && currentCurrency.getShortNameForGui().isEmpty()) {
					currentCurrency.setShortNameForGui(shortNameForGui);
				}
				if (!shortName.isEmpty() && currentCurrency.getShortName().isEmpty()) {
					currentCurrency.setShortName(shortName);
				}
				if (!centName.isEmpty() && currentCurrency.getCentName().isEmpty()) {
					currentCurrency.setCentName(centName);
				}
			}
		}
	}

	@Override
	@NotNull
	public String getId() {
		return "RemoveCurrencyFromCafeSetupUpgrade";
	}

	private void updateCafeSetup(Guid id, String xml) {
		final StringBuffer xmlField = new StringBuffer(xml);

		isoName = deleteField(xmlField, "isoName");
		// Order matters: the search for "<shortName" also matches "<shortNameForGui", so
		// shortNameForGui must be removed before shortName is looked up.
		shortNameForGui = deleteField(xmlField, "shortNameForGui");
		shortName = deleteField(xmlField, "shortName");
		centName = deleteField(xmlField, "centName");
		// The currency element is removed last, and its text is discarded.
		deleteField(xmlField, "currency");

		final String updateCafeSetup = "update entity set xml=?\nwhere id=?";
		LOG.info(updateCafeSetup);
		DBUtil.prepareAndExecute(HibernateSession.getJDBCConnection(), updateCafeSetup,
				new Object[] { xmlField.toString(), id.toString() });
	}

	/**
	 * Finds the first opening tag, the '>' that ends it, the next closing tag and that tag's '>'.
	 * It returns the text between the opening and closing tags and deletes the whole element. Any
	 * missing piece returns "" and leaves the buffer unchanged. For example,
	 * "<x><centName>abc</centName></x>" returns "abc" and leaves "<x></x>".
	 */
	private static String deleteField(StringBuffer xmlField, String fieldName) {
		final String fieldTag = "<" + fieldName;
		final int indexOfTag = xmlField.indexOf(fieldTag);
		if (indexOfTag == -1) {
			return "";
		}
		int index = xmlField.indexOf(">", indexOfTag);
		if (index == -1) {
			return "";
		}
		final String fieldCloseTag = "</" + fieldName;
		final int indexOfCloseTag = xmlField.indexOf(fieldCloseTag, index);
		if (indexOfCloseTag == -1) {
			return "";
		}
		final int indexOfEnd = xmlField.indexOf(">", indexOfCloseTag);
		if (indexOfEnd == -1) {
			return "";
		}
		// Pre-incrementing skips the '>', so the value starts right after the opening tag.
		final String result = new String(xmlField.toString().substring(++index, indexOfCloseTag));
		xmlField.delete(indexOfTag, indexOfEnd + 1);

		LOG.info("Field <" + fieldName + "/> was deleted from xml");
		LOG.info("Stored value = " + result);
		return result;
	}
}
