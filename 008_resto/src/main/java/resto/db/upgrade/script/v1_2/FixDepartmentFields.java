/*
 * Before entities load, adds cls="Department" to the department element under the root r in each
 * SynchroEntity record's xml, when that element lacks a cls attribute.
 */
package resto.db.upgrade.script.v1_2;

import org.dom4j.Document;
import org.dom4j.Element;
import org.jetbrains.annotations.NotNull;

import resto.chain.monitoring.SynchroEntity;
import resto.db.upgrade.OldUpgradeScript;
import resto.db.upgrade.XmlUpgradeHelper;
import resto.utils.XmlUtil;

public class FixDepartmentFields extends OldUpgradeScript {

    @Override
    public void beforeLoadEntites() throws Exception {
        XmlUpgradeHelper.upgradeEntitiesXml(SynchroEntity.class, entityRecord -> {
            final Document document = XmlUtil.parseXml(entityRecord.getXml());
            final Element departmentNode = (Element) document.selectSingleNode("/r/department");
            // The lambda returns the re-serialized document only when it added the attribute, and
            // null otherwise. Records with no department, or whose department already has cls,
            // therefore yield null.
            if (departmentNode != null && departmentNode.attribute("cls") == null) {
                departmentNode.addAttribute("cls", "Department");
                return XmlUtil.asXmlConverter(document, false);
            }
            return null;
        });
    }

    @Override
    @NotNull
    public String getId() {
        return "FixDepartmentFields";
    }
}
