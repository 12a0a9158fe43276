package resto.external.egais.dto.generated;

import com.sun.xml.internal.bind.Locatable;
import com.sun.xml.internal.bind.annotation.XmlLocation;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.xml.sax.Locator;

/**
 * Rejection position for the RejectionNoticeFSM namespace; it carries only an identity and the
 * code and text of the reason, with no numeric fields.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PositionRejectionNoticeFSMType", namespace = "http://fsrar.ru/WEGAIS/RejectionNoticeFSM", propOrder = {

})
public class PositionRejectionNoticeFSMType
    implements Locatable
{

    // All three elements are required by the schema, yet the setters accept null without any
    // check.
    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/RejectionNoticeFSM", required = true)
    protected String identity;
    @XmlElement(name = "RejectionReasonCode", namespace = "http://fsrar.ru/WEGAIS/RejectionNoticeFSM", required = true)
    protected String rejectionReasonCode;
    @XmlElement(name = "RejectionReason", namespace = "http://fsrar.ru/WEGAIS/RejectionNoticeFSM", required = true)
    protected String rejectionReason;
    // Populated by the JAXB runtime on read; transient, so it is never written out.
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
     * Обеспечивает чтение/запись свойства `rejectionReasonCode`.
     *
     * @return
     *     current value of `rejectionReasonCode` property.
     */
    public String getRejectionReasonCode() {
return rejectionReasonCode;
}
/** Обеспечивает чтение/запись свойства `rejectionReasonCode`.*/
    public void setRejectionReasonCode(String value) {
this.rejectionReasonCode = value;
}
/**
     * Обеспечивает чтение/запись свойства `rejectionReason`.
     *
     * @return
     *     current value of `rejectionReason` property.
     */
    public String getRejectionReason() {
return rejectionReason;
}
/** Обеспечивает чтение/запись свойства `rejectionReason`.*/
    public void setRejectionReason(String value) {
this.rejectionReason = value;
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
