/*
 * A log4j file appender that writes to one live file per base name and, at most once a minute,
 * renames it to a timestamped backup, reopens it empty, and optionally zips the backup. Rotation
 * happens when the time of the last write and the current time fall in different days, or
 * different hours under hourly rotation, or different minutes when a forced rotation is armed or
 * the size limit is reached. Before each rotation check, expired backups are pruned by age while a
 * minimum count is kept. On activation, an existing file is dated by its first record or its
 * modification time, and rotated if stale. rotateAllNow drives forced rotation of many appenders
 * on one shared thread. lastLogWrite and lastRollover are guarded by the instance monitor; when
 * they are equal, nothing has been written since the last rotation.
 */
package resto.utils.log4j;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.text.ParseException;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.jcip.annotations.GuardedBy;

import org.apache.commons.lang3.time.FastDateFormat;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Layout;
import org.apache.log4j.helpers.CountingQuietWriter;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.spi.LoggingEvent;
import org.intellij.lang.annotations.RegExp;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.NamedThreadFactory;
import resto.RestoException;
import resto.core.threadpool.ActivityExecutors;
import resto.utils.DateUtils;
import resto.utils.Pair;

/**
 * Replaces the quiet writer with a CountingQuietWriter in setQWForFiles so the byte count of the
 * live file is always known for the size limit and the rate limiter.
 */
public final class DailyZipRollingFileAppender extends FileAppender {
    private static final String OLD_DATE_PATTERN = ".yyyy.MM.dd";
    private static final String DATE_PATTERN = ".yyyy-MM-dd";
    private static final String DATE_HH_MM_PATTERN = ".yyyy-MM-dd.HHmm";
	/**
	 * Epoch millis of the start of the next minute; subAppend runs the rollover check only once
	 * the clock reaches it, and resetting it to 0 forces a check on the next append.
	 */
	private long nextCheckMillis = 0;

    /**
     * Time of the latest append; null until something is written, and reset to null after a
     * rotation at startup.
     */
    @GuardedBy("this")
    @Nullable
    private Date lastLogWrite = null;
    /**
     * Value of lastLogWrite captured at the last rollover; if it still equals lastLogWrite, the
     * live file holds no unrotated writes.
     */
    @GuardedBy("this")
    @Nullable
	private Date lastRollover = null;

	/**
	 * Mutable "current time" read by isTruncatedDifferentFromNow; it is refreshed only in
	 * activateOptions, subAppend (once a minute) and tryRollover.
	 */
	private final Date now = new Date();

	private static final FastDateFormat OLD_DATE_FORMAT = FastDateFormat.getInstance(OLD_DATE_PATTERN);
	private static final FastDateFormat DATE_FORMAT = FastDateFormat.getInstance(DATE_PATTERN);
	private static final FastDateFormat DATE_HH_MM_FORMAT = FastDateFormat.getInstance(DATE_HH_MM_PATTERN);
	/**
	 * All three formats are tried on a backup's date suffix; a backup is pruned only if at least
	 * one of them parses it.
	 */
	private static final FastDateFormat[] OLD_FILES_DATE_FORMATS =
            { DATE_HH_MM_FORMAT, DATE_FORMAT, OLD_DATE_FORMAT };

	/**
	 * %1$s is the quoted path without extension and %2$s the quoted extension; the extension may
	 * come before or after the date. Group 2 is the date text, including its leading dot, and
	 * group 3 is an optional .zip. For example, app.log.2020-01-02 gives ".2020-01-02", and
	 * app.2020-01-02.1230.log.zip backtracks to ".2020-01-02.1230". The live app.log never
	 * matches, because group 2 needs at least 8 characters.
	 */
	@RegExp
	public static final String OLD_FILES_SUFFIX_PATTERN = "(%1$s(?:\\.%2$s)?([-.0-9]{8,})(?:\\.%2$s)?)(\\.zip)?";
	/**
	 * Compiled in activateOptions; deleteOldFiles needs it, so pruning must not run before
	 * activation.
	 */
	private Pattern oldFilesPattern;
	/**
	 * A maxFileAgeMsec of 0 disables age-based deletion; a minFilesCount of 0 means no minimum is
	 * kept.
	 */
	private long maxFileAgeMsec, minFilesCount;
    private final long maxFileSize;

