/*
 * Rewrites the stored CafeSetup XML before entities load so that the business-day start time ends
 * up earlier than the operational-day close time. beforeLoadEntites reads both times from their
 * minutes children through getTimeByNode, applying defaults when values are absent. It then
 * corrects the pair and writes it back through updateTimeNode, which creates missing elements only
 * under a parent that already exists.
 */
package resto.db.upgrade.script.v1_2;

import org.dom4j.Document;
import org.dom4j.Node;
import org.dom4j.tree.AbstractElement;
import org.dom4j.tree.DefaultElement;
import org.jetbrains.annotations.NotNull;

import resto.db.upgrade.OldUpgradeScript;
import resto.db.upgrade.XmlUpgradeHelper;
import resto.front.CafeSetup;
import resto.utils.DayTime;
import resto.utils.XmlUtil;

public class OperationalDayBookTimesUpgrade extends OldUpgradeScript {
    public OperationalDayBookTimesUpgrade() {
    }

    public void beforeLoadEntites() throws Exception {
        XmlUpgradeHelper.upgradeEntitiesXml(CafeSetup.class, (r) -> {
            Document document = XmlUtil.parseXml(r.getXml());

            Node timeStart = document.selectSingleNode("/r/businessDateSettings/dayStartTime");
            Node timeClose = document.selectSingleNode("/r/operationalDaySettings/dayCloseTime");

            // Missing or blank times default to 08:00 for the start and 23:59 for the close, and
            // both pass through trimDays before they are compared.
            DayTime startTime = this.getTimeByNode(timeStart, new DayTime(8, 0)).trimDays();
            DayTime closeTime = this.getTimeByNode(timeClose, new DayTime(23, 59)).trimDays();
            // Example: a start of 22:00 with a close of 06:00 resets the close to 23:59 and keeps
            // the start; a start of 23:59 is then moved to 23:58.
            if (startTime.compareTo(closeTime) >= 0) {
                closeTime = new DayTime(23, 59);
                if (startTime.compareTo(closeTime) >= 0) {
                    startTime = new DayTime(23, 58);
                }
            }

            this.updateTimeNode("businessDateSettings", "dayStartTime", document, startTime);
            this.updateTimeNode("operationalDaySettings", "dayCloseTime", document, closeTime);
            return XmlUtil.asXmlConverter(document, false);
        });
    }

    private void updateTimeNode(String parent, String node, Document document, DayTime time) {
        // Without the parent element nothing is written, so that setting stays absent.
        Node n = document.selectSingleNode("/r/" + parent);
        if (n == null)
            return;

        n = document.selectSingleNode("/r/" + parent + "/" + node);

        if (n == null) {
            n = new DefaultElement(node);
            ((AbstractElement) document.selectSingleNode("/r/" + parent)).add(n);
        }

        Node min = n.selectSingleNode("minutes");
        if (min == null) {
            min = new DefaultElement("minutes");
            ((AbstractElement) n).add(min);
        }

        // The time is stored as its minutes count, the same form getTimeByNode parses back.
        min.setText(String.valueOf(time.getMinutes()));
    }

    private DayTime getTimeByNode(Node n, DayTime defaultTime) {
        // A missing node, a missing minutes child, or null or blank text gives the default.
        // Non-numeric text makes parseInt throw, which aborts the upgrade.
        if (n == null || n.selectSingleNode("minutes") == null || n.selectSingleNode("minutes").getText() == null || n.selectSingleNode("minutes").getText().trim().isEmpty()) {
            return defaultTime;
        } else {
            return new DayTime(Integer.parseInt(n.selectSingleNode("minutes").getText()));
        }
    }

    @NotNull
    public String getId() {
        return "OperationalDayBookTimesUpgrade";
    }
}
