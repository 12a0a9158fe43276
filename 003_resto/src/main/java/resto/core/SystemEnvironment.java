/*
 * Extends the base environment with an instance Guid, start time as nanos and as a Date, the
 * server time zone, and files resolved or created under the Resto home.
 */
package resto.core;

import java.io.File;
import java.util.Date;
import java.util.TimeZone;

import org.jetbrains.annotations.NotNull;

import resto.RestoException;
import resto.db.Guid;

public interface SystemEnvironment extends BaseSystemEnvironment {

    Guid getInstanceId();

    long getStartTimeNanos();

    @NotNull
    Date getStartTimeMillis();

    TimeZone getServerTimeZone();

    File getRestoHomeFile(String relativePath);

    File makeRestoHomeDir(String relativePath) throws RestoException;

}