    /**
     * Single thread shared by every instance; zip tasks run in submission order, which
     * submitZipAwaitTask relies on.
     */
    private static final ExecutorService ZIPPER =
            Executors.newSingleThreadExecutor(NamedThreadFactory.singleNiceDaemon(
                    DailyZipRollingFileAppender.class.getSimpleName()));
	/**
	 * Single thread shared by every instance, so concurrent rotateAllNow requests run one after
	 * another.
	 */
	private static final ExecutorService LOGROTATE =
            Executors.newSingleThreadExecutor(NamedThreadFactory.multiDaemon(
                    DailyZipRollingFileAppender.class.getSimpleName()));
    /**
     * Shared by all appenders; each constructor overwrites its options with its own properties.
     */
    private static final LogRateLimiter RATE_LIMITER = new LogRateLimiter();

    /**
     * subAppendRollover skips all work when tryLock fails.
     */
    private final Lock rolloverLock = new ReentrantLock();

    @NotNull
    private final File logsDir;
    @NotNull
	private final String logBaseName;
    @NotNull
	private final String logExtension;
    @NotNull
	private final String filePathWithoutExtension;
	private final boolean traceLog;
    private final boolean throttlingAllowed;
	private final boolean fileMightBeOfOldFormat;
	private final boolean writeHeaderOnlyIfFileIsEmpty;
	private final boolean bomNecessary;
	/**
	 * asyncZipMode defaults to true, so zipping runs on the ZIPPER thread rather than inside
	 * rollOver.
	 */
	private boolean compressionEnabled, asyncZipMode = true;
	private int compressionLevel;
	/**
	 * All time reads except rotateAllNow's nowDate go through this, so tests can inject a fixed
	 * clock.
	 */
	private TimeGetter timeGetter = new SystemTimeGetter();
    /**
     * While this is false, writeHeader does nothing. File opens during super.activateOptions and
     * the startup rotation therefore write no header, and activateOptions then writes one
     * explicitly.
     */
    private volatile boolean allowWriteHeader = false;

	private final AtomicBoolean hourlyRotation = new AtomicBoolean(false);
	/**
	 * Set when a forced rotation is requested while unrotated writes exist; it narrows the
	 * staleness check to minutes. rollOver clears it, and so does a check that finds nothing
	 * written.
	 */
	private final AtomicBoolean forcedRotationArmed = new AtomicBoolean(false);
	/**
	 * Last forced-rotation request date; a request repeating the previous date never re-arms.
	 */
	private final AtomicReference<Date> forcedRotationLastRequestDate = new AtomicReference<>(null);

    static {
        // Submitting a task makes each executor start its thread now rather than on the first real
        // rotation or zip.
        Runnable noop = () -> {};
        ZIPPER.submit(noop);
        LOGROTATE.submit(noop);

        ActivityExecutors.register(ZIPPER);
        ActivityExecutors.register(LOGROTATE);
    }

