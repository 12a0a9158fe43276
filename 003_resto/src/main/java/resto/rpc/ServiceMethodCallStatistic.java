/*
 * Keeps running nanosecond totals of where one service method call spent its time: executor work
 * and waiting, SQL, Hibernate sessions, flush waiting, deserialization and response writing.
 * Static log* methods ask ServiceMethodCaller for the statistic of the current call and add the
 * time to it. When there is none, the time is not recorded, and at most a trace message is
 * written. The instance add* methods only sum the values. fillMap, formatCsv and toString turn the
 * totals into milliseconds. All three use the same fixed metric order as getMetricsNames, which is
 * not the order the fields are declared in.
 */
package resto.rpc;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import resto.core.RestoExecutor;
import resto.core.RestoExecutorTask;
import resto.core.RestoServiceLocator;
import resto.utils.DateUtils;
import resto.utils.log4j.RestoLogger;

public class ServiceMethodCallStatistic {
	private static final RestoLogger LOG = RestoLogger.getLogger();

    //Время выполнения задач в resto-executor'е
	private long restoExecutorTime = 0;
    /**
     * Each short code is the name of a metric. fillMap appends it to the key prefix, toString
     * prints it next to the value, and getMetricsNames lists it.
     */
    private static final String TIME_RESTO_EXECUTOR = "Tre";

    //Время на выполнение заданий в sql-базу данных
    private long sqlTime = 0;
    private static final String TIME_SQL = "Tsql";

    //Время на выполнение заданий с помощью hibernate
    private long hibernateTime = 0;
    private static final String TIME_HIBERNATE = "Ths";

    //Время на ожидание исполнения в resto-executor'е
    private long waitRestoExecutorTime = 0;
    private static final String TIME_WAIT_RESTO_EXECUTOR = "Twre";

    /**
     * Total time spent waiting for a flush, added through logWaitFlushTime and reported under Twf.
     */
    private long waitFlush = 0;
    private static final String TIME_WAIT_FLUSH = "Twf";

    //Время на запись ответа
    private long writeTime = 0;
    private static final String TIME_WRITE = "Twrite";

    //Время на десериализацию данных из запроса
    private long deserializationTime = 0;
    private static final String TIME_DESERIALIZATION = "Tds";

    //Время на десериализацию данных из запроса в контексте resto-executor'а
    private long deserializationInRestoExecutorTime = 0;
    private static final String TIME_DESERIALIZATION_IN_RESTO_EXECUTOR = "Tdsre";

    /**
     * This value is only stored and read through its getter and setter. None of the output methods
     * includes it, and no add* method changes it.
     */
    private long hibernateSessionStartNanos = 0;

    /**
     * Учёт времени выполненного задания resto-executor'а для текущего вызова метода сервиса.
     */
    public static void logExecutedRestoExecutorTask(RestoExecutorTask<?> executedTask) {
        // The call info is fetched only to appear in the trace message. Whether a statistic is
        // present is what decides which branch runs.
        ServiceMethodCallInfo currentMethodCall = ServiceMethodCaller.getCurrentCallInfo();
        ServiceMethodCallStatistic statistic = ServiceMethodCaller.getCurrentCallInfoStatistics();
        // Without a current statistic the task's execute and wait times are lost, and only a trace
        // line records that the task ran.
        if (statistic == null) {
            if(LOG.isTraceEnabled()) {
                LOG.trace(String.format("RestoExecutorTask executed outside service context: %s", executedTask));
            }
        } else {
            // A single executor task feeds two separate totals. Its run time goes to Tre and its
            // queue wait goes to Twre.
            statistic.addRestoExecutorTime(executedTask.getExecuteTime());
            statistic.addWaitRestoExecutorTime(executedTask.getWaitTime());
	        // The isTraceEnabled guard skips the String.format work when tracing is off.
	        if(LOG.isTraceEnabled()) {
		        LOG.trace(String.format("RestoExecutorTask executed inside service context %s: %s", currentMethodCall, executedTask));
	        }
        }
    }

    public static void logExecutedSql(long nanoseconds){
        ServiceMethodCallInfo currentMethodCall = ServiceMethodCaller.getCurrentCallInfo();
        ServiceMethodCallStatistic statistic = ServiceMethodCaller.getCurrentCallInfoStatistics();
        // Each SQL execution inside a call adds to the running total. For example, two statements
        // of 2000000 and 3000000 ns leave sqlTime at 5000000 ns.
        if (statistic != null) {
            statistic.addSqlTime(nanoseconds);
            if(LOG.isTraceEnabled()) {
                LOG.trace(String.format("Sql executed for %.2fms inside service context %s", DateUtils.convertNanosToMillis(nanoseconds), currentMethodCall));
            }
        } else {
            if(LOG.isTraceEnabled()) {
                LOG.trace(String.format("Sql executed for %.2fms outside service context", DateUtils.convertNanosToMillis(nanoseconds)));
            }
        }
    }

