/*
 * Mapping identifier holding an integer payment type id, compared and keyed by that number.
 */
package resto.transfer.mappings;

import com.google.common.base.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Идентификатор маппинг-элемента.
 *
 */
public class PaymentTypeMappingElementIdentifier extends MappingIdentifier implements IMappingElementIdentifier {

  private final int id;

  public PaymentTypeMappingElementIdentifier(int id) {
    this.id = id;
  }

  /**
   * Unlike the text-based identifiers, this never returns null, so the null check in create never
   * fires for this class.
   */
  @NotNull
  public static MappingIdentifier add(int id) {
    return new PaymentTypeMappingElementIdentifier(id);
  }

  @NotNull
  public static MappingCreatorEntity getCreatorEntity() {
    // Returns null when there is no mapping element; otherwise the external element id is parsed
    // with Integer.decode, so "0x10" becomes 16 and getKey later gives "16", not the original
    // text.
    return (persisted, entity) -> {
      if (entity == null) {
        return null;
      } else {
        return new PaymentTypeMappingElementIdentifier(Integer.decode(entity.getExternalElementId()));
      }
    };
  }


  @Override
  @NotNull
  public String getKey() {
    return String.valueOf(id);
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    PaymentTypeMappingElementIdentifier that = (PaymentTypeMappingElementIdentifier) o;
    return Objects.equal(id, that.id);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(id);
  }

  @Override
  public String toString() {
    return "[" + id + "]";
  }
}
