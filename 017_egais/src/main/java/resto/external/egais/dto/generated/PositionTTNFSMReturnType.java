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
 * The XML type name PositionTTNFSMType is also used by PositionTTNFSMType; the two stay distinct
 * only because their namespaces differ, so the namespace here must not change.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PositionTTNFSMType", namespace = "http://fsrar.ru/WEGAIS/TTNShipmentReturnFSM", propOrder = {

})
public class PositionTTNFSMReturnType
    implements Locatable
{

    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/TTNShipmentReturnFSM", required = true)
    protected String identity;
    @XmlElement(name = "SampleFSM", namespace = "http://fsrar.ru/WEGAIS/TTNShipmentReturnFSM", required = true)
    protected String sampleFSM;
    @XmlElement(name = "MarkType", namespace = "http://fsrar.ru/WEGAIS/TTNShipmentReturnFSM", required = true)
    protected String markType;
    // RollNumber, RangeNumberInRoll and QuantityRange are xs:integer, mapped to BigInteger so any
    // size fits.
    @XmlElement(name = "RollNumber", namespace = "http://fsrar.ru/WEGAIS/TTNShipmentReturnFSM", required = true)
    protected BigInteger rollNumber;
    @XmlElement(name = "RangeNumberInRoll", namespace = "http://fsrar.ru/WEGAIS/TTNShipmentReturnFSM", required = true)
    protected BigInteger rangeNumberInRoll;
    @XmlElement(name = "Rank", namespace = "http://fsrar.ru/WEGAIS/TTNShipmentReturnFSM", required = true)
    protected String rank;
    @XmlElement(name = "Start", namespace = "http://fsrar.ru/WEGAIS/TTNShipmentReturnFSM", required = true)
    protected String start;
    @XmlElement(name = "Last", namespace = "http://fsrar.ru/WEGAIS/TTNShipmentReturnFSM", required = true)
    protected String last;
    @XmlElement(name = "QuantityRange", namespace = "http://fsrar.ru/WEGAIS/TTNShipmentReturnFSM", required = true)
    protected BigInteger quantityRange;
    // Filled in by the JAXB runtime while reading; it is never marshalled.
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
     * Обеспечивает чтение/запись свойства `sampleFSM`.
     *
     * @return
     *     current value of `sampleFSM` property.
     */
    public String getSampleFSM() {
return sampleFSM;
}
/** Обеспечивает чтение/запись свойства `sampleFSM`.*/
    public void setSampleFSM(String value) {
this.sampleFSM = value;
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
     * Обеспечивает чтение/запись свойства `rollNumber`.
     *
     * @return
     *     current value of `rollNumber` property.
     */
    public BigInteger getRollNumber() {
return rollNumber;
}
/** Обеспечивает чтение/запись свойства `rollNumber`.*/
    public void setRollNumber(BigInteger value) {
this.rollNumber = value;
}
/**
     * Обеспечивает чтение/запись свойства `rangeNumberInRoll`.
     *
     * @return
     *     current value of `rangeNumberInRoll` property.
     */
    public BigInteger getRangeNumberInRoll() {
return rangeNumberInRoll;
}
/** Обеспечивает чтение/запись свойства `rangeNumberInRoll`.*/
    public void setRangeNumberInRoll(BigInteger value) {
this.rangeNumberInRoll = value;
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