	/**
	 * The live file is logsDir/logBaseName.logExtension, always opened in append mode. The
	 * absolute path without extension is the prefix for backup names and the old-files pattern.
	 */
	public DailyZipRollingFileAppender(RestoLoggingProperties rlp,
                                       Layout layout,
                                       @NotNull File logsDir, @NotNull String logBaseName, @NotNull String logExtension,
                                       boolean traceLog, boolean hourlyRotation, boolean throttlingAllowed,
                                       long maxFileAgeMsec, long minFilesCount, @Nullable Charset encoding,
                                       boolean fileMightBeOfOldFormat,
                                       boolean writeHeaderOnlyIfFileIsEmpty, boolean bomNecessary) {
		super();

        RATE_LIMITER.setOptions(rlp);

        this.layout = layout;
        this.fileName = new File(logsDir, String.format("%s.%s", logBaseName, logExtension)).getPath();
        super.setAppend(true);

		this.logsDir = logsDir;
		this.logBaseName = logBaseName;
		this.logExtension = logExtension;
		this.filePathWithoutExtension = new File(logsDir, logBaseName).getAbsolutePath();
		this.traceLog = traceLog;
		this.throttlingAllowed = throttlingAllowed;
		this.maxFileAgeMsec = maxFileAgeMsec;
		this.minFilesCount = minFilesCount;
        // Megabytes to bytes in long arithmetic, so 2048 MB or more does not overflow.
        this.maxFileSize = rlp.getMaxLogFileSizeMb() * 1024L * 1024;
        this.hourlyRotation.set(hourlyRotation);

        // Stored as the charset name; null leaves FileAppender's default encoding.
        this.encoding = encoding == null ? null : encoding.name();
        this.fileMightBeOfOldFormat = fileMightBeOfOldFormat;
        this.writeHeaderOnlyIfFileIsEmpty = writeHeaderOnlyIfFileIsEmpty;
        this.bomNecessary = bomNecessary;

		compressionEnabled = rlp.isLogCompressionEnabled();
        compressionLevel = rlp.getLogCompressionLevel();
	}

	/**
	 * Opens the file, resets the clock and sets nextCheckMillis to 0 so the first append runs a
	 * rollover check. The old-files pattern is compiled before the startup rotation because its
	 * pruning uses it.
	 */
	@Override
	public synchronized void activateOptions() {
        super.activateOptions();
		if (fileName != null) {
            now.setTime(timeGetter.currentTimeInMilliseconds());
            nextCheckMillis = 0;
			File file = new File(fileName);

			oldFilesPattern = Pattern.compile(String.format(OLD_FILES_SUFFIX_PATTERN,
					Pattern.quote(filePathWithoutExtension),
					Pattern.quote(logExtension)));

            rotateFileIfExpiredOnStartup(file);

			allowWriteHeader = true;
			writeHeader();
		} else {
			LogLog.error("Either File or DatePattern options are not set for appender [" + name + "].");
		}
	}

    /**
     * Re-running activateOptions applies the new pruning policy right away, including a
     * startup-style staleness check of the live file.
     */
    public synchronized void reconfigure(long newMaxFileAgeMsec, long newMinFilesCount) {
        maxFileAgeMsec = newMaxFileAgeMsec;
        minFilesCount = newMinFilesCount;
        activateOptions();
    }

    /**
     * Passes this appender's last refreshed time, not the wall clock, so the wait to the next
     * minute is measured from that time.
     */
    @SuppressWarnings("UnusedReturnValue")
    @NotNull
    public Future<?> rotateNow(boolean waitStartOfMinute, @NotNull Date newRequestDate) {
		return rotateAllNow(waitStartOfMinute, newRequestDate, now, Collections.singleton(this));
	}
	
	/**
	 * Arms every appender, optionally sleeps to the next minute, and tries a rollover. If any
	 * appender is still armed, it sleeps the same length again and retries. It then waits for all
	 * queued zips and returns true only if no appender remains armed. Minute precision is the
	 * reason: a file written within the current minute cannot be rotated until the next minute.
	 */
	@NotNull
	public static Future<Boolean> rotateAllNow(
	        boolean waitStartOfMinute,
            @NotNull Date newRequestDate,
            @NotNull Date nowDate,
			@NotNull Collection<DailyZipRollingFileAppender> dailyAppenders) {
        // For example, nowDate 10:15:42.300 gives a start of next minute of 10:16:00.000 and
        // waitMillis of 17700.
        Date startOfNextMinute = DateUtils.toStartOfNextMinute(nowDate);
        long waitMillis = startOfNextMinute.getTime() - nowDate.getTime();
		// Runs on the shared rotation thread. The wait until the start of the next minute is taken
		// from nowDate up front so both waits have the same length; a second request waits for the first.
		return LOGROTATE.submit(() -> {
			try {
		        dailyAppenders.forEach(d -> d.armForcedRotation(newRequestDate));

				if (waitStartOfMinute) {
                    //noinspection BusyWait
                    Thread.sleep(waitMillis);
                }
                //noinspection Convert2MethodRef
                dailyAppenders.forEach(d -> d.tryRollover());

                // An appender is still armed here when its last write shares the minute of the
                // first attempt, so it gets one more minute.
                if (dailyAppenders.stream().anyMatch(DailyZipRollingFileAppender::isForcedRotationArmed)) {
                    //noinspection BusyWait
                    Thread.sleep(waitMillis);

                    //noinspection Convert2MethodRef
                    dailyAppenders.forEach(d -> d.tryRollover());
                }

                // Blocks until every zip queued by these rollovers, and any queued earlier, has
                // finished.
                submitZipAwaitTask().get();

                return dailyAppenders.stream().noneMatch(DailyZipRollingFileAppender::isForcedRotationArmed);

			} catch (InterruptedException | ExecutionException e) {
				throw RestoException.rethrow(e);
			}
		});
	}
	
