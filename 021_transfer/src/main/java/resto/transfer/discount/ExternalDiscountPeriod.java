/*
 * Maps a named discount period between the exchange format and DiscountPeriod; a period is a list
 * of time-of-day intervals sharing one set of week days. toInternal resolves or creates the entity
 * through the strategy's cache, which is keyed by the external id. It then appends one schedule
 * item per interval and reports the entity to the strategy as initialized. toExternal does the
 * reverse, using the export context's external key.
 */
package resto.transfer.discount;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.joda.time.Interval;
import org.joda.time.LocalTime;

import resto.db.DataClass;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.front.order.discount.DiscountPeriod;
import resto.transfer.ExportContext;
import resto.transfer.ImportResolvingStrategy;
import resto.utils.DateInterval;
import resto.utils.time.PeriodScheduleItem;
import resto.utils.time.WeekDays;

@DataClass
public class ExternalDiscountPeriod {

    private String periodId;
    private String periodName;
    private List<DateInterval> timePeriods;

    // null - считаем все дни недели
    @DefaultNull
    private Set<Integer> daysOfWeek;

    public ExternalDiscountPeriod() {
        timePeriods = new ArrayList<>();
    }

    @NotNull
    public static DiscountPeriod getOrCreateDiscountPeriod(@NotNull String id,
                                                           @NotNull ImportResolvingStrategy resolvingStrategy) {
        // The cache is keyed by the external id, but a newly created entity gets a fresh Guid
        // rather than that id.
        return resolvingStrategy.getOrCreateCachedEntity(DiscountPeriod.class, id, ()-> {
            final DiscountPeriod dp = new DiscountPeriod();
            dp.setId(Guid.next());
            return dp;
        });
    }

    public static DiscountPeriod toInternal(ExternalDiscountPeriod extPeriod, ImportResolvingStrategy resolvingStrategy) {
        DiscountPeriod period = getOrCreateDiscountPeriod(extPeriod.periodId, resolvingStrategy);
        period.setNameLocal(extPeriod.periodName);

        Set<WeekDays> weekDays;
        if (extPeriod.daysOfWeek == null) {
            weekDays = EnumSet.allOf(WeekDays.class);
        } else {
            weekDays = EnumSet.noneOf(WeekDays.class);
            // Each index is an ordinal into WeekDays.values(), so {0, 2} selects the first and
            // third constants. An index outside the enum's range throws
            // ArrayIndexOutOfBoundsException.
            for (Integer dayIndex : extPeriod.daysOfWeek) {
                weekDays.add(WeekDays.values()[dayIndex]);
            }
        }

        // Only the time of day of each interval's bounds is kept, and every item shares the same
        // weekDays set. Items are appended to whatever list the entity already holds.
        for (DateInterval dateInterval : extPeriod.timePeriods) {
            period.getPeriods().add(new PeriodScheduleItem(
                    new LocalTime(dateInterval.getDateFrom()),
                    new LocalTime(dateInterval.getDateTo()),
                    weekDays
            ));
        }

        // Clears any deleted mark, so a period resolved from the cache is active again.
        period.setDeleted(false);
        resolvingStrategy.onInitialized(period);

        return period;
    }

    @NotNull
    public static ExternalDiscountPeriod toExternal(DiscountPeriod period, ExportContext mapping) {
        ExternalDiscountPeriod extPeriod = new ExternalDiscountPeriod();
        extPeriod.periodId = mapping.getExternalKey(period);
        extPeriod.periodName = period.getName();
        extPeriod.timePeriods = new ArrayList<>(period.getPeriods().size());
        // The days of all schedule items are merged into one set. An item on day 0 and another on
        // day 1 export as {0, 1}, and toInternal then applies that set to both intervals. A period
        // with no items exports an empty set, not null.
        extPeriod.daysOfWeek = new HashSet<>();
        for (PeriodScheduleItem item : period.getPeriods()) {
            // Both times are anchored to today's date to form the interval.
            DateInterval dateInterval = new DateInterval(new Interval(item.getBegin().toDateTimeToday(), item.getEnd().toDateTimeToday()));
            extPeriod.timePeriods.add(new DateInterval(dateInterval));
            for (WeekDays day : item.getDaysOfWeek()) {
                extPeriod.daysOfWeek.add(day.ordinal());
            }
        }
        return extPeriod;
    }
}
