/*
 * Copies an OuterEconomicActivityNomenclatureCode into an XML-bindable snapshot. The
 * ReplicationEntityDto superclass takes the entity's base data first. The constructor then copies
 * the name, the system flag, the outer EAN code, the marking flag and the skip-mark-scan flag. The
 * getters only read those copied values back.
 */
package resto.franchise.dto;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import org.jetbrains.annotations.NotNull;

import resto.front.business.OuterEconomicActivityNomenclatureCode;

/**
 * With FIELD access, JAXB marshals the private fields directly, so element names follow field
 * names such as isSystem rather than the getter names.
 */
@XmlRootElement(name = "outerEconomicActivityNomenclatureCode")
@XmlAccessorType(XmlAccessType.FIELD)
public class OuterEconomicActivityNomenclatureCodeDto extends ReplicationEntityDto {
  private String name;
  private boolean isSystem;
  private String outerEanCode;
  private boolean isMarked;
  private boolean allowSkipMarkScan;

  /**
   * No-argument constructor that lets JAXB instantiate the class when unmarshalling; the fields
   * are then filled by reflection.
   */
  @SuppressWarnings("UnusedDeclaration")
  private OuterEconomicActivityNomenclatureCodeDto() {
  }

  public OuterEconomicActivityNomenclatureCodeDto(
      @NotNull OuterEconomicActivityNomenclatureCode outerEconomicActivityNomenclatureCode) {
    super(outerEconomicActivityNomenclatureCode);
    name = outerEconomicActivityNomenclatureCode.getName();
    isSystem = outerEconomicActivityNomenclatureCode.isSystem();
    outerEanCode = outerEconomicActivityNomenclatureCode.getOuterEanCode();
    isMarked = outerEconomicActivityNomenclatureCode.isMarked();
    allowSkipMarkScan = outerEconomicActivityNomenclatureCode.isAllowSkipMarkScan();
  }

  public String getName() {
    return name;
  }

  public boolean isSystem() {
    return isSystem;
  }

  public String getOuterEanCode() {
    return outerEanCode;
  }

  public boolean isMarked() {
    return isMarked;
  }

  public boolean isAllowSkipMarkScan() {
    return allowSkipMarkScan;
  }
}
