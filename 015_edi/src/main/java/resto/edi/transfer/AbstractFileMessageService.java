package resto.edi.transfer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.RestoException;
import resto.utils.log4j.RestoLogger;

/**
 * Обмен сообщениями через файлы в каталоге обмена: сообщения на отправку сохраняются в файлы,
 * полученные файлы загружаются и передаются обработчику. Обработанный файл переносится в
 * подкаталог {@value #PROCESSED_DIRECTORY}, файл с ошибкой - в подкаталог {@value #ERROR_DIRECTORY}
 * вместе с описанием ошибки.
 *
 * @param <S> сообщение на отправку
 * @param <R> полученное сообщение
 */
public abstract class AbstractFileMessageService<S, R> {

    private static final RestoLogger LOG = RestoLogger.getLogger();

    public static final String PROCESSED_DIRECTORY = "processed";
    public static final String ERROR_DIRECTORY = "error";

    @NotNull
    private final Function<S, String> fileNameGenerator;
    @NotNull
    private final Supplier<String> filesPath;
    @NotNull
    private final BiConsumer<S, OutputStream> marshaller;
    @NotNull
    private final BiFunction<InputStream, Class<R>, R> unmarshaller;

    /**
     * A lock per instance. Only work passed to runSynchronized is serialised: the other methods
     * take no lock themselves.
     */
    private final Object lock = new Object();

    protected AbstractFileMessageService(@NotNull Function<S, String> fileNameGenerator,
                                         @NotNull Supplier<String> filesPath,
                                         @NotNull BiConsumer<S, OutputStream> marshaller,
                                         @NotNull BiFunction<InputStream, Class<R>, R> unmarshaller) {
        this.fileNameGenerator = fileNameGenerator;
        this.filesPath = filesPath;
        this.marshaller = marshaller;
        this.unmarshaller = unmarshaller;
    }

    /** Выполняет работу с каталогом обмена, пока никто другой с ним не работает. */
    public void runSynchronized(@NotNull Runnable worker) {
        synchronized (lock) {
            worker.run();
        }
    }

