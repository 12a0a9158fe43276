package resto.db;

import java.sql.Connection;
import java.util.Date;

import org.jetbrains.annotations.NotNull;

public interface AsyncEntityManagerUtil {
    void callNowWithSessionAndContext(Runnable runner);

    /**
     * periodLength is the value produced by definePeriodLength; that method may return null, so
     * check it before unboxing.
     */
    Date calcPeriodStartDate(int periodLength);

    Integer definePeriodLength();

    void checkLastDbShrinkDate(
            @NotNull final Connection connection,
            @NotNull final Date periodStartDate
    );
}
