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

    /**
     * Fails with RestoException when the directory cannot be made.
     */
    File makeRestoHomeDir(String dirName) throws RestoException;
}
