/*
 * Binds the transport block of a version 4 waybill to and from XML through JAXB. Access is by
 * field, so JAXB reads and writes the fields directly and the getters and setters serve only Java
 * callers. The empty propOrder makes the children an unordered group (xs:all), so the elements may
 * come in any order. Two children are marked required and typed by enums; the rest are free
 * strings. The locator records where in the source the element was found and is kept out of the
 * XML.
 */
package resto.external.egais.dto.generated;

import com.sun.xml.internal.bind.Locatable;
import com.sun.xml.internal.bind.annotation.XmlLocation;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.xml.sax.Locator;

/**
 * Transport of a version 4 waybill; unlike the earlier versions it names the vehicle kind
 * and registration number and whether the goods change owner.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TransportType", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v4", propOrder = {

})
public class TransportTypeV4 implements Locatable {

    // Marked required, but nothing in this class checks it, so after unmarshalling or construction
    // it may still be null. The XML text is matched against the XmlEnumValue texts of
    // WbChangeOwnershipTypeV4, so text outside those values does not map to a constant.
    @XmlElement(name = "ChangeOwnership", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v4", required = true)
    @XmlSchemaType(name = "string")
    protected WbChangeOwnershipTypeV4 changeOwnership;
    // Like the other optional string children, this holds the raw element text with no length or
    // format check here. An absent element leaves the field null.
    @XmlElement(name = "TRAN_TYPE", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v4")
    protected String trantype;
    @XmlElement(name = "TRAN_COMPANY", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v4")
    protected String trancompany;
    // Required like changeOwnership and likewise unchecked here. The constants of WbCTransportType
    // give the only texts that map to a value.
    @XmlElement(name = "TRANSPORT_TYPE", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v4", required = true)
    @XmlSchemaType(name = "string")
    protected WbCTransportType transporttype;
    @XmlElement(name = "TRANSPORT_REGNUMBER", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v4")
    protected String transportregnumber;
    @XmlElement(name = "TRAN_TRAILER", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v4")
    protected String trantrailer;
    @XmlElement(name = "TRAN_CUSTOMER", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v4")
    protected String trancustomer;
    @XmlElement(name = "TRAN_DRIVER", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v4")
    protected String trandriver;
    @XmlElement(name = "TRAN_LOADPOINT", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v4")
    protected String tranloadpoint;
    @XmlElement(name = "TRAN_UNLOADPOINT", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v4")
    protected String tranunloadpoint;
    @XmlElement(name = "TRAN_REDIRECT", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v4")
    protected String tranredirect;
    @XmlElement(name = "TRAN_FORWARDER", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v4")
    protected String tranforwarder;
    // The JAXB runtime fills this through setSourceLocation when the element is unmarshalled, and
    // XmlTransient keeps it out of the XML. For an object built in code it stays null unless set.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    public WbChangeOwnershipTypeV4 getChangeOwnership() {
        return changeOwnership;
    }

    public void setChangeOwnership(WbChangeOwnershipTypeV4 value) {
        this.changeOwnership = value;
    }

    public String getTRANTYPE() {
        return trantype;
    }

    public void setTRANTYPE(String value) {
        this.trantype = value;
    }

    public String getTRANCOMPANY() {
        return trancompany;
    }

    public void setTRANCOMPANY(String value) {
        this.trancompany = value;
    }

    public WbCTransportType getTRANSPORTTYPE() {
        return transporttype;
    }

    public void setTRANSPORTTYPE(WbCTransportType value) {
        this.transporttype = value;
    }

    public String getTRANSPORTREGNUMBER() {
        return transportregnumber;
    }

    public void setTRANSPORTREGNUMBER(String value) {
        this.transportregnumber = value;
    }

    public String getTRANTRAILER() {
        return trantrailer;
    }

    public void setTRANTRAILER(String value) {
        this.trantrailer = value;
    }

    public String getTRANCUSTOMER() {
        return trancustomer;
    }

    public void setTRANCUSTOMER(String value) {
        this.trancustomer = value;
    }

    public String getTRANDRIVER() {
        return trandriver;
    }

    public void setTRANDRIVER(String value) {
        this.trandriver = value;
    }

    public String getTRANLOADPOINT() {
        return tranloadpoint;
    }

    public void setTRANLOADPOINT(String value) {
        this.tranloadpoint = value;
    }

    public String getTRANUNLOADPOINT() {
        return tranunloadpoint;
    }

    public void setTRANUNLOADPOINT(String value) {
        this.tranunloadpoint = value;
    }

    public String getTRANREDIRECT() {
        return tranredirect;
    }

    public void setTRANREDIRECT(String value) {
        this.tranredirect = value;
    }

    public String getTRANFORWARDER() {
        return tranforwarder;
    }

    public void setTRANFORWARDER(String value) {
        this.tranforwarder = value;
    }

    @Override
    public Locator sourceLocation() {
        return locator;
    }

    // Called by the JAXB runtime during unmarshalling. A later call replaces the stored locator.
    @Override
    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }
}