    /**
     * Добавление времени работы хибернейтовской сессии.
     * @param nanoseconds время работы сессии
     */
    public static void logHibernateSession(long nanoseconds){
        ServiceMethodCallInfo currentMethodCall = ServiceMethodCaller.getCurrentCallInfo();
        ServiceMethodCallStatistic statistic = ServiceMethodCaller.getCurrentCallInfoStatistics();
        // Same pattern as logExecutedSql, except that the session time goes into hibernateTime.
        if (statistic != null) {
            statistic.addHibernateTime(nanoseconds);
            if(LOG.isTraceEnabled()) {
                LOG.trace(String.format("Hibernate session run for %.2fms in service context %s", DateUtils.convertNanosToMillis(nanoseconds), currentMethodCall));
            }
        } else {
            if(LOG.isTraceEnabled()) {
                LOG.trace(String.format("Hibernate session run for %.2fms outside service context", DateUtils.convertNanosToMillis(nanoseconds)));
            }
        }
    }

    /**
     * This method and logWriteTime differ from the others in one way. When there is no current
     * statistic they drop the value silently and write no trace line.
     */
    public static void logWaitFlushTime(long waitFlushNanos) {
        ServiceMethodCallStatistic statistic = ServiceMethodCaller.getCurrentCallInfoStatistics();
        if (statistic != null) {
            statistic.addWaitFlushTime(waitFlushNanos);
        }
    }

    public static void logWriteTime(long writeNanos) {
        ServiceMethodCallStatistic statistic = ServiceMethodCaller.getCurrentCallInfoStatistics();
        if (statistic != null) {
            statistic.addWriteTime(writeNanos);
        }
    }

    /**
     * Every deserialization inside a call counts toward Tds. Tdsre also gets the time when the
     * executor reports it is inside its context.
     */
    public static void logDeserializationTime(long deserializationNanos) {
        ServiceMethodCallStatistic statistic = ServiceMethodCaller.getCurrentCallInfoStatistics();
        if (statistic != null) {
            statistic.addDeserializationTime(deserializationNanos);
            // Tdsre is therefore always part of Tds. For example, 4000000 ns inside the executor
            // and then 1000000 ns outside give Tds 5000000 and Tdsre 4000000.
            if (RestoServiceLocator.get(RestoExecutor.class).isInsideContext()) {
                statistic.addDeserializationInRestoExecutorTime(deserializationNanos);
            }
        }
    }

    /**
     * The add* methods accumulate with +=, so repeated calls sum instead of replacing the earlier
     * value.
     */
    public void addRestoExecutorTime(long value) {
        restoExecutorTime += value;
    }

    public void addSqlTime(long sqlTime) {
        this.sqlTime += sqlTime;
    }

    public void addHibernateTime(long hibernateTime) {
        this.hibernateTime += hibernateTime;
    }

    public void addWaitRestoExecutorTime(long value) {
        waitRestoExecutorTime += value;
    }

    public void addWaitFlushTime(long waitFlushNanos) {
        this.waitFlush += waitFlushNanos;
    }

    public void addWriteTime(long writeNanos) {
        this.writeTime += writeNanos;
    }

    public void addDeserializationTime(long deserializationNanos) {
        this.deserializationTime += deserializationNanos;
    }

    public void addDeserializationInRestoExecutorTime(long deserializationNanos) {
        this.deserializationInRestoExecutorTime += deserializationNanos;
    }

    /**
     * Getters exist only for five of the totals. The write and deserialization totals can be read
     * only through fillMap, formatCsv or toString.
     */
    public long getRestoExecutorTime() {
        return restoExecutorTime;
    }

    public long getSqlTime() {
        return sqlTime;
    }

    public long getHibernateTime() {
        return hibernateTime;
    }

    public long getWaitRestoExecutorTime() {
        return waitRestoExecutorTime;
    }

    public long getWaitFlush() {
        return waitFlush;
    }

    public long getHibernateSessionStartNanos() {
        return hibernateSessionStartNanos;
    }

    public void setHibernateSessionStartNanos(long hibernateSessionStartNanos) {
        this.hibernateSessionStartNanos = hibernateSessionStartNanos;
    }

