package resto.external.egais.dto.generated;

import com.sun.xml.internal.bind.Locatable;
import com.sun.xml.internal.bind.annotation.XmlLocation;

import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.xml.sax.Locator;

/**
 * <p>Java-класс для PositionReportType complex type.
 *
 * <p>Следующий фрагмент схемы указывает содержимое, ожидаемое в этом классе.
 *
 * <pre>
 * &lt;complexType name="PositionReportType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;all>
 *         &lt;element name="Identity" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="VidAP171fz" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="MarkType" type="{http://www.w3.org/2001/XMLSchema}string"/>
 *         &lt;element name="Quantity" type="{http://www.w3.org/2001/XMLSchema}integer"/>
 *       &lt;/all>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 *
 *
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PositionReportType", namespace = "http://fsrar.ru/WEGAIS/RequestManufacturerFSM", propOrder = {

})
public class PositionReportTypeRM
    implements Locatable
{

    // The element name VidAP171fz differs in case from the field name, so renaming the field is
    // safe but the annotation name must stay exactly as written.
    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/RequestManufacturerFSM", required = true)
    protected String identity;
    @XmlElement(name = "VidAP171fz", namespace = "http://fsrar.ru/WEGAIS/RequestManufacturerFSM", required = true)
    protected String vidAP171Fz;
    @XmlElement(name = "MarkType", namespace = "http://fsrar.ru/WEGAIS/RequestManufacturerFSM", required = true)
    protected String markType;
    // Quantity is xs:integer in the schema above, hence BigInteger rather than int or long.
    @XmlElement(name = "Quantity", namespace = "http://fsrar.ru/WEGAIS/RequestManufacturerFSM", required = true)
    protected BigInteger quantity;
    // Set by the JAXB runtime during unmarshalling and excluded from output by XmlTransient.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Обеспечивает чтение/запись свойства `identity`.
     *
     * @return
     *     value of {@link #identity} property.
     */
    public String getIdentity() {
return identity;
}
/** Обеспечивает чтение/запись свойства `identity`.*/
    public void setIdentity(String value) {
this.identity = value;
}
/**
     * Обеспечивает чтение/запись свойства `vidAP171Fz`.
     *
     * @return
     *     value of {@link #vidAP171Fz} property.
     */
    public String getVidAP171Fz() {
return vidAP171Fz;
}
/** Обеспечивает чтение/запись свойства `vidAP171Fz`.*/
    public void setVidAP171Fz(String value) {
this.vidAP171Fz = value;
}
/**
     * Обеспечивает чтение/запись свойства `markType`.
     *
     * @return
     *     value of {@link #markType} property.
     */
    public String getMarkType() {
return markType;
}
/** Обеспечивает чтение/запись свойства `markType`.*/
    public void setMarkType(String value) {
this.markType = value;
}
/**
     * Обеспечивает чтение/запись свойства `quantity`.
     *
     * @return
     *     value of {@link #quantity} property.
     */
    public BigInteger getQuantity() {
return quantity;
}
/** Обеспечивает чтение/запись свойства `quantity`.*/
    public void setQuantity(BigInteger value) {
this.quantity = value;
}
/** Возвращает сведения о местонахождении объекта в исходном XML-документе. */
    public Locator sourceLocation() {
return locator;
}
/** Устанавливает сведения о местонахождении объекта. */
    public void setSourceLocation(Locator newLocator) {
this.locator = newLocator;
}

}
