/*
 * Runs a command on the shared executor with the caller's terminal session and validation context,
 * and hands any failure back to the caller. It also works out where the database period starts and
 * how long it is, and rejects a period start that does not lie after the last database shrink. The
 * period length comes from the server properties first, then from the first restaurant settings
 * not marked deleted, then from a 60-day default. calcPeriodStartDate calls definePeriodLength and
 * writes that length into restaurant settings that have none before it computes the date.
 */
package resto.db;

import com.google.common.collect.Ordering;

import java.sql.Connection;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;

import resto.RestoException;
import resto.caller.TerminalSession;
import resto.caller.TerminalSessionImpl;
import resto.core.RestoCoreProperties;
import resto.core.RestoExecutor;
import resto.core.RestoServiceLocator;
import resto.db.hibernate.TypedCriteria;
import resto.front.CafeSetup;
import resto.rpc.ServiceMethodCaller;
import resto.utils.DateUtils;
import resto.utils.collect.CollectionsUtil;
import resto.validate.ValidationContext;

public class AsyncEntityManagerUtilImpl implements AsyncEntityManagerUtil
{
    /**
     * Used by definePeriodLength when neither the server properties nor the restaurant settings
     * give a length.
     */
    private static final int DEFAULT_PERIOD_LENGTH_DAYS = 60;

    public void callNowWithSessionAndContext(Runnable cmd)
    {
        // копируем текущие сессию и контекст валидации
        final TerminalSession terminalSession = TerminalSessionImpl.tryGet();
        final ValidationContext validationContext = ServiceMethodCaller.getValidationContext();

        // The task runs inside the executor, so its exception is stored here and rethrown once
        // execNow returns. Only Exception is caught, so an Error is not stored here.
        final AtomicReference<Throwable> throwable = new AtomicReference<Throwable>();

        // запускаем выполнение задания с выставленными сессией и контекстом и ожидаем всё это дело
        RestoExecutor restoExecutor = RestoServiceLocator.get(RestoExecutor.class);

        restoExecutor.execNow(
            () -> {
                // The copied session is installed for the task, and the finally block restores
                // whatever session the executor thread had before.
                final TerminalSession oldSession = TerminalSessionImpl.setSession(terminalSession);
                try {
                    ServiceMethodCaller.invokeWith(validationContext, cmd);
                } catch (Exception e) {
                    throwable.set(e);
                } finally {
                    TerminalSessionImpl.setSession(oldSession);
                }
            },
            true
        );

        // A null value means the command finished without an exception.
        Throwable thr = throwable.get();
        if (thr != null) {
            throw RestoException.rethrow(thr);
        }
    }

    /**
     * A restaurant setup with no period length receives the one definePeriodLength resolved,
     * either from the properties or the 60-day default. The computed date also depends on the
     * configured period start date and on periodShiftDays.
     */
    public Date calcPeriodStartDate(int periodShiftDays) {
        RestoCoreProperties restoProperties = RestoServiceLocator.get(RestoCoreProperties.class);
        CafeSetup cafe = findCafe();
        Integer periodLengthDays = definePeriodLength();
        // важно сначала вызвать definePeriodLength(), потом уже сравнивать
        // (a new database gets the settings of the restaurant by its setup, after the load)
        if (cafe != null && cafe.getPeriodLengthDays() == null) {
            cafe.setPeriodLengthDays(periodLengthDays);
        }

        return calcPeriodStartDate(restoProperties.getDbPeriodStart(), periodLengthDays, periodShiftDays);
    }

    /**
     * With the settings date 10 days ago, a length of 60 and a shift of 3, the larger of the two
     * dates is 10 days ago, and adding 3 days gives 7 days ago, which is earlier than today. With
     * a shift of 15 the sum lands 5 days ahead, so today is used. nullsFirst treats a missing
     * settings date as the smallest value, so the date periodLengthDays back wins.
     */
    private static Date calcPeriodStartDate(@Nullable Date periodStartDate, int periodLengthDays, int periodShiftDays) {

        final LocalDate periodStartDay = Ordering.natural().min(
            // минимум из сегодняшнего числа
            new LocalDate(),
            // и числа, на periodShiftDays дней больше максимума из даты начала из настроек и даты periodLengthDays дней назад
            // ... если в настройках не было даты, берётся дата periodLengthDays дней назад
            new LocalDate(
                Ordering.natural().nullsFirst().max(
                    periodStartDate,
                    new DateTime().minusDays(periodLengthDays).toDate()))
                .plusDays(periodShiftDays));
        // The chosen day is turned into midnight in the JVM's default time zone.
        return periodStartDay.toDateTimeAtStartOfDay().toDate();
    }

    @Override
    public Integer definePeriodLength() {
        RestoCoreProperties restoProperties = RestoServiceLocator.get(RestoCoreProperties.class);
        CafeSetup cafe = findCafe();

        // A length in the properties overrides the restaurant's own setting.
        final Integer length = CollectionsUtil.firstNotNull(
            restoProperties.getDbPeriodLengthDays(),
            cafe == null ? null : cafe.getPeriodLengthDays());
        return length == null ? DEFAULT_PERIOD_LENGTH_DAYS : length;
    }

    /**
     * Throws when periodStartDate is on or before the recorded last shrink date. A null shrink
     * date means no shrink is recorded, and then any start date passes.
     */
    public void checkLastDbShrinkDate(@NotNull Connection connection, @NotNull Date periodStartDate) {
        DbShrinkInfo dbShrinkInfo = TypedCriteria.forClass(DbShrinkInfo.class).uniqueResult();
        Date lastDbShrinkDate = dbShrinkInfo.getLastDbShrinkDate();
        if (lastDbShrinkDate != null && DateUtils.isBeforeOrEqual(periodStartDate, lastDbShrinkDate)) {
            throw RestoException.format("The period start date %s is before or equal to the date of the last database shrink: %s",
                periodStartDate, lastDbShrinkDate);
        }
    }

    /** The settings of the restaurant; null in a new database, which has none yet. */
    @Nullable
    private static CafeSetup findCafe() {
        // Returns the first setup not marked deleted in the order getAll yields them. A database
        // with only deleted setups also gives null.
        for (CafeSetup cafe : RestoServiceLocator.get(EntityManager.class).getAll(CafeSetup.class)) {
            if (!cafe.isDeleted()) {
                return cafe;
            }
        }
        return null;
    }
}