    /** Каталог обмена; создаётся, если его ещё нет. */
    @NotNull
    public String getFilesPath() {
        // The path is read on every call.
        final File dir = new File(filesPath.get());
        // mkdirs runs only when the directory is missing. If the path is an existing plain file,
        // this throws.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw RestoException.format("Failed to create directory %s", dir.getAbsolutePath());
        }
        return dir.getPath();
    }

    /** Подкаталог каталога обмена; создаётся, если его ещё нет. */
    @NotNull
    public String getFilesPath(@NotNull String subDirectory) {
        final File dir = new File(getFilesPath(), subDirectory);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw RestoException.format("Failed to create directory %s", dir.getAbsolutePath());
        }
        return dir.getPath();
    }

    /**
     * Сохраняет сообщение в файл каталога обмена (или его подкаталога subDirectory). Файл пишется
     * под временным именем и переименовывается, когда он записан целиком.
     */
    @NotNull
    public Path saveMessage(@Nullable String subDirectory, @NotNull S message) throws IOException {
        // A null subDirectory means the exchange directory itself.
        final File dir = subDirectory == null ? new File(getFilesPath()) : new File(getFilesPath(), subDirectory);
        // getFilesPath creates only the exchange directory. A subdirectory is made here.
        Files.createDirectories(dir.toPath());
        final Path target = dir.toPath().resolve(fileNameGenerator.apply(message));
        // The temporary file sits in the same directory as the target, so the rename can be
        // atomic. The target name appears only once the file is complete.
        final Path temp = dir.toPath().resolve(target.getFileName() + ".tmp");
        // If the marshaller throws, the .tmp file is left behind and the target is not touched.
        try (OutputStream os = Files.newOutputStream(temp)) {
            marshaller.accept(message, os);
        }
        // A file system that cannot move atomically makes this throw an IOException. With
        // ATOMIC_MOVE, whether an existing target is replaced depends on the file system.
        Files.move(temp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        LOG.info(String.format("Message %s is saved to %s", message, target));
        return target;
    }

    /** Файлы каталога обмена, имена которых подходят под шаблон, по порядку имён. */
    @NotNull
    protected List<File> getAllFiles(@NotNull Pattern pattern) {
        // Only plain files are listed, so the processed and error subdirectories are not picked
        // up.
        final File[] files = new File(getFilesPath()).listFiles(f -> f.isFile() && pattern.matcher(f.getName()).matches());
        // listFiles gives null when the directory cannot be read. That becomes an empty list.
        final List<File> result = files == null ? new ArrayList<>() : new ArrayList<>(Arrays.asList(files));
        // Files come in name order, which listFiles does not fix.
        result.sort(Comparator.comparing(File::getName));
        return result;
    }

    /** Читает сообщение из файла; ошибка чтения - RestoException. */
    @NotNull
    protected R loadMessageFromFile(@NotNull Class<R> messageClass, @NotNull File file) {
        try (InputStream is = Files.newInputStream(file.toPath())) {
            final R message = unmarshaller.apply(is, messageClass);
            // A file that unmarshals to null counts as a read error.
            if (message == null) {
                throw RestoException.format("No message in file %s", file.getAbsolutePath());
            }
            return message;
        } catch (IOException | RuntimeException e) {
            // A RestoException, including the one for no message, is rethrown as is. Any other
            // error is wrapped with the file path.
            if (e instanceof RestoException) {
                throw (RestoException) e;
            }
            throw RestoException.wrap(e).format("Failed to read message from file %s", file.getAbsolutePath());
        }
    }

    /**
     * Передаёт сообщение обработчику; обработанный файл переносится в подкаталог
     * {@value #PROCESSED_DIRECTORY}. Исключение обработчика выходит наружу, файл остаётся на месте.
     */
    protected void processMessageFromFile(@NotNull R message, @NotNull File file, @NotNull MessageHandler<R> handler) {
        // The handler runs before the move. If it throws, the file stays in the exchange directory
        // and is listed again.
        handler.handle(message);
        moveFile(file, PROCESSED_DIRECTORY);
    }

    /** Переносит файл в подкаталог каталога обмена, заменяя файл с тем же именем. */
    public void moveFile(@NotNull File file, @NotNull String subDirectory) {
        final File dir = new File(getFilesPath(), subDirectory);
        try {
            Files.createDirectories(dir.toPath());
            // A file with the same name already in the subdirectory is overwritten.
            Files.move(file.toPath(), dir.toPath().resolve(file.getName()), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw RestoException.wrap(e).format("Failed to move file %s to %s", file.getAbsolutePath(), dir.getAbsolutePath());
        }
    }

    /**
     * Переносит файл в подкаталог {@value #ERROR_DIRECTORY} и пишет рядом с ним описание ошибки
     * (файл с тем же именем и окончанием ".error.txt").
     */
    public void saveErrorFile(@NotNull File file, @NotNull Exception error) {
        final File dir = new File(getFilesPath(), ERROR_DIRECTORY);
        try {
            Files.createDirectories(dir.toPath());
            // The file is moved before the description is written. If the move fails, no
            // description is written and the file stays where it was.
            Files.move(file.toPath(), dir.toPath().resolve(file.getName()), StandardCopyOption.REPLACE_EXISTING);
            // The description is named after the file: a.xml gets a.xml.error.txt.
            try (PrintWriter writer = new PrintWriter(Files.newBufferedWriter(dir.toPath().resolve(file.getName() + ".error.txt"), StandardCharsets.UTF_8))) {
                error.printStackTrace(writer);
            }
        } catch (IOException e) {
            // Failures are only logged, so the caller gets no exception.
            LOG.error.format(e, "Failed to save error file %s", file.getAbsolutePath());
        }
    }
}
