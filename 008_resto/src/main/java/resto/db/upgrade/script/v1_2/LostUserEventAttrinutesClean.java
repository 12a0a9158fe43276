/*
 * Deletes usereventattribute rows whose event_id matches no userevent row.
 */
package resto.db.upgrade.script.v1_2;

import org.jetbrains.annotations.NotNull;

import resto.db.QueryBuilder;
import resto.db.upgrade.OldUpgradeScript;

public class LostUserEventAttrinutesClean extends OldUpgradeScript {

    @Override
    public void beforeLoadEntites() throws Exception {
        // Any Throwable from the delete is caught and logged instead of propagating, so a failure
        // here does not stop the upgrade.
        try {
            executeUpdate(new QueryBuilder("delete from usereventattribute where " +
                    "(select count(*) from userevent where id = usereventattribute.event_id) = 0"));
        } catch (Throwable t) {
            log().error.format(t, "Unable to complete upgrade script LostUserEventAttrinutesClean, skipped...");
        }
    }

    @NotNull
    @Override
    public String getId() {
        return "LostUserEventAttributesClean";
    }
}
