/*
 * Holds one value together with a weekly schedule, kept as a sorted map from weekday to a sorted
 * set of time intervals, so iteration runs in day order and then interval order. The argument
 * constructor copies the caller's map and sets the display name from the number of days. The
 * no-argument constructor, which JPA requires for an embeddable, leaves everything empty. validate
 * checks only how many days are present, not the intervals themselves.
 */
package resto.utils.time;

import java.util.Collection;
import java.util.Map;
import java.util.Objects;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.persistence.Embeddable;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;
import resto.utils.Named;
import resto.validate.Validatable;
import resto.validate.ValidationInfo;

/**
 * Умеет хранить расписание на неделю.
 * Каждый день в нём представлен множеством интервалов.
 *
 * @param <TValue> тип значения, использующегося в расписании
 */
@SuppressWarnings({"NullableProblems", "SpecifyDataClassEntityField"})
@Embeddable
@DataClassEntityField
public class WeekScheduleInfo<TValue> implements Validatable, Named {
    // create
    @ConstructorWithoutArgs(publicInSharp = true)
    protected WeekScheduleInfo() {
        // An instance built here has zero days and an empty name, so validate on it reports size 0
        // until the fields are populated.
        days = new TreeMap<>();
        name = "";
        value = null;
    }

    public WeekScheduleInfo(@Nullable TValue value, @NotNull Map<WeekDays, Collection<LocalTimeInterval>> days) {
        this.days = new TreeMap<>();
        // Each day's intervals are copied into a new TreeSet, so they are sorted and intervals
        // that compare equal collapse to one; the caller's collections are not kept.
        // LocalTimeInterval values must be comparable, and a null day key or a null collection
        // throws.
        days.entrySet().forEach(e -> this.days.put(e.getKey(), new TreeSet<>(e.getValue())));
        // name is the number of days
        name = String.valueOf(this.days.size());
        this.value = value;
    }

    // validate

    @Override
    public void validate(@NotNull ValidationInfo info) {
        // Any size outside 1..7 adds an error; e.g. an empty map gives "WeekScheduleInfo.days size
        // 0 out of allowed range [1..7]".
        if (days.size() < 1 || days.size() > 7) {
            info.error(String.format("WeekScheduleInfo.days size %d out of allowed range [1..7]", days.size()));
        }
    }

    /**
     * Возвращает информацию для отображения.
     */
    @Override
    @NotNull
    public String getName() {
        return name;
    }

    // PUBLIC METHODS

    @Nullable
    public TValue getValue() {
        return value;
    }

    @NotNull
    public SortedMap<WeekDays, SortedSet<LocalTimeInterval>> getDays() {
        // Returns the stored map itself rather than a copy.
        return days;
    }

    // Object

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // getClass is used rather than instanceof, so a subclass instance never equals a base
        // instance.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        WeekScheduleInfo<?> that = (WeekScheduleInfo<?>) o;
        return Objects.equals(name, that.name) &&
                Objects.equals(value, that.value) &&
                Objects.equals(days, that.days);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, value, days);
    }

    @Override
    public String toString() {
        return String.format("WeekScheduleInfo{'%s', %s, %s}", name, value, days);
    }

    // FIELDS

    @NotNull
    private final String name;
    @Nullable
    private final TValue value;
    @NotNull
    private final SortedMap<WeekDays, SortedSet<LocalTimeInterval>> days;
}
