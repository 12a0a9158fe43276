package resto.external.egais.dto.generated;

import com.sun.xml.internal.bind.Locatable;
import com.sun.xml.internal.bind.annotation.XmlLocation;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.xml.sax.Locator;

/**
 * Same shape as MarkInfoTypeV1 but bound to the ProductRef_v2 namespace. Both use the type name
 * MarkInfoType, so the namespace alone tells the two apart, and objects of one class will not
 * unmarshal from documents of the other.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MarkInfoType", namespace = "http://fsrar.ru/WEGAIS/ProductRef_v2", propOrder = {
    "type",
    "ranges"
})
public class MarkInfoTypeV2
    implements Locatable
{

    // Required in the schema, yet null if absent and no validation is done on unmarshal.
    @XmlElement(name = "Type", namespace = "http://fsrar.ru/WEGAIS/ProductRef_v2", required = true)
    protected String type;
    // Null until set; guard against null before calling getRange() on it.
    @XmlElement(name = "Ranges", namespace = "http://fsrar.ru/WEGAIS/ProductRef_v2", required = true)
    protected Ranges ranges;
    // Source position set by the JAXB runtime on unmarshal; never written to XML, and null for
    // objects created in code.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the type property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getType() {
        return type;
    }

    /**
     * Sets the value of the type property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setType(String value) {
        this.type = value;
    }

    /**
     * Gets the value of the ranges property.
     * 
     * @return
     *     possible object is
     *     {@link Ranges }
     *     
     */
    public Ranges getRanges() {
        return ranges;
    }

    /**
     * Sets the value of the ranges property.
     * 
     * @param value
     *     allowed object is
     *     {@link Ranges }
     *     
     */
    public void setRanges(Ranges value) {
        this.ranges = value;
    }

    // Returns null unless the object came from parsing a document.
    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }


    // Anonymous nested type used only inside MarkInfoType of the v2 namespace.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "range"
    })
    public static class Ranges
        implements Locatable
    {

        // Written as repeated Range elements in list order; an empty list produces no Range
        // elements, despite the required flag.
        @XmlElement(name = "Range", namespace = "http://fsrar.ru/WEGAIS/ProductRef_v2", required = true)
        protected List<Range> range;
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        /**
         * Gets the value of the range property.
         * 
         * &lt;p&gt;This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a &lt;CODE&gt;set&lt;/CODE&gt; method for the range property.
         * 
         * &lt;p&gt;
         * For example, to add a new item, do as follows:
         * &lt;pre&gt;
         *    getRange().add(newItem);
         * &lt;/pre&gt;
         * 
         * 
         * &lt;p&gt;
         * Objects of the following type(s) are allowed in the list
         * {@link Range }
         * 
         * 
         */
        public List<Range> getRange() {
            // Lazy creation means this never returns null. The returned list is the backing list
            // itself, and the absence of a setter is deliberate.
            if (range == null) {
                range = new ArrayList<Range>();
            }
            return this.range;
        }

        public Locator sourceLocation() {
            return locator;
        }

        public void setSourceLocation(Locator newLocator) {
            locator = newLocator;
        }


        // The propOrder Identity, Rank, Start, Last fixes the element order on output and must
        // match the v2 schema.
        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "", propOrder = {
            "identity",
            "rank",
            "start",
            "last"
        })
        public static class Range
            implements Locatable
        {

            // Optional element; stays null when the document omits it.
            @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/ProductRef_v2")
            protected String identity;
            @XmlElement(name = "Rank", namespace = "http://fsrar.ru/WEGAIS/ProductRef_v2", required = true)
            protected String rank;
            // Start and Last are plain strings with no numeric handling or ordering check in this
            // class.
            @XmlElement(name = "Start", namespace = "http://fsrar.ru/WEGAIS/ProductRef_v2", required = true)
            protected String start;
            @XmlElement(name = "Last", namespace = "http://fsrar.ru/WEGAIS/ProductRef_v2", required = true)
            protected String last;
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
             * Gets the value of the rank property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getRank() {
                return rank;
            }

            /**
             * Sets the value of the rank property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setRank(String value) {
                this.rank = value;
            }

            /**
             * Gets the value of the start property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getStart() {
                return start;
            }

            /**
             * Sets the value of the start property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setStart(String value) {
                this.start = value;
            }

            /**
             * Gets the value of the last property.
             * 
             * @return
             *     possible object is
             *     {@link String }
             *     
             */
            public String getLast() {
                return last;
            }

            /**
             * Sets the value of the last property.
             * 
             * @param value
             *     allowed object is
             *     {@link String }
             *     
             */
            public void setLast(String value) {
                this.last = value;
            }

            public Locator sourceLocation() {
                return locator;
            }

            public void setSourceLocation(Locator newLocator) {
                locator = newLocator;
            }

        }

    }

}
