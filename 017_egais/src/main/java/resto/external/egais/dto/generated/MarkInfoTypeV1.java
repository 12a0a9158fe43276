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
 * Maps the MarkInfoType complex type of the ProductRef namespace. Fields are bound directly (FIELD
 * access), so getters and setters play no part in marshalling, and propOrder fixes the element
 * order on output: Type first, then Ranges.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MarkInfoType", namespace = "http://fsrar.ru/WEGAIS/ProductRef", propOrder = {
    "type",
    "ranges"
})
public class MarkInfoTypeV1
    implements Locatable
{

    // Marked required, but JAXB does not enforce that on unmarshal without schema validation; a
    // document missing Type leaves this null.
    @XmlElement(name = "Type", namespace = "http://fsrar.ru/WEGAIS/ProductRef", required = true)
    protected String type;
    // Null until set or unmarshalled; callers reading ranges must check for null before calling
    // getRange().
    @XmlElement(name = "Ranges", namespace = "http://fsrar.ru/WEGAIS/ProductRef", required = true)
    protected Ranges ranges;
    // Filled by the JAXB runtime with the position of this element in the source XML when
    // unmarshalled; excluded from the XML output by XmlTransient. It stays null for objects built
    // in code.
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

    // Returns the parse position recorded by the runtime, or null if the object was not
    // unmarshalled from a document.
    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }


    // Anonymous schema type (empty name), so it binds only as the Ranges child of MarkInfoType and
    // has no global type name of its own.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "range"
    })
    public static class Ranges
        implements Locatable
    {

        // Each list entry becomes one Range element in list order; an empty list writes no Range
        // elements at all, even though the element is marked required.
        @XmlElement(name = "Range", namespace = "http://fsrar.ru/WEGAIS/ProductRef", required = true)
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
            // Created lazily so callers never receive null. The list is live and has no setter, so
            // adding to or clearing the returned list changes what gets marshalled.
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


        // One numbered range of marks. propOrder fixes the output order as Identity, Rank, Start,
        // Last, so the field order must not be changed without matching the schema.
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

            // The only optional element of the range: without required it may be absent, and then
            // this stays null.
            @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/ProductRef")
            protected String identity;
            @XmlElement(name = "Rank", namespace = "http://fsrar.ru/WEGAIS/ProductRef", required = true)
            protected String rank;
            // Start and Last are kept as strings, so no numeric parsing or range check happens
            // here; comparing them as numbers is left to the caller.
            @XmlElement(name = "Start", namespace = "http://fsrar.ru/WEGAIS/ProductRef", required = true)
            protected String start;
            @XmlElement(name = "Last", namespace = "http://fsrar.ru/WEGAIS/ProductRef", required = true)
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