    /**
     * Получение имен каждой метрики для записи информации о времени в access лог.
     * @return имена полей метрик
     */
    public static @NotNull List<String> getMetricsNames() {
        // This order must match fillMap, the formatCsv columns and toString. A new metric has to
        // be inserted at the same position in all four places. Arrays.asList builds a new
        // fixed-size list on each call.
        return Arrays.asList(TIME_WAIT_RESTO_EXECUTOR,
                TIME_WAIT_FLUSH,
                TIME_RESTO_EXECUTOR,
                TIME_HIBERNATE,
                TIME_SQL,
                TIME_DESERIALIZATION,
                TIME_DESERIALIZATION_IN_RESTO_EXECUTOR,
                TIME_WRITE);
    }

    /**
     * Заполнение карты для записи в access лог информации о времени работы метода сервиса.
     * @param map карта для заполнения
     * @param keyPrefix префикс для ключей
     * @return заполненная карта
     */
    public Map<String, String> fillMap(@NotNull Map<String, String> map, @NotNull String keyPrefix) {
        // Keys are the prefix followed by the code, so the prefix "x." gives "x.Twre". Map.put
        // overwrites entries that already have the same key. The map passed in is the one that is
        // filled and returned.
        map.put(keyPrefix + TIME_WAIT_RESTO_EXECUTOR, DateUtils.formatNanosAsMillisNeutral(waitRestoExecutorTime));
        map.put(keyPrefix + TIME_WAIT_FLUSH, DateUtils.formatNanosAsMillisNeutral(waitFlush));
        map.put(keyPrefix + TIME_RESTO_EXECUTOR, DateUtils.formatNanosAsMillisNeutral(restoExecutorTime));
        map.put(keyPrefix + TIME_HIBERNATE, DateUtils.formatNanosAsMillisNeutral(hibernateTime));
        map.put(keyPrefix + TIME_SQL, DateUtils.formatNanosAsMillisNeutral(sqlTime));
        map.put(keyPrefix + TIME_DESERIALIZATION, DateUtils.formatNanosAsMillisNeutral(deserializationTime));
        map.put(keyPrefix + TIME_DESERIALIZATION_IN_RESTO_EXECUTOR, DateUtils.formatNanosAsMillisNeutral(deserializationInRestoExecutorTime));
        map.put(keyPrefix + TIME_WRITE, DateUtils.formatNanosAsMillisNeutral(writeTime));
        return map;
    }

    /**
     * Формирование строки с колонками, относящимися к данному классу, для записи в csv лог.
     * @return строка с колонками, относящимися к данному классу.
     */
    public @NotNull String formatCsv() {
        // The eight values are separated by semicolons, with no trailing separator, in the
        // getMetricsNames order. Locale.getDefault sets the decimal separator, so the same totals
        // can print differently on JVMs with different default locales.
        return String.format(Locale.getDefault(), "%.2f;%.2f;%.2f;%.2f;%.2f;%.2f;%.2f;%.2f",
                DateUtils.convertNanosToMillis(waitRestoExecutorTime),
                DateUtils.convertNanosToMillis(waitFlush),
                DateUtils.convertNanosToMillis(restoExecutorTime),
                DateUtils.convertNanosToMillis(hibernateTime),
                DateUtils.convertNanosToMillis(sqlTime),
                DateUtils.convertNanosToMillis(deserializationTime),
                DateUtils.convertNanosToMillis(deserializationInRestoExecutorTime),
                DateUtils.convertNanosToMillis(writeTime));
    }

    @Override
    public String toString() {
        // Gives "code = value ms" pairs in the same order as getMetricsNames. String.format
        // without an explicit locale also uses the default formatting locale for the decimal
        // separator.
        return String.format("%s = %.2fms, %s = %.2fms, %s = %.2fms, %s = %.2fms, %s = %.2fms, %s = %.2fms, %s = %.2fms, %s = %.2fms",
                TIME_WAIT_RESTO_EXECUTOR, DateUtils.convertNanosToMillis(waitRestoExecutorTime),
                TIME_WAIT_FLUSH, DateUtils.convertNanosToMillis(waitFlush),
                TIME_RESTO_EXECUTOR, DateUtils.convertNanosToMillis(restoExecutorTime),
                TIME_HIBERNATE, DateUtils.convertNanosToMillis(hibernateTime),
                TIME_SQL, DateUtils.convertNanosToMillis(sqlTime),
                TIME_DESERIALIZATION, DateUtils.convertNanosToMillis(deserializationTime),
                TIME_DESERIALIZATION_IN_RESTO_EXECUTOR, DateUtils.convertNanosToMillis(deserializationInRestoExecutorTime),
                TIME_WRITE, DateUtils.convertNanosToMillis(writeTime));
    }

}
