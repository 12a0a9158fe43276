/*
 * Fills ItemSaleEvent.session_operationalDayId in two passes, then clears the operationaldayclosed
 * flag for events whose operational day is not closed. The second pass touches only rows the first
 * left null.
 */
package resto.db.upgrade.script.v1_2;

import org.jetbrains.annotations.NotNull;

import resto.db.DBUtil;
import resto.db.hibernate.HibernateSession;
import resto.db.upgrade.OldUpgradeScript;

public class ItemSaleEventsOperationalDaysUpgrade extends OldUpgradeScript {

    /**
     * The day is taken from a CSE-type UserActionEvent in the same session.
     */
    private static final String UPDATE_ITEM_SALE_EVENTS_OPERATONAL_DAY =
            "update ItemSaleEvent set\n" +
                    " ItemSaleEvent.session_operationalDayId = uae.session_operationalDayId\n" +
                    "from UserActionEvent uae\n" +
                    "where\n" +
                    "uae.session_id = ItemSaleEvent.session_id and\n" +
                    "uae.dtype = 'CSE' and\n" +
                    "ItemSaleEvent.session_operationalDayId is null";

    /**
     * The fallback pass picks an OperationalDay whose interval contains the event date, where a
     * null endDate means the day is still open; for example, a day from 09:00 to 23:00 matches an
     * event at 12:00 but not one at exactly 23:00.
     */
    private static final String UPDATE_ITEM_SALE_EVENTS_OPERATONAL_DAY_BY_DATES =
            "update ItemSaleEvent\n" +
                    "set\n" +
                    " session_operationalDayId = \n" +
                    " (\n" +
                    "  select top 1 id\n" +
                    "   from OperationalDay\n" +
                    "   where openDate <= ItemSaleEvent.date and (endDate is null or endDate > ItemSaleEvent.date)\n" +
                    " )\n" +
                    "where\n" +
                    "session_operationalDayId is null ";

    /**
     * The line break after the SQL "--" comment ends that comment; without it the final join
     * condition would be commented out.
     */
    private static final String UPDATE_ITEM_SALE_EVENTS_DAY_STATE_QUERY =
            "update ItemSaleEvent set operationaldayclosed = 0\n" +
                    "where exists (select 1 from operationalday d where d.status <> ?--status is not closed\n" +
                    "and itemSaleEvent.session_operationaldayid = d.id)";

    @Override
    public void beforeLoadEntites() throws Exception {
        // The session-based pass runs first, so the date-based pass fills only what is left.
        DBUtil.execute(HibernateSession.getJDBCConnection(), UPDATE_ITEM_SALE_EVENTS_OPERATONAL_DAY);
        DBUtil.execute(HibernateSession.getJDBCConnection(), UPDATE_ITEM_SALE_EVENTS_OPERATONAL_DAY_BY_DATES);
        // 4 - код статуса закрытого операционного дня
        DBUtil.prepareAndExecute(HibernateSession.getJDBCConnection(), UPDATE_ITEM_SALE_EVENTS_DAY_STATE_QUERY, 4);
    }

    @NotNull
    @Override
    public String getId() {
        return "ItemSaleEventsOperationalDaysUpgrade";
    }
}