	/**
	 * getAndSet makes a repeated request with the same date a no-op, even if the first request did
	 * not arm. Arming also needs writes since the last rollover, since rotating an untouched file
	 * is pointless.
	 */
	public void armForcedRotation(@NotNull Date newRequestDate) {
		Date oldRequestDate = forcedRotationLastRequestDate.getAndSet(newRequestDate);
		if (!DateUtils.areEqual(newRequestDate, oldRequestDate)) {
			synchronized (this) {
				if (!DateUtils.areEqual(lastLogWrite, lastRollover)) {
					forcedRotationArmed.set(true);
				}
			}
		}
	}

	/**
	 * The empty task runs on the single ZIPPER thread, so its future completes only after all
	 * previously queued zip tasks.
	 */
	@NotNull
	public static Future<?> submitZipAwaitTask() {
		return ZIPPER.submit(() -> {});
	}

	/**
	 * Dates the file by its first record, detecting the old format when allowed, and falls back to
	 * its modification time; with neither, the file is left alone. The file is rotated when it is
	 * in the old format or its date differs from now. The file date becomes the backup name, and
	 * the true argument to deleteOldFiles counts the live file as a backup about to be created.
	 */
	private synchronized void rotateFileIfExpiredOnStartup(File file) {
        if (file.exists()) {
            Path path = file.toPath();
            Pair<LocalDateTime, Boolean> logInfo = tryGetLogInfoByFirstRecord(file, fileMightBeOfOldFormat);
            LocalDateTime fileDate = logInfo == null ? null : logInfo.getFirst();
            Boolean isNewFormat = logInfo == null ? null : logInfo.getSecond();

            if (fileDate == null) {
                try {
                    fileDate = LoggerSetupHelper.getLogEndDateByModificationDate(path);

                } catch (RuntimeException e) {
                    RestoException re = RestoException.wrap(e)
                            .format("Failed to get log end date: %s", file.getAbsolutePath());
                    LogLog.warn(re.getMessage(), re);
                    LoggerSetupHelper.addStartupError(re);
                }
            }

            if (fileDate == null) {
                return;
            }

            // A null format flag, from skipped or failed detection, counts as new format.
            boolean isOldFormat = isNewFormat != null && !isNewFormat;
            try {
                if (isOldFormat || isTruncatedDifferentFromNow(fileDate)) {
                    deleteOldFiles(true);
                    rollOver(fileDate, isOldFormat);
                    // Rollover is necessary; need to reset lastWriteDate
                    //noinspection AssignmentToNull: @GuardedBy("this")
                    lastLogWrite = null;
                }

            } catch (RuntimeException e) {
                RestoException re = RestoException.wrap(e)
                        .format("Failed to rotate log file: %s", file.getAbsolutePath());
                LogLog.warn(re.getMessage(), re);
                LoggerSetupHelper.addStartupError(re);
            }
        }
    }

