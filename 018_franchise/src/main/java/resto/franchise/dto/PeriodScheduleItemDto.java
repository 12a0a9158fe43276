/*
 * Holds one time window of a schedule: begin and end times plus the set of week days it applies
 * to, each taken from a PeriodScheduleItem.
 */
package resto.franchise.dto;

import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.jetbrains.annotations.NotNull;
import org.joda.time.LocalTime;

import resto.utils.time.PeriodScheduleItem;
import resto.utils.time.WeekDays;

/**
 * Has no XmlRootElement, so it is bound only as a nested element, such as a <period> inside
 * PeriodScheduleDto.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class PeriodScheduleItemDto {
  /**
   * LocalTimeAdapter converts the Joda LocalTime to and from XML text, which JAXB cannot bind on
   * its own.
   */
  @XmlElement(name = "begin")
  @XmlJavaTypeAdapter(LocalTimeAdapter.class)
  @NotNull
  private LocalTime begin = null;
  @XmlElement(name = "end")
  @XmlJavaTypeAdapter(LocalTimeAdapter.class)
  @NotNull
  private LocalTime end = null;
  /**
   * Each WeekDays value is written as a <day> element inside a <weekDays> wrapper.
   */
  @XmlElementWrapper(name = "weekDays")
  @XmlElement(name = "day")
  @NotNull
  private Set<WeekDays> daysOfWeek = null;

  @SuppressWarnings({"UnusedDeclaration"})
  private PeriodScheduleItemDto() {
  }

  /**
   * The set from getDaysOfWeek is stored as returned; no copy is made here.
   */
  public PeriodScheduleItemDto(PeriodScheduleItem periodScheduleItem) {
    this.begin = periodScheduleItem.getBegin();
    this.end = periodScheduleItem.getEnd();
    this.daysOfWeek = periodScheduleItem.getDaysOfWeek();
  }

  @NotNull
  public LocalTime getBegin() {
    return begin;
  }

  @NotNull
  public LocalTime getEnd() {
    return end;
  }

  @NotNull
  public Set<WeekDays> getDaysOfWeek() {
    return daysOfWeek;
  }
}
