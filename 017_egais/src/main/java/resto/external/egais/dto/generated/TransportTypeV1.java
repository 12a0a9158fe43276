/*
 * Holds the ten optional transport details of a single waybill in the TTNSingle namespace, each
 * kept as plain text. JAXB writes each TRAN_ element into its field during unmarshalling and reads
 * the fields back when marshalling. The getters and setters just pass values through, and the
 * locator keeps the source position of the element. Nothing here checks or normalises the strings.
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
@XmlType(name = "TransportType", namespace = "http://fsrar.ru/WEGAIS/TTNSingle", propOrder = {

})
public class TransportTypeV1
        implements Locatable
{

    // No element is marked required, so an absent TRAN_ element leaves its field null, and a null
    // field is left out when marshalling.
    @XmlElement(name = "TRAN_TYPE", namespace = "http://fsrar.ru/WEGAIS/TTNSingle")
    protected String trantype;
    @XmlElement(name = "TRAN_COMPANY", namespace = "http://fsrar.ru/WEGAIS/TTNSingle")
    protected String trancompany;
    @XmlElement(name = "TRAN_CAR", namespace = "http://fsrar.ru/WEGAIS/TTNSingle")
    protected String trancar;
    @XmlElement(name = "TRAN_TRAILER", namespace = "http://fsrar.ru/WEGAIS/TTNSingle")
    protected String trantrailer;
    @XmlElement(name = "TRAN_CUSTOMER", namespace = "http://fsrar.ru/WEGAIS/TTNSingle")
    protected String trancustomer;
    @XmlElement(name = "TRAN_DRIVER", namespace = "http://fsrar.ru/WEGAIS/TTNSingle")
    protected String trandriver;
    @XmlElement(name = "TRAN_LOADPOINT", namespace = "http://fsrar.ru/WEGAIS/TTNSingle")
    protected String tranloadpoint;
    @XmlElement(name = "TRAN_UNLOADPOINT", namespace = "http://fsrar.ru/WEGAIS/TTNSingle")
    protected String tranunloadpoint;
    // Each field is only as free-form as a String allows; any value, empty text included, is
    // accepted as is.
    @XmlElement(name = "TRAN_REDIRECT", namespace = "http://fsrar.ru/WEGAIS/TTNSingle")
    protected String tranredirect;
    @XmlElement(name = "TRAN_FORWARDER", namespace = "http://fsrar.ru/WEGAIS/TTNSingle")
    protected String tranforwarder;

    // XmlLocation makes the JAXB reference implementation store the SAX locator here while
    // unmarshalling; XmlTransient keeps it out of the output.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    // The getter names copy the element names without the underscore. With field access they play
    // no part in binding, so renaming them affects only Java callers.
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

    // Returns the stored locator, or null if the object was not unmarshalled or the locator was
    // never set.
    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

}