    /**
     * For example, with now at 10:15 and dateTime at 09:58 on the same day, the days match. Hourly
     * rotation makes the result true because the hours differ. Otherwise it is true only if a
     * forced rotation is armed or the size is exceeded, since the minutes also differ.
     */
    private boolean isTruncatedDifferentFromNow(@NotNull LocalDateTime dateTime) {
        LocalDateTime nowLocal = DateUtils.toLocalDateTime(now);
        return !nowLocal.truncatedTo(ChronoUnit.DAYS).equals(dateTime.truncatedTo(ChronoUnit.DAYS))
                ||  hourlyRotation.get() && !nowLocal.truncatedTo(ChronoUnit.HOURS)
                        .equals(dateTime.truncatedTo(ChronoUnit.HOURS))
                || (forcedRotationArmed.get() || isMaxFileSizeExceeded()) && !nowLocal.truncatedTo(ChronoUnit.MINUTES)
                        .equals(dateTime.truncatedTo(ChronoUnit.MINUTES));
    }

    /**
     * The count is seeded from the file length on append-open in setFile, so bytes written before
     * a restart count too. Exceeding the size only rotates at the next minute check.
     */
    private boolean isMaxFileSizeExceeded() {
        long size = ((CountingQuietWriter) qw).getCount();
		return size >= maxFileSize;
	}

	// This method is synchronized by synchronized (this) in subAppend method.
	private synchronized void rollOver(@Nullable LocalDateTime currentFileStartDateTime, boolean isOldFormat) {
        forcedRotationArmed.set(false);

        File file = new File(fileName);
		LocalDateTime scheduledFileDateTime = currentFileStartDateTime == null 
				? tryGetLogStartDateByFirstRecord(file)
				: currentFileStartDateTime;
		Date scheduledFileDate = scheduledFileDateTime == null 
		        ? null
				: DateUtils.toDate(scheduledFileDateTime);
		// When the first record cannot be read, the backup is named after the last write time.
		scheduledFileDate = scheduledFileDate == null ? lastLogWrite : scheduledFileDate;
		if (scheduledFileDate == null) {
		    return;
        }
		final String scheduledFilename = isOldFormat
                ? String.format("%s.%s%s", filePathWithoutExtension, logExtension, DATE_FORMAT.format(scheduledFileDate))
                : String.format("%s%s.%s", filePathWithoutExtension, DATE_HH_MM_FORMAT.format(scheduledFileDate),
                logExtension);

		// Close current file
		closeFile();
        
		// An existing backup of the same name, such as one from an earlier rotation in the same
		// minute, is deleted so the rename can succeed.
		File target = new File(scheduledFilename);
		if (target.exists()) {
            if (!target.delete()) {
                LogLog.warn("File " + target + " not deleted");
            }
        }

		boolean result = file.renameTo(target);
        if (result) {
            LogLog.debug(fileName + " -> " + scheduledFilename);
			// Trace logs and disabled compression leave the renamed backup uncompressed.
			if (!traceLog && compressionEnabled) {
				final Runnable zipTask = () -> {
					try {
						zipFile(target, compressionLevel);
					} catch (UncheckedIOException e) {
						return;
					}
					// The unzipped backup is kept if zipping failed; the failure is logged.
					if (!target.delete()) {
						LogLog.warn("File " + target + " not deleted");
					}
				};
				if (asyncZipMode) {
                    ZIPPER.submit(zipTask);
                } else {
                    zipTask.run();
                }
			}
		} else {
			LogLog.error("Failed rename ["+fileName+"] to ["+ scheduledFilename +"].");
		}

		try {
			// Reopening with append false gives a new CountingQuietWriter whose count starts at 0.
			setFile(fileName, false, bufferedIO, bufferSize);
		} catch(IOException e) {
			errorHandler.error("setFile("+fileName+", false) call failed: " + e);
		}
		// Marks every write so far as rotated, so subAppendRollover and armForcedRotation see
		// nothing pending.
		lastRollover = lastLogWrite;
	}

