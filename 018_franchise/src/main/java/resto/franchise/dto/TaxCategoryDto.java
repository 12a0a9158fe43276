/*
 * Replicated tax category that carries a name and VAT percent on top of the ids and deleted flag
 * from ReplicationEntityDto.
 */
package resto.franchise.dto;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import org.jetbrains.annotations.NotNull;

import resto.back.store.TaxCategory;

/**
 * Группа налогов
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class TaxCategoryDto extends ReplicationEntityDto {

    private String name;

    /**
     * Zero only remains as the value when unmarshalled XML omits it. The entity constructor always
     * replaces it with the entity's percent.
     */
    private BigDecimal vatPercent = BigDecimal.ZERO;

    private TaxCategoryDto() {}

    public TaxCategoryDto(@NotNull TaxCategory taxCategory) {
        super(taxCategory);

        this.name = taxCategory.getName();
        this.vatPercent = taxCategory.getVatPercent();
    }

    public String getName() {
        return name;
    }

    public BigDecimal getVatPercent() {
        return vatPercent;
    }
}
