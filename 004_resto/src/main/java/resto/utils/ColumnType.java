/*
 * Enumerates the kinds of value a data set column can hold. Each constant pairs the Java class its
 * values must be instances of with a comparator for ordering them. assertTypeCorrect checks a
 * value against that class. formatValue turns a value into text: by default it uses
 * String.valueOf, the money, amount and percent kinds delegate to DecimalUtils, and the date kinds
 * use fixed FastDateFormat patterns. Both per-constant fields are marked @Transient, so they are
 * not persisted with the constant.
 */
package resto.utils;

import com.google.common.collect.Ordering;

import java.math.BigDecimal;
import java.util.Comparator;
import java.util.Date;

import javax.persistence.Transient;

import org.apache.commons.lang3.time.FastDateFormat;

import resto.RestoException;
import resto.db.DataClass;
import resto.db.Guid;

@DataClass
public enum ColumnType {

    /**
     * STRING and ID_STRING share String.class, so the type check alone cannot tell their values
     * apart.
     */
    STRING(String.class, Ordering.natural()),
    ENUM(Enum.class, Ordering.natural()),
    ID(Guid.class, Ordering.natural()),
    ID_STRING(String.class, Ordering.natural()),

    MONEY(BigDecimal.class, Ordering.<BigDecimal>natural()) {

        @Override
        public String formatValue(Object value) {
            return DecimalUtils.formatSum((BigDecimal)value);
        }
    },

    AMOUNT(BigDecimal.class, Ordering.<BigDecimal>natural()) {

        @Override
        public String formatValue(Object value) {
            return DecimalUtils.formatAmount((BigDecimal)value);
        }
    },

    PERCENT(BigDecimal.class, Ordering.<BigDecimal>natural()) {

        @Override
        public String formatValue(Object value) {
            return DecimalUtils.formatPercent((BigDecimal)value);
        }
    },

    INTEGER(Integer.class, Ordering.<Integer>natural()),

    /**
     * DATETIME formats through DateUtils.DATE_FORMAT, not the DATE_FORMAT field of this enum that
     * DATE uses below.
     */
    DATETIME(Date.class, Ordering.<Date>natural()) {
        @Override
        public String formatValue(Object value) {
            return DateUtils.DATE_FORMAT.format((Date)value);
        }
    },

    DATE(Date.class, Ordering.<Date>natural()) {
        @Override
        public String formatValue(Object value) {
            // The static formats are read only when formatValue runs, which is after the enum's
            // static initialisation, so declaring them after the constants is fine.
            return DATE_FORMAT.format((Date)value);
        }
    },

    DATE_WITH_DAY(Date.class, Ordering.<Date>natural()) {
        @Override
        public String formatValue(Object value) {
            return DATE_MONTH_FORMAT.format((Date)value);
        }
    },

    MONTH(Date.class, Ordering.<Date>natural()) {
        @Override
        public String formatValue(Object value) {
            // MONTH renders through YEAR_FORMAT, whose pattern "yyyy, MMM" gives the year followed
            // by the abbreviated month name.
            return YEAR_FORMAT.format((Date)value);
        }
    },

    /**
     * The raw cast lets a natural ordering serve Object.class, so any non-null value passes the
     * type check, but values compared with it must themselves be Comparable.
     */
    OBJECT(Object.class, (Comparator) Ordering.natural()),
    /**
     * YEAR and DURATION_IN_SECONDS keep the default String.valueOf formatting.
     */
    YEAR(Date.class, Ordering.<Date>natural()),
    DURATION_IN_SECONDS(Integer.class, Ordering.<Integer>natural());

    /**
     * FastDateFormat instances are thread-safe, so one shared instance per pattern serves every
     * call; they use the default locale and time zone.
     */
    public static final FastDateFormat DATE_FORMAT = FastDateFormat.getInstance("dd.MM.yyyy");
    public static final FastDateFormat YEAR_FORMAT = FastDateFormat.getInstance("yyyy, MMM");
    public static final FastDateFormat DATE_MONTH_FORMAT = FastDateFormat.getInstance("dd.MM, EEEEE");

    @Transient
    private Class dataType;

    @Transient
    private Comparator comparator;

    <T> ColumnType(Class<T> dataType, Comparator<? super T> comparator) {
        this.dataType = dataType;
        this.comparator = comparator;
    }

    public Class getDataType() {
        return dataType;
    }

    public Comparator getComparator() {
        return comparator;
    }

    /**
     * Null always passes. For MONEY, an Integer 5 throws because BigDecimal is not assignable from
     * Integer, while any BigDecimal passes.
     */
    public void assertTypeCorrect(Object value) {
        if (value != null && !dataType.isAssignableFrom(value.getClass())) {
            throw RestoException.format("Invalid object type. Expected: %s but was: %s", dataType.getName(), value.getClass().getName());
        }
    }

    /**
     * Overriding constants cast the value to their data type, so a value of another class throws
     * ClassCastException; assertTypeCorrect can be called first to check it.
     */
    public String formatValue(Object value) {
        return String.valueOf(value);
    }
}
