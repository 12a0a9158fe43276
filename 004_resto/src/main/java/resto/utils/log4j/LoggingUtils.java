package resto.utils.log4j;

import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.PushbackInputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Appender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

import resto.utils.Pair;

/**
 * Утилиты для логирования
 */
public class LoggingUtils {

    private static final String FQCN = LoggingUtils.class.getName();
    // экземпляр создаётся один раз и используется для получения стека классов вызова
    private static final ClassContextSecurityManager SECURITY_MANAGER;

    static {
        try {
            // Failure here throws from static initialization, so the class cannot load.
            SECURITY_MANAGER = new ClassContextSecurityManager();
        } catch (SecurityException e) {
            throw new RuntimeException(
                    "Cannot instantiate custom security manager for RestoLogger.getLogger()",
                    e);
        }
    }

    // максимальный размер записи в логе
    public static final int MAX_LOG_RECORD_SIZE = 10 * 1024;

    private LoggingUtils() {
        // DO NOT INITIALIZE
    }

    /**
     * Перобразует входной поток в соответствии с ограничениями, установленными
     * в РЕСТО на длину лога
     *
     * @param logger   логгер для записи сообщения
     * @param level    уровень локгирования
     * @param template строка шаблона формата сообщения (например наподобие "{0}")
     * @param is       входной поток, который необходмо прочитать в лог
     * @return поток в котором содержимое входного потока сохранено для дальнешей обработки
     * @throws java.io.IOException в случае ошибки чтения или записи
     */
    public static InputStream limitedLog(RestoLogger logger,
                                         Level level, String template, InputStream is) throws IOException {
        // When the level is disabled nothing is read, so the original stream is returned untouched
        // and no buffer is allocated.
        if (!logger.isEnabledFor(level)) {
            return is;
        }

        // The pushback buffer must be at least as large as the number of bytes read ahead,
        // otherwise unread would overflow it; both use MAX_LOG_RECORD_SIZE, so up to 10240 bytes
        // can be returned to the stream.
        PushbackInputStream pushbackStream = new PushbackInputStream(is, MAX_LOG_RECORD_SIZE);
        String content = limitedInputStreamRead(pushbackStream, MAX_LOG_RECORD_SIZE);
        logger.log(level, MessageFormat.format(template, content));
        // The caller has to continue with the returned stream, not the original one: the logged
        // prefix was consumed from the original and now lives only in the pushback buffer.
        return pushbackStream;
    }

    /**
     * Читает заданное количество байт из PushbackInputStream и возвращает
     * строку целиком.
     *
     * @param pushbackInputStream входной поток на чтение
     * @param byteCountToRead     количество байт, которые необходимо прочитать
     * @return сторком прочитанных первых байт
     * @throws IOException
     */
    @NotNull
    public static String limitedInputStreamRead(PushbackInputStream pushbackInputStream,
                                                int byteCountToRead) throws IOException {
        Pair<byte[], Integer> result = limitedInputStreamReadToArray(pushbackInputStream, byteCountToRead);
        // Decoding only the first offset bytes keeps trailing zeros out. A multi-byte UTF-8
        // character cut at the limit decodes to a replacement character.
        return new String(result.getFirstStrict(), 0, result.getSecondStrict(), StandardCharsets.UTF_8);
    }

    /**
     * Читает заданное количество байт из PushbackInputStream, возвращает их обратно в поток
     * и возвращает прочитанные байты.
     *
     * @param pushbackInputStream входной поток на чтение
     * @param byteCountToRead     количество байт, которые необходимо прочитать
     * @return Пару: byte[] и размер считанных данных
     * @throws IOException
     */
    @NotNull
    public static Pair<byte[], Integer> limitedInputStreamReadToArray(
            @NotNull PushbackInputStream pushbackInputStream,
            int byteCountToRead) throws IOException {

        byte[] buffer = new byte[byteCountToRead];
        int offset = 0;

        while (offset < buffer.length) {
            int read = pushbackInputStream.read(buffer, offset, buffer.length - offset);
            // A short read is not the end of data, so the loop keeps reading until the buffer is
            // full; only -1 (or 0) stops it early, leaving offset below byteCountToRead.
            if (read <= 0)
                break;
            offset += read;
        }
        // Every byte read is pushed back in its original order, so the next reader sees the stream
        // from its first byte. If byteCountToRead exceeds the pushback capacity this throws
        // IOException.
        pushbackInputStream.unread(buffer, 0, offset);

        // The whole buffer is returned with the real count; bytes past offset are zeros and must
        // be ignored.
        return Pair.create(buffer, offset);
    }


    /**
     * Перобразует входной поток в соответствии с ограничениями, установленными
     * в РЕСТО на длину лога
     *
     * @param logger   логгер для записи сообщения
     * @param template строка шаблона формата сообщения (например наподобие "{0}")
     * @param is       входной поток, который необходмо прочитать в лог
     * @return поток в котором содержимое входного потока сохранено для дальнешей обработки
     * @throws java.io.IOException в случае ошибки чтения или записи
     */
    public static InputStream limitedDebug(RestoLogger logger, String template, InputStream is) throws IOException {
        return limitedLog(logger, Level.DEBUG, template, is);
    }

