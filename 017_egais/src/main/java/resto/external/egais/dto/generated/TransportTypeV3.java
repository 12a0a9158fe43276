/*
 * Binds the transport details of a waybill in the TTNSingle_v3 namespace: ten optional text
 * elements, each mapped to its own field. Unmarshalling writes the fields straight from the XML,
 * and marshalling reads them back. The accessors add no logic or checks, and the locator records
 * where in the source the element was read.
 */
package resto.external.egais.dto.generated;

import com.sun.xml.internal.bind.Locatable;
import com.sun.xml.internal.bind.annotation.XmlLocation;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.xml.sax.Locator;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TransportType", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v3", propOrder = {

})
public class TransportTypeV3
        implements Locatable
{

    // Absence of any element leaves its field null, since none is required, and a null field
    // produces no element when marshalling.
    @XmlElement(name = "TRAN_TYPE", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v3")
    protected String trantype;
    @XmlElement(name = "TRAN_COMPANY", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v3")
    protected String trancompany;
    @XmlElement(name = "TRAN_CAR", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v3")
    protected String trancar;
    @XmlElement(name = "TRAN_TRAILER", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v3")
    protected String trantrailer;
    @XmlElement(name = "TRAN_CUSTOMER", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v3")
    protected String trancustomer;
    @XmlElement(name = "TRAN_DRIVER", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v3")
    protected String trandriver;
    @XmlElement(name = "TRAN_LOADPOINT", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v3")
    protected String tranloadpoint;
    @XmlElement(name = "TRAN_UNLOADPOINT", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v3")
    protected String tranunloadpoint;
    @XmlElement(name = "TRAN_REDIRECT", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v3")
    protected String tranredirect;
    // Every field binds by its explicit element name, not by the Java field name, so renaming a
    // field does not alter the XML.
    @XmlElement(name = "TRAN_FORWARDER", namespace = "http://fsrar.ru/WEGAIS/TTNSingle_v3")
    protected String tranforwarder;

    // Filled by the JAXB reference implementation through the Locatable contract while
    // unmarshalling; excluded from output by XmlTransient.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    // Getter and setter names mirror the XML element names with the underscore removed, for
    // example getTRANCAR for TRAN_CAR.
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

    public String getTRANCAR() {
        return trancar;
    }

    public void setTRANCAR(String value) {
        this.trancar = value;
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

    // Returns the saved locator, or null when the object did not come from unmarshalling.
    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

}
