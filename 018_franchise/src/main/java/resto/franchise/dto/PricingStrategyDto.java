/*
 * Encodes a PricingStrategy as one of three shapes. An absolute-value strategy sets only delta,
 * and a percent strategy sets only percent. A rounding strategy sets a nested base strategy plus
 * precision and round mode. Fields of the other shapes stay null, so readers tell the kind apart
 * by which fields are set.
 */
package resto.franchise.dto;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.pricing.AbsoluteValuePricingStrategy;
import resto.back.pricing.PercentPricingStrategy;
import resto.back.pricing.PricingStrategy;
import resto.back.pricing.RoundingPricingStrategy;
import resto.chain.menu.RoundMode;

@XmlAccessorType(XmlAccessType.FIELD)
@SuppressWarnings({"UnusedDeclaration"})
public class PricingStrategyDto {
  @Nullable
  private BigDecimal percent;
  @Nullable
  private BigDecimal delta;
  // Serialized as a nested element of the same structure, so rounding steps can stack.
  @Nullable
  private PricingStrategyDto baseStrategy;
  @Nullable
  private BigDecimal precision;
  @Nullable
  private RoundMode roundMode;

  @SuppressWarnings("UnusedDeclaration")
  private PricingStrategyDto() {
  }

  // Types are tested in order absolute, percent, rounding, and the first match wins; any other
  // type throws with the strategy in the message.
  public PricingStrategyDto(@NotNull PricingStrategy pricingStrategy) {
    if (pricingStrategy instanceof AbsoluteValuePricingStrategy) {
      this.delta = ((AbsoluteValuePricingStrategy) pricingStrategy).getDelta();
    } else if (pricingStrategy instanceof PercentPricingStrategy) {
      this.percent = ((PercentPricingStrategy) pricingStrategy).getPercent();
    } else if (pricingStrategy instanceof RoundingPricingStrategy) {
      // Recursion builds the chain. For example, rounding over a percent strategy gives a DTO
      // whose baseStrategy has only percent set, while its own precision and roundMode come from
      // the round rule.
      this.baseStrategy = new PricingStrategyDto(((RoundingPricingStrategy) pricingStrategy).getBaseStrategy());
      this.precision = ((RoundingPricingStrategy) pricingStrategy).getRoundRule().getPrecision();
      this.roundMode = ((RoundingPricingStrategy) pricingStrategy).getRoundRule().getRoundMode();
    } else {
      throw new RuntimeException(String.format("Cannot resolve strategy type for %s", pricingStrategy));
    }
  }

  @Nullable
  public BigDecimal getPercent() {
    return percent;
  }

  @Nullable
  public BigDecimal getDelta() {
    return delta;
  }

  @Nullable
  public PricingStrategyDto getBaseStrategy() {
    return baseStrategy;
  }

  @Nullable
  public BigDecimal getPrecision() {
    return precision;
  }

  @Nullable
  public RoundMode getRoundMode() {
    return roundMode;
  }
}
