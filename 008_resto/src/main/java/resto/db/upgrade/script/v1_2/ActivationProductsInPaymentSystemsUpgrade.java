/*
 * Before entities load, reads the id and raw XML of each PaymentSystem entity row whose XML
 * contains the text activationProduct, then rewrites each document with
 * XmlUtil.replaceElementWithList and stores it back through XmlUpgradeHelper. All rows are read
 * into a map before any update starts, so no update runs while the query is still open.
 */
package resto.db.upgrade.script.v1_2;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.dom4j.Document;
import org.jetbrains.annotations.NotNull;

import resto.RestoException;
import resto.db.DBUtil;
import resto.db.Guid;
import resto.db.hibernate.HibernateSession;
import resto.db.upgrade.OldUpgradeScript;
import resto.db.upgrade.XmlUpgradeHelper;
import resto.utils.XmlUtil;

/**
 * В платежных системах заменяет элемент activationProduct на список activationProducts
 */
public class ActivationProductsInPaymentSystemsUpgrade extends OldUpgradeScript {

    @NotNull
    public String getId() {
        return "ActivationProductsInPaymentSystemsUpgrade";
    }

    @Override
    public void beforeLoadEntites() throws Exception {

        // Keys are the row ids parsed into Guids, and values are the untouched XML strings.
        final Map<Guid, String> result = new HashMap<>();
        DBUtil.executeQuery(HibernateSession.getJDBCConnection(),
                "select id, xml from entity " +
                        "where type='PaymentSystem' and xml like '%activationProduct%'",
                (ResultSet resultSet) -> {
                    try {
                        while (resultSet.next()) {
                            result.put(Guid.parseUUID(resultSet.getString("id")), resultSet.getString("xml"));
                        }
                    } catch (SQLException e) {
                        // Any SQLException while reading rows is rethrown through
                        // RestoException.rethrow, so the upgrade fails instead of silently
                        // skipping rows.
                        throw RestoException.rethrow(e);
                    }
                });
        // The updates run only after the query callback has finished.
        for (Map.Entry<Guid, String> entry : result.entrySet()) {
            Document doc = XmlUtil.replaceElementWithList(entry.getValue(), "activationProduct", "activationProducts");
            XmlUpgradeHelper.updateEntityXmlByDocument(entry.getKey(), doc);
        }
    }
}