	/**
	 * Lists matching backups beside the live file and drops those whose date will not parse. It
	 * sorts them oldest first and deletes expired ones while the count stays at or above
	 * minFilesCount, minus one when the live file is about to become a backup. With minFilesCount
	 * 5 and six expired backups, it stops at four when no rotation follows and at three when one
	 * does.
	 */
	private synchronized void deleteOldFiles(boolean zipCurrentFile) {
		final File logPath = new File(fileName).getParentFile();
        Pattern oldFilesPatternFinal = oldFilesPattern;

		File[] oldFiles = logPath.listFiles(file -> oldFilesPatternFinal.matcher(file.getAbsolutePath()).matches());
        if (oldFiles == null) {
            LogLog.warn(String.format("Couldn't list old log files in: %s", logPath));
            return;
        }

		List<Pair<Long, File>> oldFilesSortedList = Arrays.stream(oldFiles)
				.map(file -> {
                    Matcher matcher = oldFilesPatternFinal.matcher(file.getAbsolutePath());
                    // find succeeds because the filter already required a full match, so group 2
                    // is available.
                    matcher.find();

                    //noinspection AssignmentToNull
                    Long fileDate = null;

					String dateTimeGroup = matcher.group(2);
					ParseException parseException = null;

					// Each failure is chained as suppressed onto the first, so the warning shows
					// why every format failed.
					for (FastDateFormat fmt : OLD_FILES_DATE_FORMATS) {
						try {
							fileDate = fmt.parse(dateTimeGroup).getTime();

						} catch (ParseException e) {
							//noinspection VariableNotUsedInsideIf
							if (parseException == null) {
                                parseException = e;
                            } else {
                                parseException.addSuppressed(e);
                            }
						}
					}

					if (fileDate == null) {
						LogLog.warn(String.format("Couldn't parse date of log file name: %s", file.getAbsolutePath()),
                                parseException);
					}

					return Pair.create(fileDate, file);
				})
				.filter(pair -> pair.getFirst() != null)
				.sorted((pair1, pair2) -> pair1.getFirst().compareTo(pair2.getFirst()))
				.collect(Collectors.toList());

        int logsCount = oldFilesSortedList.size();
		for (Pair<Long, File> pair : oldFilesSortedList) {
			long oldFileDate = pair.getFirst();
			File oldFile = pair.getSecond();
			long age = timeGetter.currentTimeInMilliseconds() - oldFileDate;

			if (maxFileAgeMsec != 0 && age > maxFileAgeMsec) {
                if (minFilesCount == 0 || logsCount >= minFilesCount - (zipCurrentFile ? 1 : 0)) {
                    if (oldFile != null) {
                        if (!oldFile.delete()) {
                            LogLog.warn(String.format("File not deleted: %s", oldFile.getAbsolutePath()));
                        }
                    }
                    // The count drops even when the delete fails, so a stuck file is not retried
                    // in this pass.
                    logsCount--;
                }
			}
		}
	}

	@Nullable
	private static LocalDateTime tryGetLogStartDateByFirstRecord(File file) {
		Pair<LocalDateTime, Boolean> logInfo = tryGetLogInfoByFirstRecord(file, false);
		return logInfo == null ? null : logInfo.getFirst();
	}

	@Nullable
	private static Pair<LocalDateTime, Boolean> tryGetLogInfoByFirstRecord(File file, boolean detectNewFormat) {
		Pair<LocalDateTime, Boolean> result = null;
		try {
            result = LoggerSetupHelper.readLogInfoByFirstRecord(file.toPath(), detectNewFormat);

        } catch (IOException | RuntimeException e) {
            RestoException re = RestoException.wrap(e)
                    .format("Failed to get log start date: %s", file.getAbsolutePath());
            LogLog.warn(re.getMessage(), re);
            LoggerSetupHelper.addStartupError(re);
        }
		return result;
	}

