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
 * <p>Java class for ProductContractType complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ProductContractType", namespace = "http://fsrar.ru/WEGAIS/ClientRef", propOrder = {

})
public class ProductContractTypeV1
    implements Locatable
{

    // Required by the schema; JAXB does not check this on unmarshal, so it may be null.
    @XmlElement(namespace = "http://fsrar.ru/WEGAIS/ClientRef", required = true)
    protected String number;
    // xs:date, not dateTime, converted through Adapter2 rather than the Adapter1 used for
    // EXCISE_DATE. Any time part of the Date depends on how Adapter2 converts it.
    @XmlElement(namespace = "http://fsrar.ru/WEGAIS/ClientRef", required = true, type = String.class)
    @XmlJavaTypeAdapter(Adapter2 .class)
    @XmlSchemaType(name = "date")
    protected Date date;
    // Required by the schema, but it is not enforced here and can be null after unmarshal.
    @XmlElement(name = "Supplier", namespace = "http://fsrar.ru/WEGAIS/ClientRef", required = true)
    protected OrgInfo supplier;
    // Same OrgInfo type as supplier; the XML element name is the only thing that tells the two
    // roles apart.
    @XmlElement(name = "Contragent", namespace = "http://fsrar.ru/WEGAIS/ClientRef", required = true)
    protected OrgInfo contragent;
    // Runtime-only source position, excluded from XML.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the number property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getNumber() {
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
    public void setNumber(String value) {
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
     * Gets the value of the supplier property.
     * 
     * @return
     *     possible object is
     *     {@link OrgInfo }
     *     
     */
    public OrgInfo getSupplier() {
        return supplier;
    }

    /**
     * Sets the value of the supplier property.
     * 
     * @param value
     *     allowed object is
     *     {@link OrgInfo }
     *     
     */
    public void setSupplier(OrgInfo value) {
        this.supplier = value;
    }

    /**
     * Gets the value of the contragent property.
     * 
     * @return
     *     possible object is
     *     {@link OrgInfo }
     *     
     */
    public OrgInfo getContragent() {
        return contragent;
    }

    /**
     * Sets the value of the contragent property.
     * 
     * @param value
     *     allowed object is
     *     {@link OrgInfo }
     *     
     */
    public void setContragent(OrgInfo value) {
        this.contragent = value;
    }

    // Null for instances created in code.
    public Locator sourceLocation() {
        return locator;
    }

    // Called by the JAXB runtime during unmarshal.
    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

}
