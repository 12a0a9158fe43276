package resto.utils.io;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.apache.commons.io.IOUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.utils.log4j.RestoLogger;

/**
 * Утилита общего назначения.
 *
 */
public class SystemUtil {

    private static final RestoLogger LOG = RestoLogger.getLogger();
    private static final Charset TERMINAL_CHARSET = Charset.forName("CP866");

    @NotNull
    public static String execStrict(String... args) {
        // Fails on a nonzero exit code or on any stderr output.
        return exec(false, args);
    }

    @NotNull
    public static String execIgnoreStrErr(String... args) {
        // Fails only on a nonzero exit code; stderr output is logged as a warning.
        return exec(true, args);
    }

    @NotNull
    private static String exec(boolean ignoreStderr, String... args) {
        String output;

        try {
            if (LOG.isDebugEnabled()) {
                LOG.debug(String.format("exec args: %s", String.join(" ", args)));
            }
            Process p = Runtime.getRuntime().exec(args);
            // stdin is closed at once so a child waiting on input sees end of stream instead of
            // hanging.
            p.getOutputStream().close();

            // stderr is read on a separate thread while stdout is read here, so neither pipe can
            // fill up and block the child.
            FutureTask<String> errorTask = new FutureTask<>(() -> IOUtils.toString(p.getErrorStream(), TERMINAL_CHARSET.name()));
            Thread errorReader = new Thread(errorTask);
            errorReader.setDaemon(true);
            errorReader.start();
            output = IOUtils.toString(p.getInputStream(), TERMINAL_CHARSET.name());
            String error = errorTask.get();
            int exit = p.waitFor();
            // && binds tighter than ||, so this reads: exit != 0 || (!ignoreStderr && error is
            // non-empty).
            if (exit != 0 || !ignoreStderr && !error.isEmpty()) {
                throw RestoException.format("Command execution failed (exit code %d): %s%nOutput:%n%s", exit, error, output);
            } else if (ignoreStderr && !error.isEmpty()) {
                LOG.warn(String.format("Command execution completed with warning (exit code %d): %s%nOutput: %s", exit, error, output));
            }
        } catch (InterruptedException | IOException | ExecutionException e) {
            throw new RuntimeException(e);
        }
        return output;
    }

    /**
     * Пытается выполнить код для Windows или для Linux, определив ОС по системному свойству os.name.
     * Если ОС определить не удалось, последовательно пробует все переданные реализации.
     *
     * @param windowsSpecificCode код, который следует исполнить для Windows
     * @param linuxSpecificCode код, который следует исполнить для Linux
     * @param <T> возвращаемое значение указанных методов
     * @return возвращаемое значение (или null, если соответствующий код не указан).
     * @throws RestoException если исполняемый код завершился с ошибкой
     */
    @Nullable
    public static <T> T callOsSpecific(@Nullable Callable<T> windowsSpecificCode, @Nullable Callable<T> linuxSpecificCode) throws RestoException {
        String os = System.getProperty("os.name");
        // os.name is assumed non-null; a missing property would throw NullPointerException here.
        if (os.startsWith("Windows")) {
            try {
                if (windowsSpecificCode == null) {
                    // A known OS with no code supplied returns null without trying the other
                    // implementation.
                    return null;
                }
                return windowsSpecificCode.call();
            } catch (Exception e) {
                throw RestoException.rethrow(e);
            }
        } else if (os.startsWith("Linux")) {
            try {
                if (linuxSpecificCode == null) {
                    return null;
                }
                return linuxSpecificCode.call();
            } catch (Exception e) {
                throw RestoException.rethrow(e);
            }
        }

        //
        // OS не определена, бежим по всем возможным реализациям последовательно, пока не сработает хоть одна
        //
        if (LOG.isDebugEnabled()) {
            LOG.debug(String.format("Cannot determine OS family (os.name = '%s'). Trying all possible implementations", os));
        }
        //noinspection Convert2Diamond
        List<Exception> suppressed = new ArrayList<Exception>();
        // On an unknown OS the first implementation to return wins, even if it returns null; the
        // Linux code runs only if the Windows code is absent or throws.
        if (windowsSpecificCode != null) {
            try {
                return windowsSpecificCode.call();
            } catch (Exception e) {
                suppressed.add(e);
                if (LOG.isDebugEnabled()) {
                    LOG.debug("While executing windows-specific code: " + e);
                }
            }
        }
        if (linuxSpecificCode != null) {
            try {
                return linuxSpecificCode.call();
            } catch (Exception e) {
                suppressed.add(e);
                if (LOG.isDebugEnabled()) {
                    LOG.debug("While executing linux-specific code: " + e);
                }
            }
        }
        // This is also reached when both arguments are null, giving an exception with no
        // suppressed causes.
        RestoException e = RestoException.format("Failed to execute platform-specific code");
        //noinspection SimplifyStreamApiCallChains
        suppressed.stream().forEach(e::addSuppressed);
        throw e;
    }

}
