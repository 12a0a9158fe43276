/*
 * Turns a DiscountPeriod into a replicable named schedule. The superclass takes the entity's base
 * data, and the name is copied. Each of the periods becomes a PeriodScheduleItemDto, in the order
 * the source returns them.
 */
package resto.franchise.dto;

import com.google.common.collect.Lists;

import java.util.List;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

import org.jetbrains.annotations.NotNull;

import resto.front.order.discount.DiscountPeriod;

@XmlRootElement(name = "periodSchedule")
@XmlAccessorType(XmlAccessType.FIELD)
@SuppressWarnings("UnusedDeclaration")
public class PeriodScheduleDto extends ReplicationEntityDto {
  @NotNull
  private String name = null;
  /**
   * Marshalled as a <periods> wrapper with one <period> element per item.
   */
  @XmlElementWrapper(name = "periods")
  @XmlElement(name = "period")
  @NotNull
  private final List<PeriodScheduleItemDto> periods = Lists.newArrayList();

  /**
   * No-argument constructor for JAXB unmarshalling.
   */
  private PeriodScheduleDto() {
  }

  public PeriodScheduleDto(@NotNull DiscountPeriod periodSchedule) {
    super(periodSchedule);
    this.name = periodSchedule.getName();
    this.periods.addAll(periodSchedule.getPeriods().stream()
        .map(PeriodScheduleItemDto::new)
        .collect(Collectors.toList()));
  }

  @NotNull
  public String getName() {
    return name;
  }

  @NotNull
  public List<PeriodScheduleItemDto> getPeriods() {
    return periods;
  }
}
