/*
 * Declares helpers for running work with a session and context, deriving a period start date from
 * a period length, and checking a connection's last shrink date.
 */
package resto.db;

import java.sql.Connection;
import java.util.Date;

import org.jetbrains.annotations.NotNull;

public interface AsyncEntityManagerUtil {
    void callNowWithSessionAndContext(Runnable worker);
    Date calcPeriodStartDate(int periodLength);
    Integer definePeriodLength();
    void checkLastDbShrinkDate(@NotNull Connection sqlConn, @NotNull Date endDate);
}
