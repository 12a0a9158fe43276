package resto.external.egais.dto.generated;

import com.sun.xml.internal.bind.Locatable;
import com.sun.xml.internal.bind.annotation.XmlLocation;

import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.xml.sax.Locator;

/**
 * Only RegId is required. Every other element is optional, and the empty propOrder (xs:all) allows
 * them in any order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ReportImportedType", namespace = "http://fsrar.ru/WEGAIS/RequestAdjustmentData", propOrder = {

})
public class RequestAdjustmentReportImportedType
        implements Locatable
{

    // The required flag is not checked without a schema, so the field may be null after
    // unmarshalling.
    @XmlElement(name = "RegId", namespace = "http://fsrar.ru/WEGAIS/RequestAdjustmentData", required = true)
    protected String regId;
    // The XML element is NUMBER, in upper case. Element names are case-sensitive, so "Number"
    // would not bind here.
    @XmlElement(name = "NUMBER", namespace = "http://fsrar.ru/WEGAIS/RequestAdjustmentData")
    protected String number;
    // Date, ImportedDate and GTDDate are all converted through Adapter2 as xs:date. Each of them
    // is null when absent.
    @XmlElement(name = "Date", namespace = "http://fsrar.ru/WEGAIS/RequestAdjustmentData", type = String.class)
    @XmlJavaTypeAdapter(Adapter2 .class)
    @XmlSchemaType(name = "date")
    protected Date date;
    // Null when the ImportedDate element is missing.
    @XmlElement(name = "ImportedDate", namespace = "http://fsrar.ru/WEGAIS/RequestAdjustmentData", type = String.class)
    @XmlJavaTypeAdapter(Adapter2 .class)
    @XmlSchemaType(name = "date")
    protected Date importedDate;
    // Bound to the upper-case GTDNUMBER element. It pairs with GTDDate below.
    @XmlElement(name = "GTDNUMBER", namespace = "http://fsrar.ru/WEGAIS/RequestAdjustmentData")
    protected String gtdnumber;
    // The element name GTDDate uses different casing from GTDNUMBER, and each must be matched
    // exactly.
    @XmlElement(name = "GTDDate", namespace = "http://fsrar.ru/WEGAIS/RequestAdjustmentData", type = String.class)
    @XmlJavaTypeAdapter(Adapter2 .class)
    @XmlSchemaType(name = "date")
    protected Date gtdDate;
    // Held as plain text, with no checks applied.
    @XmlElement(name = "Country", namespace = "http://fsrar.ru/WEGAIS/RequestAdjustmentData")
    protected String country;
    // This annotation has no name, so JAXB uses the field name, supplierOwnerid, as the element
    // name. Renaming the field changes the XML element it binds to.
    @XmlElement(namespace = "http://fsrar.ru/WEGAIS/RequestAdjustmentData")
    protected String supplierOwnerid;
    // Set by the JAXB runtime during parsing. It is never marshalled.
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
     * Gets the value of the number property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getNUMBER() {
        // Returns the value of the NUMBER element, which may be null.
        return number;
    }

    /**
     * Sets the value of the number property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setNUMBER(String value) {
        this.number = value;
    }

    /**
     * Gets the value of the date property.
     * 
     * @return
     *     possible object is
     *     {@link Date }
     *     
     */
    public Date getDate() {
        return date;
    }

    /**
     * Sets the value of the date property.
     * 
     * @param value
     *     allowed object is
     *     {@link Date }
     *     
     */
    public void setDate(Date value) {
        this.date = value;
    }

    /**
     * Gets the value of the importedDate property.
     * 
     * @return
     *     possible object is
     *     {@link Date }
     *     
     */
    public Date getImportedDate() {
        return importedDate;
    }

    /**
     * Sets the value of the importedDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link Date }
     *     
     */
    public void setImportedDate(Date value) {
        this.importedDate = value;
    }

    /**
     * Gets the value of the gtdnumber property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getGTDNUMBER() {
        return gtdnumber;
    }

    /**
     * Sets the value of the gtdnumber property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setGTDNUMBER(String value) {
        this.gtdnumber = value;
    }

    /**
     * Gets the value of the gtdDate property.
     * 
     * @return
     *     possible object is
     *     {@link Date }
     *     
     */
    public Date getGTDDate() {
        return gtdDate;
    }

    /**
     * Sets the value of the gtdDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link Date }
     *     
     */
    public void setGTDDate(Date value) {
        this.gtdDate = value;
    }

    /**
     * Gets the value of the country property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getCountry() {
        return country;
    }

    /**
     * Sets the value of the country property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setCountry(String value) {
        this.country = value;
    }

    /**
     * Gets the value of the supplierOwnerid property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getSupplierOwnerid() {
        // Returns the value of the supplierOwnerid element. It is null when that element is
        // absent.
        return supplierOwnerid;
    }

    /**
     * Sets the value of the supplierOwnerid property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setSupplierOwnerid(String value) {
        this.supplierOwnerid = value;
    }

    /**
     * Gets the value of the locator property.
     * 
     * @return
     *     possible object is
     *     {@link Locator }
     *     
     */
    public Locator sourceLocation() {
        // Null when this object was not unmarshalled.
        return locator;
    }

    /**
     * Sets the value of the locator property.
     * 
     * @param newLocator
     *     allowed object is
     *     {@link Locator }
     *     
     */
    public void setSourceLocation(Locator newLocator) {
        this.locator = newLocator;
    }

}
