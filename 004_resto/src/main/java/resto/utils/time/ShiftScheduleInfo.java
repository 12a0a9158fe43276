/*
 * Describes a shift cycle as a list of days, each a sorted, read-only set of time intervals, plus
 * an optional associated value. The name is the day count as text. Both public constructors copy
 * their input into new sorted sets, one from interval collections and one from start/end string
 * pairs. validate requires 1 to 7 days.
 */
package resto.utils.time;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.persistence.Embeddable;

import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;
import resto.utils.Named;
import resto.validate.Validatable;
import resto.validate.ValidationInfo;

/**
 * Информация о сменном расписании: список дней цикла, для каждого дня — упорядоченный набор интервалов времени.
 * Имя расписания — количество дней в цикле.
 *
 * @noinspection WeakerAccess
 */
@Embeddable
@DataClassEntityField
public class ShiftScheduleInfo<TValue> implements Validatable, Named {

    private final @NotNull String name;
    private final @Nullable TValue value;
    /**
     * Persisted through the custom Hibernate type named here, which receives the class and field
     * names as parameters.
     */
    @Type(
            type = "resto.db.hibernate.type.XMLSerializableType",
            parameters = {
                    @Parameter(name = "className", value = "ShiftScheduleInfo"),
                    @Parameter(name = "fieldName", value = "days")
            }
    )
    private final @NotNull List<SortedSet<LocalTimeInterval>> days;

    @SuppressWarnings("ConstantConditions")
    @ConstructorWithoutArgs(publicInSharp = true)
    protected ShiftScheduleInfo() {
        // для Hibernate
        this.days = new ArrayList<>();
        // Gives an empty name and no days; only the other constructors derive a name from the day
        // count.
        this.name = "";
        this.value = null;
    }

    public ShiftScheduleInfo(@Nullable TValue value, @NotNull List<Collection<LocalTimeInterval>> days) {
        this.days = new ArrayList<>();
        // new TreeSet<>(d) sorts each day by LocalTimeInterval's natural ordering and drops
        // intervals that compare equal; the unmodifiable wrapper blocks changes made through
        // getDays().get(i).
        days.stream().forEach(d -> this.days.add(Collections.unmodifiableSortedSet(new TreeSet<>(d))));
        //noinspection ConstantConditions
        this.name = String.valueOf(this.days.size());
        this.value = value;
    }

    public ShiftScheduleInfo(@Nullable TValue value, @NotNull String[][][] days) {
        this.days = new ArrayList<>();

        for (String[][] day : days) {
            SortedSet<LocalTimeInterval> intervals = new TreeSet<>();
            for (String[] interval : day) {
                // Reads each innermost array as {start, end}; elements after the second are
                // ignored, and an array shorter than two throws ArrayIndexOutOfBoundsException.
                intervals.add(LocalTimeInterval.of(interval[0], interval[1]));
            }
            this.days.add(Collections.unmodifiableSortedSet(intervals));
        }
        this.name = String.valueOf(this.days.size());
        this.value = value;
    }

    @Override
    public void validate(@NotNull ValidationInfo info) {
        if (days.size() < 1 || days.size() > 7) {
            info.error(String.format("ShiftScheduleInfo.days size %d out of allowed range [1..7]", days.size()));
        }
    }

    @Override
    public @NotNull String getName() {
        return name;
    }

    /** Значение, связанное с расписанием (например, для отображения).
     *
     * @noinspection WeakerAccess
     */
    public @Nullable TValue getValue() {
        return value;
    }

    public @NotNull List<SortedSet<LocalTimeInterval>> getDays() {
        // Returns the internal list itself; its day sets are read-only, but the list is not.
        return days;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ShiftScheduleInfo<?> that = (ShiftScheduleInfo<?>) o;
        // In the public constructors name follows days.size(), so in practice equality rests on
        // value and days.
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
        return String.format("ShiftScheduleInfo{'%s', %s, %s}", name, value, days);
    }

}