	/**
	 * Writes one entry named after the source file, copying it through a 1 KiB buffer. An
	 * IOException is logged and rethrown unchecked, so the zip task keeps the unzipped file.
	 */
	private static void zipFile(File file, int compressionLevel) {
		File zipFile = findNameForBackup(file, "zip");
        try (FileOutputStream fos = new FileOutputStream(zipFile.getAbsolutePath());
             ZipOutputStream zos = new ZipOutputStream(fos);
             FileInputStream fis = new FileInputStream(file);
             BufferedInputStream bis = new BufferedInputStream(fis))
        {
            ZipEntry fileEntry = new ZipEntry(file.getName());
            zos.setLevel(compressionLevel);
            zos.putNextEntry(fileEntry);
            final byte[] data = new byte[1024];
            int byteCount;
            while ((byteCount = bis.read(data, 0, 1024)) > -1) {
                zos.write(data, 0, byteCount);
            }
            zos.flush();
		} catch (IOException e) {
			LogLog.error("Can't zip file [" + file.getAbsolutePath() + "]", e);
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * Tries name.zip, then name.1.zip through name.19.zip. If all twenty exist it warns and
	 * returns name.zip, which zipFile then overwrites.
	 */
	private static File findNameForBackup(@NotNull File targetFile, @NotNull String backupExtension) {
		File targetFileBackup = new File(String.format("%s.%s", targetFile.getAbsolutePath(), backupExtension));
		if (!targetFileBackup.exists()) {
            return targetFileBackup;
        }

		for (int i = 1; i < 20; i++) {
			File targetFileBackupI = new File(String.format("%s.%d.%s", targetFile.getAbsolutePath(), i, backupExtension));
			if (!targetFileBackupI.exists()) {
				return targetFileBackupI;
			}
		}

        LogLog.warn(String.format("Failed to find name for log backup. File name: %s", targetFile.getAbsolutePath()));
		return targetFileBackup;
	}

	/**
	 * super.setFile creates the counting writer through setQWForFiles. When appending, its count
	 * is then seeded with the file's existing length so size checks cover earlier content.
	 */
	@Override
	public synchronized void setFile(String fileName, boolean append, boolean bufferedIO, int bufferSize)
            throws IOException {
		super.setFile(fileName, append, this.bufferedIO, this.bufferSize);
        File f = new File(fileName);
        if (append) {
            ((CountingQuietWriter) qw).setCount(f.length());
        }
	}

	@Override
    protected void setQWForFiles(Writer writer) {
        qw = new CountingQuietWriter(writer, errorHandler);
    }

	/**
	 * The rollover check runs before the write, so the event that triggers a rotation goes into
	 * the fresh file. lastLogWrite uses the time read at entry, not the time after writing.
	 */
	@Override
	protected synchronized void subAppend(LoggingEvent event) {
		long currentTime = timeGetter.currentTimeInMilliseconds();
		if (currentTime >= nextCheckMillis)	{
			now.setTime(currentTime);
			nextCheckMillis = getNextCheck(currentTime);
            subAppendRollover();
		}

		if (throttlingAllowed && RATE_LIMITER.isLogRateLimitsEnabled()) {
            long positionBefore = ((CountingQuietWriter) qw).getCount();
            super.subAppend(event);
            long positionAfter = ((CountingQuietWriter) qw).getCount();
            // Throttling starts only once the file exceeds the threshold, and each event then
            // acquires permits equal to its own byte size. For example, a 300-byte event written
            // at 12 MB, with a 10 MB threshold, acquires 300. Math.toIntExact throws for an event
            // over 2 GiB.
            if (positionAfter > RATE_LIMITER.getLogRateLimitFileSizeThresholdBytes()) {
                rateLimitSleepIfNeeded(Math.toIntExact(positionAfter - positionBefore));
            }

        } else {
			super.subAppend(event);
		}

        // Set last log write timestamp
        //noinspection ConstantConditions: @GuardedBy("this")
        lastLogWrite = new Date(currentTime);
    }

	private void rateLimitSleepIfNeeded(int size) {
        RATE_LIMITER.acquire(size);
	}

    /**
     * Runs the check regardless of nextCheckMillis and leaves nextCheckMillis unchanged.
     */
    public synchronized void tryRollover() {
        long currentTime = timeGetter.currentTimeInMilliseconds();
        now.setTime(currentTime);
        subAppendRollover();
    }

    /**
     * Prunes old backups on every check. It rotates only when there are unrotated writes and the
     * last write falls in a different day, hour or minute window than now. For example, in daily
     * mode a last write at 23:59:30 and a check at 00:00:05 trigger a rotation. The null date
     * makes the backup name come from the file's first record.
     */
    private synchronized void subAppendRollover() {
        if (rolloverLock.tryLock()) {
            try {
                if (lastLogWrite == null || DateUtils.areEqual(lastLogWrite, lastRollover)) {
                    forcedRotationArmed.set(false);
                }
                boolean zipCurrentFile = lastLogWrite != null
                        && !DateUtils.areEqual(lastLogWrite, lastRollover)
                        && isTruncatedDifferentFromNow(DateUtils.toLocalDateTime(lastLogWrite));
                deleteOldFiles(zipCurrentFile);

                if (zipCurrentFile) {
                    rollOver(null, false);
                }

            } finally {
                rolloverLock.unlock();
            }
		}
    }

	@Override
    protected void writeHeader() {
        // With writeHeaderOnlyIfFileIsEmpty set, appending to a non-empty file adds no header.
        if (allowWriteHeader &&
                (!writeHeaderOnlyIfFileIsEmpty || fileName != null && new File(fileName).length() == 0L)) {

            // Write BOM for UTF-8 as first character if necessary
            if (bomNecessary && StandardCharsets.UTF_8.name().equalsIgnoreCase(encoding) &&
                    fileName != null && new File(fileName).length() == 0L) {
                try {
                    //noinspection ImplicitNumericConversion
                    qw.write('\ufeff');

                } catch (IOException e) {
                    errorHandler.error("writeHeader failed while trying to write BOM: " + e);
                }
            }

            super.writeHeader();
        }
    }

	/**
	 * Rounds up to the next minute boundary, for example 10:15:42 to 10:16:00, which limits
	 * rollover checks to once a minute.
	 */
	private long getNextCheck(long currentTime) {
        Date currentDateTime = new Date(currentTime);
        Date nextDate = DateUtils.toStartOfNextMinute(currentDateTime);

		return nextDate.getTime();
	}

    @NotNull
    public static LogRateLimiter getGlobalLogRateLimiter() {
        return RATE_LIMITER;
    }

    @NotNull
    public File getLogsDir() {
        return logsDir;
    }

    @NotNull
    public String getLogBaseName() {
        return logBaseName;
    }

    @NotNull
    public String getLogExtension() {
        return logExtension;
    }

    @NotNull
    public String getFilePathWithoutExtension() {
        return filePathWithoutExtension;
    }

    public boolean isTraceLog() {
        return traceLog;
    }

    /**
     * Synchronized because lastLogWrite is guarded by the instance monitor.
     */
    @Nullable
    public synchronized Date getLastLogWrite() {
        return lastLogWrite;
    }

    @Nullable
	public synchronized Date getLastRollover() {
		return lastRollover;
	}

    /**
     * False makes rollOver zip on the calling thread and wait for it.
     */
    public synchronized void setAsyncZipMode(boolean asyncZipMode) {
        this.asyncZipMode = asyncZipMode;
    }

    /**
     * Takes effect on the next time read; now and nextCheckMillis keep values from the old clock
     * until then.
     */
    public synchronized void setTimeGetter(TimeGetter timeGetter) {
        this.timeGetter = timeGetter;
    }

    public boolean isHourlyRotation() {
        return hourlyRotation.get();
    }

    /**
     * Read at the next staleness check; no rotation is triggered immediately.
     */
    public void setHourlyRotation(boolean hourlyRotation) {
        this.hourlyRotation.set(hourlyRotation);
    }

	public boolean isForcedRotationArmed() {
		return forcedRotationArmed.get();
	}

	@Nullable
	public Date getForcedRotationLastRequestDate() {
		return forcedRotationLastRequestDate.get();
	}

    @Override
    @NotNull
    public String toString() {
        String description = String.format("%s@%s{name='%s', logBaseName='%s'}",
                getClass().getName(),
                Integer.toHexString(hashCode()),
                name,
                logBaseName);
        return description;
    }

    /**
     * Time source for the appender, replaceable through setTimeGetter.
     */
    public interface TimeGetter {
		long currentTimeInMilliseconds();
	}

	/**
	 * Default time source, backed by the system wall clock.
	 */
	public static class SystemTimeGetter implements TimeGetter {
		@Override
        public long currentTimeInMilliseconds() {
			return System.currentTimeMillis();
		}
	}
}
