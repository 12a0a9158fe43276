/*
 * Converts one OutgoingInvoiceItem into an XML element of line number, prices, amount, sums,
 * discount, code and Nds values. Entity references (product, units, container) are reduced to
 * UUIDs through DtoHelper. Nothing is computed here; every numeric value is copied from the item.
 */
package resto.franchise.dto;

import java.math.BigDecimal;
import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import org.jetbrains.annotations.NotNull;

import resto.back.store.OutgoingInvoiceItem;
import resto.db.Guid;

@XmlRootElement(name = "item")
@XmlAccessorType(XmlAccessType.FIELD)
public class OutgoingInvoiceItemDto {
  private int num;
  private UUID productId;
  private BigDecimal price;
  private BigDecimal priceWithoutNds;
  private BigDecimal amount;
  private BigDecimal sum;
  private UUID priceUnitId;
  private UUID amountUnitId;
  private UUID containerId;
  private BigDecimal discountSum;
  private String code;
  private BigDecimal ndsPercent;
  private BigDecimal sumWithoutNds;

  @SuppressWarnings({"UnusedDeclaration"})
  private OutgoingInvoiceItemDto() {
  }

  /**
   * Package-private, so only code in this package creates items; OutgoingInvoiceDto calls it for
   * each invoice line.
   */
  OutgoingInvoiceItemDto(@NotNull OutgoingInvoiceItem item) {
    this.num = item.getNum();
    // The product is passed without a null check, unlike the units below.
    this.productId = DtoHelper.getOriginalUUID(item.getProduct());
    this.price = item.getPrice();
    this.priceWithoutNds = item.getPriceWithoutNds();
    this.amount = item.getAmount();
    this.sum = item.getSum();
    // Units are optional: a missing price or amount unit becomes null instead of being passed to
    // getOriginalUUID.
    this.priceUnitId = item.getPriceUnit() == null ? null : DtoHelper.getOriginalUUID(item.getPriceUnit());
    this.amountUnitId = item.getAmountUnit() == null ? null : DtoHelper.getOriginalUUID(item.getAmountUnit());
    // The container id stored on the item is resolved through the product before conversion. For
    // example, a null id or Guid.EMPTY yields null without any lookup. Any other id is looked up
    // with getContainerById, and the result goes to getOriginalUUIDNullable rather than
    // getOriginalUUID.
    this.containerId = item.getContainerId() != null && !item.getContainerId().equals(Guid.EMPTY) ?
        DtoHelper.getOriginalUUIDNullable(item.getProduct().getContainerById(item.getContainerId())) : null;
    this.discountSum = item.getDiscountSum();
    this.code = item.getCode();
    this.ndsPercent = item.getNdsPercent();
    this.sumWithoutNds = item.getSumWithoutNds();
  }

  public int getNum() {
    return num;
  }

  public UUID getProductId() {
    return productId;
  }

  public BigDecimal getPrice() {
    return price;
  }

  public BigDecimal getPriceWithoutNds() {
    return priceWithoutNds;
  }

  public BigDecimal getAmount() {
    return amount;
  }

  public BigDecimal getSum() {
    return sum;
  }

  public UUID getPriceUnitId() {
    return priceUnitId;
  }

  public UUID getAmountUnitId() {
    return amountUnitId;
  }

  public UUID getContainerId() {
    return containerId;
  }

  public BigDecimal getDiscountSum() {
    return discountSum;
  }

  public String getCode() {
    return code;
  }

  public BigDecimal getNdsPercent() {
    return ndsPercent;
  }

  public BigDecimal getSumWithoutNds() {
    return sumWithoutNds;
  }
}
