package resto.db.upgrade.script.v9_0;

import resto.db.upgrade.UpgradeScript;

/**
 * Добавление в список передаваемых при репликации РМС следующих сущностей:
 * <ul>
 * <li>AggregatorCommissionType</li>
 * <li>OlapReportSetting</li>
 * </ul>
 */
@SuppressWarnings("unused")
public class AddForcedReplicationAggregatorCommissionTypeUpgrade extends UpgradeScript {

    @Override
    public void runUpgradeScript() throws Exception {
        // Only replicating RMS setups get these classes added; on any other setup this upgrade
        // changes nothing.
        if (isReplicatingRMS()) {
            addForcedReplicationClass("AggregatorCommissionType");
            addForcedReplicationClass("OlapReportSetting");
        }
    }
}
