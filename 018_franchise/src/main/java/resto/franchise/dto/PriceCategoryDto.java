/*
 * Snapshots a ClientPriceCategory for replication. It copies the name, the code and the
 * manual-assignment flag. The default pricing strategy is converted into a PricingStrategyDto
 * tree.
 */
package resto.franchise.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import org.jetbrains.annotations.NotNull;

import resto.back.pricing.ClientPriceCategory;

@XmlRootElement(name = "priceCategory")
@XmlAccessorType(XmlAccessType.FIELD)
@SuppressWarnings("UnusedDeclaration")
public class PriceCategoryDto extends ReplicationEntityDto {
  @NotNull
  private String name = null;
  @NotNull
  private String code = null;
  /**
   * Stays false when unmarshalled XML carries no value for it.
   */
  private boolean assignableManually = false;
  @NotNull
  private PricingStrategyDto defaultPricingStrategy = null;

  private PriceCategoryDto() {
  }

  public PriceCategoryDto(@NotNull ClientPriceCategory clientPriceCategory) {
    super(clientPriceCategory);

    this.name = clientPriceCategory.getName();
    this.code = clientPriceCategory.getCode();
    this.assignableManually = clientPriceCategory.isAssignableManually();
    // PricingStrategyDto throws RuntimeException for unrecognised strategy types, so an
    // unsupported default strategy makes this constructor fail too.
    this.defaultPricingStrategy = new PricingStrategyDto(clientPriceCategory.getDefaultPricingStrategy());
  }

  @NotNull
  public String getName() {
    return name;
  }

  @NotNull
  public String getCode() {
    return code;
  }

  public boolean isAssignableManually() {
    return assignableManually;
  }

  @NotNull
  public PricingStrategyDto getDefaultPricingStrategy() {
    return defaultPricingStrategy;
  }
}
