package resto.external.egais.dto.generated;

import com.sun.xml.internal.bind.Locatable;
import com.sun.xml.internal.bind.annotation.XmlLocation;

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
 * <p>Java class for NoAnswerTTN complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="NoAnswerTTN">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;all>
 *         &lt;element name="Consignee" type="{http://fsrar.ru/WEGAIS/ClientRef}INNType"/>
 *         &lt;element name="ReplyDate" type="{http://fsrar.ru/WEGAIS/Common}UTCDATETIMEType"/>
 *         &lt;element name="ttnlist">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element name="NoAnswer" type="{http://fsrar.ru/WEGAIS/ReplyNoAnswerTTN}NoAnswerType" maxOccurs="unbounded" minOccurs="0"/>
 *                 &lt;/sequence>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *       &lt;/all>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NoAnswerTTN", namespace = "http://fsrar.ru/WEGAIS/ReplyNoAnswerTTN", propOrder = {

})
public class NoAnswerTTN
    implements Locatable
{

    // The all group (empty propOrder) allows Consignee, ReplyDate and ttnlist in any order on
    // input.
    @XmlElement(name = "Consignee", namespace = "http://fsrar.ru/WEGAIS/ReplyNoAnswerTTN", required = true)
    protected String consignee;
    // Bound as a String and converted to Date by Adapter1, so the text format is decided there and
    // not by JAXB's default dateTime handling.
    @XmlElement(name = "ReplyDate", namespace = "http://fsrar.ru/WEGAIS/ReplyNoAnswerTTN", required = true, type = String.class)
    @XmlJavaTypeAdapter(Adapter1 .class)
    @XmlSchemaType(name = "dateTime")
    protected Date replyDate;
    // With no name given, the element name defaults to the field name, ttnlist, in lower case.
    @XmlElement(namespace = "http://fsrar.ru/WEGAIS/ReplyNoAnswerTTN", required = true)
    protected Ttnlist ttnlist;
    // Parse position recorded by the runtime; not part of the XML.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the consignee property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getConsignee() {
        return consignee;
    }

    /**
     * Sets the value of the consignee property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setConsignee(String value) {
        this.consignee = value;
    }

    /**
     * Gets the value of the replyDate property.
     * 
     * @return
     *     possible object is
     *     {@link Date }
     *     
     */
    public Date getReplyDate() {
        return replyDate;
    }

    /**
     * Sets the value of the replyDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link Date }
     *     
     */
    public void setReplyDate(Date value) {
        this.replyDate = value;
    }

    /**
     * Gets the value of the ttnlist property.
     * 
     * @return
     *     possible object is
     *     {@link Ttnlist }
     *     
     */
    public Ttnlist getTtnlist() {
        return ttnlist;
    }

    /**
     * Sets the value of the ttnlist property.
     * 
     * @param value
     *     allowed object is
     *     {@link Ttnlist }
     *     
     */
    public void setTtnlist(Ttnlist value) {
        this.ttnlist = value;
    }

    // Returns null for objects created in code.
    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element name="NoAnswer" type="{http://fsrar.ru/WEGAIS/ReplyNoAnswerTTN}NoAnswerType" maxOccurs="unbounded" minOccurs="0"/>
     *       &lt;/sequence>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "noAnswer"
    })
    public static class Ttnlist
        implements Locatable
    {

        // The schema allows zero or more entries (minOccurs 0), so an empty ttnlist is valid and
        // gives an empty list.
        @XmlElement(name = "NoAnswer", namespace = "http://fsrar.ru/WEGAIS/ReplyNoAnswerTTN")
        protected List<NoAnswerType> noAnswer;
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        /**
         * Gets the value of the noAnswer property.
         * 
         * &lt;p&gt;This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a &lt;CODE&gt;set&lt;/CODE&gt; method for the noAnswer property.
         * 
         * &lt;p&gt;
         * For example, to add a new item, do as follows:
         * &lt;pre&gt;
         *    getNoAnswer().add(newItem);
         * &lt;/pre&gt;
         * 
         * 
         * &lt;p&gt;
         * Objects of the following type(s) are allowed in the list
         * {@link NoAnswerType }
         * 
         * 
         */
        public List<NoAnswerType> getNoAnswer() {
            // Lazy creation, so this never returns null even if the document had no NoAnswer
            // entries; changes to the returned list are marshalled.
            if (noAnswer == null) {
                noAnswer = new ArrayList<NoAnswerType>();
            }
            return this.noAnswer;
        }

        public Locator sourceLocation() {
            return locator;
        }

        public void setSourceLocation(Locator newLocator) {
            locator = newLocator;
        }

    }

}
