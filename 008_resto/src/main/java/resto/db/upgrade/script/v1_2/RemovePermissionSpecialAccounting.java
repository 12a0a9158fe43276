/*
 * Before entities load, edits the raw XML of every Role and User record to cut out the
 * CAN_VIEW_SPECIAL_ACCOUNTING entry.
 */
package resto.db.upgrade.script.v1_2;

import java.util.Arrays;

import org.jetbrains.annotations.NotNull;

import resto.db.EntityRecord;
import resto.db.upgrade.OldUpgradeScript;
import resto.db.upgrade.XmlUpgradeHelper;

/**
 * Скрипт, удаляющий из ролей и пользователей разрешение CAN_VIEW_SPECIAL_ACCOUNTING.
 */
public class RemovePermissionSpecialAccounting extends OldUpgradeScript {
    @Override
    public void beforeLoadEntites() throws Exception {
        // Заходим на модификацию каждого элемента
        XmlUpgradeHelper.loadEntitiesXml(Arrays.asList("Role", "User"), (EntityRecord entityRecord) -> {
            String xml = entityRecord.getXml();
            final String FIND_STRING = "<k>CAN_VIEW_SPECIAL_ACCOUNTING</k>";
            int index = xml.indexOf(FIND_STRING);
            // Records without the key are passed through unchanged.
            if (index > 0) {
                // Убираем данные элемента из xml
                if (log().isDebugEnabled()) {
                    log().debug("Update: "+entityRecord.getType());
                }
                // The cut spans from the key's <k> tag through the next </v> after it, dropping
                // both key and value. Only the first occurrence in a record is removed.
                int index2 = xml.indexOf("</v>", index);
                String newXml = xml.substring(0, index) + xml.substring(index2 + "</v>".length(), xml.length());
                entityRecord.setXml(newXml);
            }
        });
    }


    @NotNull
    @Override
    public String getId() {
        return "RemovePermissionSpecialAccounting";
    }
}