    /**
     * Получить активные аппендеры из всех корневых логгеров.
     */
    @NotNull
    public static List<Appender> getCurrentAppendersAll() {

        // для корня иерархии и всех логгеров из репозитория логгеров собираем все присутствующие на них аппендеры
        // так как существует возможность подключения аппендера к подиерархии конкретного логгера
        List<Logger> loggers = Lists.newArrayList();
        loggers.add(Logger.getRootLogger());
        // The root logger is not in getCurrentLoggers, so it is added first; appenders therefore
        // keep root-first, then repository order.
        loggers.addAll(Collections.list(Logger.getRootLogger().getLoggerRepository().getCurrentLoggers()));

        List<Appender> appenders = Lists.newArrayList();

        // аппендеры кэшируем, чтобы гарантировать отсуствие дублирования при множественной инициализации
        // один и тот же аппендер может быть подключен в разные ветки дерева иерархии логгеров
        Set<Appender> cache = Sets.newIdentityHashSet();

        for (Logger logger : loggers) {
            @SuppressWarnings("unchecked") Enumeration<Appender> en = logger.getAllAppenders();
            while (en.hasMoreElements()) {
                Appender appender = en.nextElement();
                if (cache.add(appender)) {
                    appenders.add(appender);
                }
            }
        }

        return appenders;
    }

    /**
     * Интерфейс, реализующий обработку прочитанного текстового лог-файла (из папки с логами).
     *
     * @param <TResult> тип(ы) результата(ов) обработки файла
     */
    public interface LogFileProcessor<TResult> {

        /**
         * Выполнить обработку прочитанного текстового лог-файла.
         *
         * @param reader              буффер текста лог-файла
         * @param archiveFile         исходный файл (архив, в котором лежит лог-файл, либо сам лог-файл)
         * @param uncompressedLogFile внешний файл лог-файла, либо файл рядом с архивом, если лог-файл из архива
         * @return результат обработки
         */
        @NotNull
        TResult process(@NotNull LineNumberReader reader, @NotNull File archiveFile, @NotNull File uncompressedLogFile) throws IOException;
    }

    /**
     * Метод выполняет обработчик для переданного файла.
     * <p/>
     * Если переданный файл - zip-архив, то в нём перебираются все записи, каждая из которых будет обработана.
     *
     * @param file            файл с логом или zip-архив с несколькими логами
     * @param logFileProcessor логики обработки
     * @param <TResult>       тип(ы) результата(ов) обработки файла
     * @return список результатов обработки; отдельный результат на каждый обработанный лог-файл
     * @throws IOException
     */
    public static <TResult> List<TResult> processLogFileContent(@NotNull final File file, @NotNull final LogFileProcessor<TResult> logFileProcessor) throws IOException {

        final List<TResult> processingResult = new ArrayList<>();

        if (file.getName().toLowerCase(Locale.ROOT).endsWith(".zip")) {

            // Strips the last four characters, so "app.log.zip" gives "app.log"; the check above
            // is case-insensitive, so ".ZIP" is stripped as well.
            String logFileNameFromArchive = StringUtils.substring(file.getName(), 0, -".zip".length());

            try (ZipInputStream zipStream = new ZipInputStream(new FileInputStream(file)))
            {
                // One reader wraps the zip stream for all entries; after getNextEntry the zip
                // stream serves the next entry's bytes. The processor should read to the end,
                // since characters the reader buffered past an entry's end would be lost.
                try (Reader buffer = new InputStreamReader(zipStream, StandardCharsets.UTF_8))
                {
                    try (LineNumberReader logBuffer = new LineNumberReader(buffer))
                    {

                        for (ZipEntry entry = zipStream.getNextEntry(); entry != null; entry = zipStream.getNextEntry())
                        {

                            // An entry named like the archive without ".zip" maps to that bare
                            // name; any other entry gets the archive name prefixed and '/' turned
                            // into '.', for example "a.zip" with "x/y.log" gives "a.zip.x.y.log".
                            String entryName = logFileNameFromArchive.equals(entry.getName())
                                    ? logFileNameFromArchive
                                    : file.getName() + "." + entry.getName().replace('/', '.');
                            File uncompressedFile = new File(file.getParentFile(), entryName);
                            // The results list holds one result per entry in archive order; an
                            // empty archive yields an empty list.
                            processingResult.add(logFileProcessor.process(logBuffer, file, uncompressedFile));
                        }
                    }
                }
            }

        }
        else
        {
            try (InputStream in = new FileInputStream(file))
            {
                try (Reader buffer = new InputStreamReader(in, StandardCharsets.UTF_8))
                {
                    try (LineNumberReader logBuffer = new LineNumberReader(buffer))
                    {
                        // For a plain file the archive and log file arguments are the same file.
                        processingResult.add(logFileProcessor.process(logBuffer, file, file));
                    }
                }
            }

        }

        return processingResult;

    }


    /**
     * Получить класс клиентского кода, вызвавшего метод, отсюда вызывающий этот метод.
     *
     * @return Вызывающий класс.
     */
    @NotNull
    public static Class<?> getCallingClass() {
        // getClassContext is protected in SecurityManager, so the subclass below exposes it; the
        // manager is never installed, only used to read the stack.
        Class<?>[] trace = SECURITY_MANAGER.getClassContext();
        String thisClassName = LoggingUtils.FQCN;
        // Advance until we reach the position of this class in the stack
        int i = 0;
        // Skips frames above the first frame of this class; if this class is not on the stack at
        // all, i ends at trace.length.
        while (i < trace.length && !thisClassName.equals(trace[i].getName())) {
            i++;
        }

        // Now advance past it. This is the frame we're looking for.
        if (i >= trace.length || i + 2 >= trace.length) {

            throw new IllegalStateException(
                    "Failed to find "
                            + LoggingUtils.FQCN
                            + " or its caller in the stack; "
                            + "this should not happen");
        }

        return trace[i + 2];
    }

    private static final class ClassContextSecurityManager extends SecurityManager {
        @Override
        protected Class<?>[] getClassContext() {
            return super.getClassContext();
        }
    }
}
