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
 * <p>Java class for QueryBarcode complex type.
 * 
 * <p>The following schema fragment specifies the expected content
 * contained within this class.
 * 
 * <pre>
 * &lt;complexType name="QueryBarcode">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element name="QueryNumber" type="{http://fsrar.ru/WEGAIS/QueryBarcode}IdStringType50"/>
 *         &lt;element name="Date" type="{http://fsrar.ru/WEGAIS/QueryBarcode}TimestampType"/>
 *         &lt;element name="Marks">
 *           &lt;complexType>
 *             &lt;complexContent>
 *               &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *                 &lt;sequence>
 *                   &lt;element name="Mark" type="{http://fsrar.ru/WEGAIS/QueryBarcode}MarkType" maxOccurs="unbounded"/>
 *                 &lt;/sequence>
 *               &lt;/restriction>
 *             &lt;/complexContent>
 *           &lt;/complexType>
 *         &lt;/element>
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "QueryBarcode", namespace = "http://fsrar.ru/WEGAIS/QueryBarcode", propOrder = {
    "queryNumber",
    "date",
    "marks"
})
public class QueryBarcode implements Locatable
{

    // propOrder fixes the output order as QueryNumber, Date, Marks, matching the schema sequence.
    @XmlElement(name = "QueryNumber", namespace = "http://fsrar.ru/WEGAIS/QueryBarcode", required = true)
    protected String queryNumber;
    // The field is a Date, but type = String.class and the Adapter1 adapter handle the conversion
    // to and from the XML dateTime text.
    @XmlElement(name = "Date", namespace = "http://fsrar.ru/WEGAIS/QueryBarcode", required = true, type = String.class)
    @XmlJavaTypeAdapter(Adapter1 .class)
    @XmlSchemaType(name = "dateTime")
    protected Date date;
    // Required wrapper element; it must be non-null when marshalling so that at least one Mark can
    // be written.
    @XmlElement(name = "Marks", namespace = "http://fsrar.ru/WEGAIS/QueryBarcode", required = true)
    protected QueryBarcode.Marks marks;
    // Runtime-only source position, never marshalled.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the queryNumber property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getQueryNumber() {
        return queryNumber;
    }

    /**
     * Sets the value of the queryNumber property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setQueryNumber(String value) {
        this.queryNumber = value;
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
     * Gets the value of the marks property.
     * 
     * @return
     *     possible object is
     *     {@link QueryBarcode.Marks }
     *     
     */
    public QueryBarcode.Marks getMarks() {
        return marks;
    }

    /**
     * Sets the value of the marks property.
     * 
     * @param value
     *     allowed object is
     *     {@link QueryBarcode.Marks }
     *     
     */
    public void setMarks(QueryBarcode.Marks value) {
        this.marks = value;
    }

    // Null for instances not produced by unmarshalling.
    public org.xml.sax.Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(org.xml.sax.Locator newLocator) {
        locator = newLocator;
    }


    /**
     * <p>Java class for anonymous complex type.
     * 
     * <p>The following schema fragment specifies the expected content
     * contained within this class.
     * 
     * <pre>
     * &lt;complexType>
     *   &lt;complexContent>
     *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
     *       &lt;sequence>
     *         &lt;element name="Mark" type="{http://fsrar.ru/WEGAIS/QueryBarcode}MarkType" maxOccurs="unbounded"/>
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
        "mark"
    })
    public static class Marks implements Locatable
    {

        // The Marks wrapper has its own list; the schema requires at least one Mark.
        @XmlElement(name = "Mark", namespace = "http://fsrar.ru/WEGAIS/QueryBarcode", required = true)
        protected List<MarkType> mark;
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        /**
         * Gets the value of the mark property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the mark property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getMark().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link MarkType }
         * 
         * 
         */
        public List<MarkType> getMark() {
            // Lazy creation avoids a null return; an absent Mark list reads as empty.
            if (mark == null) {
                mark = new ArrayList<MarkType>();
            }
            return this.mark;
        }

        // Source position of the Marks element, or null.
        public org.xml.sax.Locator sourceLocation() {
            return locator;
        }

        public void setSourceLocation(org.xml.sax.Locator newLocator) {
            locator = newLocator;
        }

    }

}
