/*
 * Creates the predefined automatic-operations system user unless a User with its predefined id
 * already exists, in which case it only logs that fact. The new user is built in memory as an XML
 * entity: timestamps, a localized name, role flags, the admin role as both main and sole listed
 * role, and fixed defaults. It is then written in a single save call. Because of the existence
 * check, running the upgrade again leaves an existing user untouched.
 */
package resto.db.upgrade.script.v9_2;

import java.util.Collection;
import java.util.Date;
import java.util.LinkedList;

import resto.db.Guid;
import resto.db.PredefinedGuids;
import resto.db.upgrade.UpgradeScript;
import resto.db.upgrade.XMLEntity;
import resto.db.upgrade.XMLEntityDao;
import resto.db.upgrade.XMLValue;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoDbSetupResources;

public class CreateAutomaticOperationsUserUpgrade extends UpgradeScript {
	@Override
	public void runUpgradeScript() throws Exception {
		XMLEntityDao dao = getXmlDao();

		// A null result is treated as "no such user", and only that case leads to creating one.
		XMLEntity existingUser = dao.tryLoad("User", PredefinedGuids.USER_AUTOMATIC_OPERATIONS.getId());

		if (existingUser != null) {
			log().info(String.format("User %s '%s' already exists.",
					PredefinedGuids.USER_AUTOMATIC_OPERATIONS.getId(), 
					PredefinedGuids.USER_AUTOMATIC_OPERATIONS.getSystemName()));
		} else {
			XMLEntity automaticOperationsUser = XMLEntity.newEntity("User", PredefinedGuids.USER_AUTOMATIC_OPERATIONS.getId());
			// One Date instance is shared so that "modified" and "created" hold the same moment.
			Date creationDate = new Date();

			automaticOperationsUser.createProperty("modified").setDateValue(creationDate);
			automaticOperationsUser.createProperty("created").setDateValue(creationDate);
			// The name is stored both as the message text and as its resource id.
			automaticOperationsUser.createOrUpdateLocalizableProperty(
					"name", 
					LocalizationUtil.getMessage(RestoDbSetupResources.DBSetup_user_automatic_operations),
					RestoDbSetupResources.DBSetup_user_automatic_operations.getResId());
			automaticOperationsUser.createProperty("administrator").setBooleanValue(true);
			automaticOperationsUser.createProperty("supplier").setBooleanValue(false);
			automaticOperationsUser.createProperty("employee").setBooleanValue(true);
			automaticOperationsUser.createProperty("client").setBooleanValue(false);
			automaticOperationsUser.createProperty("pluginUser").setBooleanValue(false);
			automaticOperationsUser.createProperty("system").setBooleanValue(true);

			// This one role id is used both as the main role and as the only entry in the roles
			// collection.
			Guid adminRoleId = getAdminRoleId();

			automaticOperationsUser.createProperty("mainRole").setGuidValue(adminRoleId);

			Collection<XMLValue> roles = new LinkedList<XMLValue>();
			// Each roles entry is a string value holding the formatted guid.
			roles.add(XMLValue.newStringValue("i", adminRoleId.format()));

			automaticOperationsUser.createProperty("roles").setCollectionValue(roles);
			automaticOperationsUser.createProperty("loginName").setStringValue(PredefinedGuids.USER_AUTOMATIC_OPERATIONS.getSystemName());
			automaticOperationsUser.createProperty("gender").setStringValue("NOT_SPECIFIED");
			automaticOperationsUser.createProperty("deviationAction").setStringValue("DISABLE");
			automaticOperationsUser.createProperty("allowInvoiceIncomeNotInPriceList").setBooleanValue(true);
			automaticOperationsUser.createProperty("dontAllowOperationsWithoutCard").setBooleanValue(true);
			automaticOperationsUser.createProperty("representsStore").setBooleanValue(false);
			automaticOperationsUser.createProperty("representsFranchiseConnectionGroup").setBooleanValue(false);
			automaticOperationsUser.createProperty("ediSystem").setGuidValue(PredefinedGuids.EDI_SYSTEM_UNSPECIFIED_API_GUID.getId());
			// The property is created without any value.
			automaticOperationsUser.createProperty("publicExternalData");

			// Nothing is persisted until this save, after all properties are set.
			dao.save(automaticOperationsUser);
		}
	}
}
