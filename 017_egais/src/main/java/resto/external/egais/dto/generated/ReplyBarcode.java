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
 * The empty propOrder maps to an xs:all group, so QueryNumber, Date and Marks may come in any
 * order but each at most once.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ReplyBarcode", namespace = "http://fsrar.ru/WEGAIS/ReplyBarcode", propOrder = {

})
public class ReplyBarcode
    implements Locatable
{

    // Marked required, but the field stays null if QueryNumber is missing from the input.
    @XmlElement(name = "QueryNumber", namespace = "http://fsrar.ru/WEGAIS/ReplyBarcode", required = true)
    protected String queryNumber;
    // Marshalled as a string through Adapter1 using the xs:dateTime lexical form; any Date
    // formatting or parsing rules come from that adapter.
    @XmlElement(name = "Date", namespace = "http://fsrar.ru/WEGAIS/ReplyBarcode", required = true, type = String.class)
    @XmlJavaTypeAdapter(Adapter1 .class)
    @XmlSchemaType(name = "dateTime")
    protected Date date;
    @XmlElement(name = "Marks", namespace = "http://fsrar.ru/WEGAIS/ReplyBarcode", required = true)
    protected ReplyBarcode.Marks marks;
    // Set by the JAXB unmarshaller to this element's source position; it is never marshalled.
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
     *     {@link ReplyBarcode.Marks }
     *     
     */
    public ReplyBarcode.Marks getMarks() {
        return marks;
    }

    /**
     * Sets the value of the marks property.
     * 
     * @param value
     *     allowed object is
     *     {@link ReplyBarcode.Marks }
     *     
     */
    public void setMarks(ReplyBarcode.Marks value) {
        this.marks = value;
    }

    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }


    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "mark"
    })
    public static class Marks
        implements Locatable
    {

        // Marked required, so the schema expects at least one Mark; the getter still returns an
        // empty list when none were read.
        @XmlElement(name = "Mark", namespace = "http://fsrar.ru/WEGAIS/ReplyBarcode", required = true)
        protected List<BarcodeType> mark;
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        public List<BarcodeType> getMark() {
            // Created on first access; callers add marks to the returned list, because there is no
            // setter.
            if (mark == null) {
                mark = new ArrayList<BarcodeType>();
            }
            return this.mark;
        }

        public Locator sourceLocation() {
            return locator;
        }

        public void setSourceLocation(Locator newLocator) {
            locator = newLocator;
        }

    }

}
