package resto.external.egais.dto.generated;

import com.sun.xml.internal.bind.Locatable;
import com.sun.xml.internal.bind.annotation.XmlLocation;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.xml.sax.Locator;

/**
 * Maps RouteType; the empty propOrder means child elements are bound as an unordered set, so
 * reordering fields here does not change the accepted input.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "RouteType", namespace = "http://fsrar.ru/WEGAIS/RequestAdjustmentData", propOrder = {

})
public class RequestAdjustmentRouteType implements Locatable {

    // Required fields (RegId, Date, TRAN_TYPE, TRAN_CAR, TRAN_LOADPOINT, TRAN_UNLOADPOINT) are
    // only declared so; nothing in this class checks them before marshalling.
    @XmlElement(name = "RegId", namespace = "http://fsrar.ru/WEGAIS/RequestAdjustmentData", required = true)
    protected String regId;
    // Unlike the report type, this Date is required, and it is still a date-only value converted
    // through Adapter2.
    @XmlElement(name = "Date", namespace = "http://fsrar.ru/WEGAIS/RequestAdjustmentData", required = true, type = String.class)
    @XmlJavaTypeAdapter(Adapter2 .class)
    @XmlSchemaType(name = "date")
    protected java.util.Date date;
    // Element names keep their upper-case underscored form from the schema, while Java names drop
    // the underscores; renaming a field must leave the annotation name untouched.
    @XmlElement(name = "TRAN_TYPE", namespace = "http://fsrar.ru/WEGAIS/RequestAdjustmentData", required = true)
    protected String trantype;
    // Optional; a null field is left out of the output rather than written as an empty element.
    @XmlElement(name = "TRAN_COMPANY", namespace = "http://fsrar.ru/WEGAIS/RequestAdjustmentData")
    protected String trancompany;
    @XmlElement(name = "TRAN_CAR", namespace = "http://fsrar.ru/WEGAIS/RequestAdjustmentData", required = true)
    protected String trancar;
    @XmlElement(name = "TRAN_TRAILER", namespace = "http://fsrar.ru/WEGAIS/RequestAdjustmentData")
    protected String trantrailer;
    @XmlElement(name = "TRAN_CUSTOMER", namespace = "http://fsrar.ru/WEGAIS/RequestAdjustmentData")
    protected String trancustomer;
    @XmlElement(name = "TRAN_DRIVER", namespace = "http://fsrar.ru/WEGAIS/RequestAdjustmentData")
    protected String trandriver;
    @XmlElement(name = "TRAN_LOADPOINT", namespace = "http://fsrar.ru/WEGAIS/RequestAdjustmentData", required = true)
    protected String tranloadpoint;
    @XmlElement(name = "TRAN_UNLOADPOINT", namespace = "http://fsrar.ru/WEGAIS/RequestAdjustmentData", required = true)
    protected String tranunloadpoint;
    @XmlElement(name = "TRAN_REDIRECT", namespace = "http://fsrar.ru/WEGAIS/RequestAdjustmentData")
    protected String tranredirect;
    @XmlElement(name = "TRAN_FORWARDER", namespace = "http://fsrar.ru/WEGAIS/RequestAdjustmentData")
    protected String tranforwarder;
    // Source position recorded on unmarshal and never written back.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the regId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getRegId() {
        return regId;
    }

    /**
     * Sets the value of the regId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setRegId(String value) {
        this.regId = value;
    }

    /**
     * Gets the value of the date property.
     * 
     * @return
     *     possible object is
     *     {@link java.util.Date }
     *     
     */
    public java.util.Date getDate() {
        return date;
    }

    /**
     * Sets the value of the date property.
     * 
     * @param value
     *     allowed object is
     *     {@link java.util.Date }
     *     
     */
    public void setDate(java.util.Date value) {
        this.date = value;
    }

    /**
     * Gets the value of the trantype property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTRANTYPE() {
        return trantype;
    }

    /**
     * Sets the value of the trantype property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTRANTYPE(String value) {
        this.trantype = value;
    }

    /**
     * Gets the value of the trancompany property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTRANCOMPANY() {
        return trancompany;
    }

    /**
     * Sets the value of the trancompany property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTRANCOMPANY(String value) {
        this.trancompany = value;
    }

    /**
     * Gets the value of the trancar property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTRANCAR() {
        return trancar;
    }

    /**
     * Sets the value of the trancar property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTRANCAR(String value) {
        this.trancar = value;
    }

    /**
     * Gets the value of the trantrailer property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTRANTRAILER() {
        return trantrailer;
    }

    /**
     * Sets the value of the trantrailer property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTRANTRAILER(String value) {
        this.trantrailer = value;
    }

    /**
     * Gets the value of the trancustomer property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTRANCUSTOMER() {
        return trancustomer;
    }

    /**
     * Sets the value of the trancustomer property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTRANCUSTOMER(String value) {
        this.trancustomer = value;
    }

    /**
     * Gets the value of the trandriver property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTRANDRIVER() {
        return trandriver;
    }

    /**
     * Sets the value of the trandriver property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTRANDRIVER(String value) {
        this.trandriver = value;
    }

    /**
     * Gets the value of the tranloadpoint property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTRANLOADPOINT() {
        return tranloadpoint;
    }

    /**
     * Sets the value of the tranloadpoint property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTRANLOADPOINT(String value) {
        this.tranloadpoint = value;
    }

    /**
     * Gets the value of the tranunloadpoint property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTRANUNLOADPOINT() {
        return tranunloadpoint;
    }

    /**
     * Sets the value of the tranunloadpoint property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTRANUNLOADPOINT(String value) {
        this.tranunloadpoint = value;
    }

    /**
     * Gets the value of the tranredirect property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTRANREDIRECT() {
        return tranredirect;
    }

    /**
     * Sets the value of the tranredirect property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTRANREDIRECT(String value) {
        this.tranredirect = value;
    }

    /**
     * Gets the value of the tranforwarder property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTRANFORWARDER() {
        return tranforwarder;
    }

    /**
     * Sets the value of the tranforwarder property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTRANFORWARDER(String value) {
        this.tranforwarder = value;
    }

    // Null unless the object came from parsed XML.
    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

}
