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
 * Position element for the InvoicePlannedImport namespace; the empty propOrder mirrors an xs:all
 * group, so child order in the document is free.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PositionInvoicePlannedImportType", namespace = "http://fsrar.ru/WEGAIS/InvoicePlannedImport", propOrder = {

})
public class PositionInvoicePlannedImportType
    implements Locatable
{

    // Required affects validation and schema generation only; the field itself may still hold
    // null.
    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/InvoicePlannedImport", required = true)
    protected String identity;
    @XmlElement(name = "MarkType", namespace = "http://fsrar.ru/WEGAIS/InvoicePlannedImport", required = true)
    protected String markType;
    @XmlElement(name = "MarkTypeCode", namespace = "http://fsrar.ru/WEGAIS/InvoicePlannedImport", required = true)
    protected String markTypeCode;
    @XmlElement(name = "Rank", namespace = "http://fsrar.ru/WEGAIS/InvoicePlannedImport", required = true)
    protected String rank;
    @XmlElement(name = "Start", namespace = "http://fsrar.ru/WEGAIS/InvoicePlannedImport", required = true)
    protected String start;
    @XmlElement(name = "Last", namespace = "http://fsrar.ru/WEGAIS/InvoicePlannedImport", required = true)
    protected String last;
    // xs:integer maps to BigInteger, so no numeric overflow occurs when reading large values.
    @XmlElement(name = "QuantityRange", namespace = "http://fsrar.ru/WEGAIS/InvoicePlannedImport", required = true)
    protected BigInteger quantityRange;
    // Source location recorded by the JAXB runtime while reading; it is excluded from marshalling.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Обеспечивает чтение/запись свойства `identity`.
     *
     * @return
     *     current value of `identity` property.
     */
    public String getIdentity() {
return identity;
}
/** Обеспечивает чтение/запись свойства `identity`.*/
    public void setIdentity(String value) {
this.identity = value;
}
/**
     * Обеспечивает чтение/запись свойства `markType`.
     *
     * @return
     *     current value of `markType` property.
     */
    public String getMarkType() {
return markType;
}
/** Обеспечивает чтение/запись свойства `markType`.*/
    public void setMarkType(String value) {
this.markType = value;
}
/**
     * Обеспечивает чтение/запись свойства `markTypeCode`.
     *
     * @return
     *     current value of `markTypeCode` property.
     */
    public String getMarkTypeCode() {
return markTypeCode;
}
/** Обеспечивает чтение/запись свойства `markTypeCode`.*/
    public void setMarkTypeCode(String value) {
this.markTypeCode = value;
}
/**
     * Обеспечивает чтение/запись свойства `rank`.
     *
     * @return
     *     current value of `rank` property.
     */
    public String getRank() {
return rank;
}
/** Обеспечивает чтение/запись свойства `rank`.*/
    public void setRank(String value) {
this.rank = value;
}
/**
     * Обеспечивает чтение/запись свойства `start`.
     *
     * @return
     *     current value of `start` property.
     */
    public String getStart() {
return start;
}
/** Обеспечивает чтение/запись свойства `start`.*/
    public void setStart(String value) {
this.start = value;
}
/**
     * Обеспечивает чтение/запись свойства `last`.
     *
     * @return
     *     current value of `last` property.
     */
    public String getLast() {
return last;
}
/** Обеспечивает чтение/запись свойства `last`.*/
    public void setLast(String value) {
this.last = value;
}
/**
     * Обеспечивает чтение/запись свойства `quantityRange`.
     *
     * @return
     *     current value of `quantityRange` property.
     */
    public BigInteger getQuantityRange() {
return quantityRange;
}
/** Обеспечивает чтение/запись свойства `quantityRange`.*/
    public void setQuantityRange(BigInteger value) {
this.quantityRange = value;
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
