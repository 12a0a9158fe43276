/*
 * Binds a quantity element whose text content is the number and whose unitOfMeasure attribute
 * names the unit, so one XML element yields both values.
 */
package resto.edi.transfer.parser.dto;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.XmlValue;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "QuantityDTO", propOrder = {
    "value"
})
public class QuantityDTO {

    // Read from the element's text, so an element with text 2.5 sets value to 2.5. unitOfMeasure
    // stays null when the attribute is missing.
    @XmlValue
    protected BigDecimal value;
    @XmlAttribute(name = "unitOfMeasure")
    protected MeasureUnitDTO unitOfMeasure;

    public BigDecimal getValue() {
        return value;
    }

    public void setValue(BigDecimal value) {
        this.value = value;
    }

    public MeasureUnitDTO getUnitOfMeasure() {
        return unitOfMeasure;
    }

    public void setUnitOfMeasure(MeasureUnitDTO value) {
        this.unitOfMeasure = value;
    }

}
