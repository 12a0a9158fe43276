/*
 * Before entities load, reads every CookingPlaceType entity row and edits its XML as plain text.
 * For each row whose XML contains an opening code tag, it cuts everything from the first opening
 * tag through the end of the first closing tag. It then writes the result back with an UPDATE
 * built as a string. Only the first occurrence is removed.
 */
package resto.db.upgrade.script.v1_2;

import java.sql.ResultSet;

import org.jetbrains.annotations.NotNull;

import resto.db.Guid;
import resto.db.QueryBuilder;
import resto.db.hibernate.HibernateSession;
import resto.db.upgrade.OldUpgradeScript;

/**
 * Удаляем XML тэг 'code' в CookingPlaceType
 */
public class CookingPlaceTypeRemoveCodeUpgrade extends OldUpgradeScript {
	@NotNull
	@Override
	public String getId() {
		return "CookingPlaceTypeRemoveCodeUpgrade";
	}

	@Override
	public void beforeLoadEntites() throws Exception {
		final String strCode = "code";
		final String strTagCodeOpen = "<"+ strCode+">";
		final String strTagCodeClose = "</"+ strCode+">";
		try {
			log().info("SELECT id, xml from dbo.entity where type='CookingPlaceType'");
			QueryBuilder queryBuilder = new QueryBuilder("SELECT id, xml from dbo.entity where type='CookingPlaceType'");
			queryBuilder.executeQuery(HibernateSession.getJDBCConnection(),
								(ResultSet res) -> {
									while(res.next()){
										StringBuilder xmlField = new StringBuilder(res.getString(2));
										// Rows without the tag are left alone and are not written.
										if(xmlField.indexOf(strTagCodeOpen) < 0) continue;
										// For example, <r><code>5</code><n>x</n></r> becomes
										// <r><n>x</n></r>.
										xmlField.replace(xmlField.indexOf(strTagCodeOpen),
														 xmlField.indexOf(strTagCodeClose)+strTagCodeClose.length(),
														 "");
										// The id column is read as bytes and turned into a Guid.
										// Single quotes in the XML are doubled so the text stays
										// one SQL literal.
										String updateScript = "UPDATE dbo.entity SET xml='" + xmlField.toString().replace("'", "''") + "' WHERE id='" + Guid.fromByteArray(res.getBytes(1)) + "'";
										log().info(updateScript);
										QueryBuilder updateBuilder = new QueryBuilder(updateScript);
										updateBuilder.executeUpdate(HibernateSession.getJDBCConnection());
									}
								}
			);
		} catch (Exception e) {
			// An exception in any row ends the loop, and whatever reaches this catch is only
			// logged as a warning, so the upgrade goes on.
			log().warn.format(e, "failed to DROP COLUMN code from CookingPlaceType: %s", e);
		}

	}
}
