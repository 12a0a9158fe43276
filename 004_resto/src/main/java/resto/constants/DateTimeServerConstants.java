/*
 * Enum of three fixed dates, each kept both as a Date and as a LocalDate computed once in the
 * constructor, so the getters only return stored values.
 */
package resto.constants;

import java.time.LocalDate;
import java.util.Date;

import javax.persistence.Transient;

import org.hibernate.validator.NotNull;

import resto.db.DataClass;
import resto.utils.DateUtils;

@DataClass
public enum DateTimeServerConstants {

    EXAMPLE_DATE(DateUtils.toDate(LocalDate.parse("2008-05-06"))),
    MAX_DATE(DateUtils.MAX_DATE),
    MIN_DATE(DateUtils.MIN_DATE);

    @NotNull
    @org.jetbrains.annotations.NotNull
    private Date dateTime;

    @Transient
    @org.jetbrains.annotations.NotNull
    private LocalDate localDate;

    DateTimeServerConstants(Date dateTime) {
        this.dateTime = DateUtils.copyDate(dateTime);
        this.localDate = DateUtils.toLocalDate(dateTime);
    }

    @org.jetbrains.annotations.NotNull
    public Date getDateTime() {
        return dateTime;
    }

    @org.jetbrains.annotations.NotNull
    public LocalDate getLocalDate() {
        return localDate;
    }
}
