/*
 * Runs a single parameterized UPDATE before entities are loaded, marking write-off documents as
 * editable.
 */
package resto.db.upgrade.script.v1_2;

import org.jetbrains.annotations.NotNull;

import resto.db.DBUtil;
import resto.db.hibernate.HibernateSession;
import resto.db.upgrade.OldUpgradeScript;

/**
 * Проставляет флаг editable актам списания, операционный день которых
 * не в статусах OPENED и END_SESSIONS_VERIFIED или не задан.
 */
public class WriteoffDocumentEditableFlagUpgrade extends OldUpgradeScript {
    /**
     * A document is marked when its operational day row exists with a status outside the two bound
     * values, or when it has no operational day id. A document that points at a missing day row is
     * left unchanged.
     */
    private static final String UPDATE_WRITEOFF_DOCUMENTS_QUERY
            = "update WriteoffDocument \n"
            + " set editable = 1\n"
            + " where exists\n"
            + "  (select 1 from OperationalDay od\n"
            + "   where od.status not in (?,?)--Status is not OPENED and not END_SESSIONS_VERIFIED\n"
            + "   and od.id = WriteoffDocument.operationalDayId\n"
            + "  ) or\n"
            + "  WriteoffDocument.operationalDayId is null";

    @Override
    public void beforeLoadEntites() throws Exception {
        DBUtil.prepareAndExecute(HibernateSession.getJDBCConnection(),
                UPDATE_WRITEOFF_DOCUMENTS_QUERY,
                new Object[]{2, 3});
    }

    @NotNull
    @Override
    public String getId() {
        return "WriteoffDocumentEditableFlagUpgrade";
    }
}
