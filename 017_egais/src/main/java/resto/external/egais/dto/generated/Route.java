package resto.external.egais.dto.generated;

import com.sun.xml.internal.bind.Locatable;
import com.sun.xml.internal.bind.annotation.XmlLocation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.xml.sax.Locator;

/**
 * <p>Java class Route complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Route", namespace = "http://fsrar.ru/WEGAIS/Route", propOrder = {
    "number",
    "date",
    "ownership",
    "wbRegId",
    "parentRoutes",
    "trantype",
    "trancompany",
    "trancar",
    "trantrailer",
    "trancustomer",
    "trandriver",
    "tranloadpoint",
    "tranunloadpoint",
    "tranredirect",
    "tranforwarder",
    "quantity"
})
public class Route
    implements Locatable
{

    // Field access with a fixed propOrder: elements are emitted in exactly the listed order, so
    // adding a field means updating propOrder too.
    @XmlElement(name = "NUMBER", namespace = "http://fsrar.ru/WEGAIS/Route", required = true)
    protected String number;
    // Held as Date but written as the String produced by Adapter2; the schema type is xs:date, so
    // any time of day is not part of the XML form.
    @XmlElement(name = "Date", namespace = "http://fsrar.ru/WEGAIS/Route", required = true, type = String.class)
    @XmlJavaTypeAdapter(Adapter2 .class)
    @XmlSchemaType(name = "date")
    protected Date date;
    @XmlElement(name = "Ownership", namespace = "http://fsrar.ru/WEGAIS/Route", required = true)
    protected String ownership;
    @XmlElement(name = "WBRegId", namespace = "http://fsrar.ru/WEGAIS/Route", required = true)
    protected String wbRegId;
    // Required wrapper; when present its RouteId list is exposed through ParentRoutes.getRouteId.
    @XmlElement(name = "ParentRoutes", namespace = "http://fsrar.ru/WEGAIS/Route", required = true)
    protected Route.ParentRoutes parentRoutes;
    @XmlElement(name = "TRAN_TYPE", namespace = "http://fsrar.ru/WEGAIS/Route", required = true)
    protected String trantype;
    // Optional elements such as this stay null when omitted and are left out on marshalling when
    // null.
    @XmlElement(name = "TRAN_COMPANY", namespace = "http://fsrar.ru/WEGAIS/Route")
    protected String trancompany;
    @XmlElement(name = "TRAN_CAR", namespace = "http://fsrar.ru/WEGAIS/Route", required = true)
    protected String trancar;
    @XmlElement(name = "TRAN_TRAILER", namespace = "http://fsrar.ru/WEGAIS/Route")
    protected String trantrailer;
    @XmlElement(name = "TRAN_CUSTOMER", namespace = "http://fsrar.ru/WEGAIS/Route")
    protected String trancustomer;
    @XmlElement(name = "TRAN_DRIVER", namespace = "http://fsrar.ru/WEGAIS/Route")
    protected String trandriver;
    @XmlElement(name = "TRAN_LOADPOINT", namespace = "http://fsrar.ru/WEGAIS/Route", required = true)
    protected String tranloadpoint;
    @XmlElement(name = "TRAN_UNLOADPOINT", namespace = "http://fsrar.ru/WEGAIS/Route", required = true)
    protected String tranunloadpoint;
    @XmlElement(name = "TRAN_REDIRECT", namespace = "http://fsrar.ru/WEGAIS/Route")
    protected String tranredirect;
    @XmlElement(name = "TRAN_FORWARDER", namespace = "http://fsrar.ru/WEGAIS/Route")
    protected String tranforwarder;
    // BigDecimal keeps the exact decimal text of the quantity, avoiding binary floating-point
    // rounding.
    @XmlElement(name = "Quantity", namespace = "http://fsrar.ru/WEGAIS/Route", required = true)
    protected BigDecimal quantity;
    // Set only by the unmarshaller to record where this element was read; never serialized.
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
    public String getNUMBER() {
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
     * Gets the value of the ownership property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getOwnership() {
        return ownership;
    }

    /**
     * Sets the value of the ownership property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setOwnership(String value) {
        this.ownership = value;
    }

    /**
     * Gets the value of the wbRegId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getWBRegId() {
        return wbRegId;
    }

    /**
     * Sets the value of the wbRegId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setWBRegId(String value) {
        this.wbRegId = value;
    }

    /**
     * Gets the value of the parentRoutes property.
     * 
     * @return
     *     possible object is
     *     {@link Route.ParentRoutes }
     *     
     */
    public Route.ParentRoutes getParentRoutes() {
        return parentRoutes;
    }

    /**
     * Sets the value of the parentRoutes property.
     * 
     * @param value
     *     allowed object is
     *     {@link Route.ParentRoutes }
     *     
     */
    public void setParentRoutes(Route.ParentRoutes value) {
        this.parentRoutes = value;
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

    /**
     * Gets the value of the quantity property.
     * 
     * @return
     *     possible object is
     *     {@link BigDecimal }
     *     
     */
    public BigDecimal getQuantity() {
        return quantity;
    }

    /**
     * Sets the value of the quantity property.
     * 
     * @param value
     *     allowed object is
     *     {@link BigDecimal }
     *     
     */
    public void setQuantity(BigDecimal value) {
        this.quantity = value;
    }

    // Null for instances created in code.
    @Override
    public Locator sourceLocation() {
        return locator;
    }

    @Override
    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "routeId"
    })
    public static class ParentRoutes
        implements Locatable
    {

        // Repeated element mapped to a list; an empty list marshals to no RouteId children.
        @XmlElement(name = "RouteId", namespace = "http://fsrar.ru/WEGAIS/Route", required = true)
        protected List<String> routeId;
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        /**
         * Gets the value of the routeId property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the routeId property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getRouteId().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link String }
         * 
         * 
         */
        public List<String> getRouteId() {
            // Created lazily so callers always get a non-null list, even when no RouteId was read;
            // the list returned is the stored one, so edits change this object.
            if (routeId == null) {
                routeId = new ArrayList<String>();
            }
            return this.routeId;
        }

        // Null unless populated by unmarshalling.
        @Override
        public Locator sourceLocation() {
            return locator;
        }

        @Override
        public void setSourceLocation(Locator newLocator) {
            locator = newLocator;
        }

    }

}
