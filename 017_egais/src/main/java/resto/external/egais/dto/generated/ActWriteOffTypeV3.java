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
 * <p>Java class for ActWriteOffType_v3 complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ActWriteOffType_v3", namespace = "http://fsrar.ru/WEGAIS/ActWriteOff_v3", propOrder = {
    "identity",
    "header",
    "content"
})
public class ActWriteOffTypeV3
    implements Locatable
{

    // Optional element: null here means the Identity element is left out when marshalled.
    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/ActWriteOff_v3")
    protected String identity;
    // Required by the schema, but nothing here enforces it; a null header leaves the element out
    // of the output.
    @XmlElement(name = "Header", namespace = "http://fsrar.ru/WEGAIS/ActWriteOff_v3", required = true)
    protected Header header;
    // Required element that holds the list of write-off positions.
    @XmlElement(name = "Content", namespace = "http://fsrar.ru/WEGAIS/ActWriteOff_v3", required = true)
    protected Content content;
    // Filled by the JAXB runtime with the parse position when this object is unmarshalled; it is
    // never written to XML.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the identity property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getIdentity() {
        return identity;
    }

    /**
     * Sets the value of the identity property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setIdentity(String value) {
        this.identity = value;
    }

    /**
     * Gets the value of the header property.
     * 
     * @return
     *     possible object is
     *     {@link Header }
     *     
     */
    public Header getHeader() {
        return header;
    }

    /**
     * Sets the value of the header property.
     * 
     * @param value
     *     allowed object is
     *     {@link Header }
     *     
     */
    public void setHeader(Header value) {
        this.header = value;
    }

    /**
     * Gets the value of the content property.
     * 
     * @return
     *     possible object is
     *     {@link Content }
     *     
     */
    public Content getContent() {
        return content;
    }

    /**
     * Sets the value of the content property.
     * 
     * @param value
     *     allowed object is
     *     {@link Content }
     *     
     */
    public void setContent(Content value) {
        this.content = value;
    }

    // Returns null for objects built in code rather than read from XML.
    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }


    /**
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "position"
    })
    public static class Content
        implements Locatable
    {

        // Each list entry becomes one repeated Position element, in list order.
        @XmlElement(name = "Position", namespace = "http://fsrar.ru/WEGAIS/ActWriteOff_v3", required = true)
        protected List<ActWriteOffPositionType3> position;
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        /**
         * Gets the value of the position property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the position property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getPosition().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link ActWriteOffPositionType3 }
         * 
         * 
         */
        public List<ActWriteOffPositionType3> getPosition() {
            // Creates the list lazily, so callers never see null; an absent Position element and
            // an empty list look alike here.
            if (position == null) {
                position = new ArrayList<ActWriteOffPositionType3>();
            }
            // Returns the live list, so changes made by the caller go straight into this object.
            return this.position;
        }

        public Locator sourceLocation() {
            return locator;
        }

        public void setSourceLocation(Locator newLocator) {
            locator = newLocator;
        }

    }


    /**
     * <p>Java class for anonymous complex type.
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {

    })
    public static class Header
        implements Locatable
    {

        @XmlElement(name = "ActNumber", namespace = "http://fsrar.ru/WEGAIS/ActWriteOff_v3", required = true)
        protected String actNumber;
        // The Java field is a Date, but the XML holds a string; Adapter2 converts it as a date
        // without time.
        @XmlElement(name = "ActDate", namespace = "http://fsrar.ru/WEGAIS/ActWriteOff_v3", required = true, type = String.class)
        @XmlJavaTypeAdapter(value = Adapter2.class)
        @XmlSchemaType(name = "date")
        protected Date actDate;
        // Written as the enum's string value, so it must match one of the TypeWriteOff constants
        // when read.
        @XmlElement(name = "TypeWriteOff", namespace = "http://fsrar.ru/WEGAIS/ActWriteOff_v3", required = true)
        @XmlSchemaType(name = "string")
        protected TypeWriteOff typeWriteOff;
        // Optional free-text note; null leaves it out.
        @XmlElement(name = "Note", namespace = "http://fsrar.ru/WEGAIS/ActWriteOff_v3")
        protected String note;
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        /**
         * Gets the value of the actNumber property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getActNumber() {
            return actNumber;
        }

        /**
         * Sets the value of the actNumber property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setActNumber(String value) {
            this.actNumber = value;
        }

        /**
         * Gets the value of the actDate property.
         * 
         * @return
         *     possible object is
         *     {@link Date }
         *     
         */
        public Date getActDate() {
            return actDate;
        }

        /**
         * Sets the value of the actDate property.
         * 
         * @param value
         *     allowed object is
         *     {@link Date }
         *     
         */
        public void setActDate(Date value) {
            this.actDate = value;
        }

        /**
         * Gets the value of the typeWriteOff property.
         * 
         * @return
         *     possible object is
         *     {@link TypeWriteOff }
         *     
         */
        public TypeWriteOff getTypeWriteOff() {
            return typeWriteOff;
        }

        /**
         * Sets the value of the typeWriteOff property.
         * 
         * @param value
         *     allowed object is
         *     {@link TypeWriteOff }
         *     
         */
        public void setTypeWriteOff(TypeWriteOff value) {
            this.typeWriteOff = value;
        }

        /**
         * Gets the value of the note property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getNote() {
            return note;
        }

        /**
         * Sets the value of the note property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setNote(String value) {
            this.note = value;
        }

        // Null unless this object was unmarshalled with location tracking.
        public Locator sourceLocation() {
            return locator;
        }

        public void setSourceLocation(Locator newLocator) {
            locator = newLocator;
        }

    }

}
