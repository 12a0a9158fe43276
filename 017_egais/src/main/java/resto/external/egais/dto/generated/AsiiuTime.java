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
 * Same Sensor, Producer, Data sequence as Asiiu, but every element is bound in the AsiiuTime
 * namespace, so the two types cannot read each other's XML.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AsiiuTime", namespace = "http://fsrar.ru/WEGAIS/AsiiuTime", propOrder = {
    "sensor",
    "producer",
    "data"
})
public class AsiiuTime
    implements Locatable
{

    // Binds AsiiuTime.Sensor, not Asiiu.Sensor; the nested classes share names only.
    @XmlElement(name = "Sensor", namespace = "http://fsrar.ru/WEGAIS/AsiiuTime", required = true)
    protected Sensor sensor;
    // Required, but a null value is accepted here and simply omitted on output.
    @XmlElement(name = "Producer", namespace = "http://fsrar.ru/WEGAIS/AsiiuTime", required = true)
    protected OrgInfoRusV2 producer;
    // AsiiuTime.Data, whose positions are DataTypeAT rather than DataTypeA.
    @XmlElement(name = "Data", namespace = "http://fsrar.ru/WEGAIS/AsiiuTime", required = true)
    protected Data data;
    // Filled by the unmarshaller with the source position; transient.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the sensor property.
     * 
     * @return
     *     possible object is
     *     {@link Sensor }
     *     
     */
    public Sensor getSensor() {
        return sensor;
    }

    /**
     * Sets the value of the sensor property.
     * 
     * @param value
     *     allowed object is
     *     {@link Sensor }
     *     
     */
    public void setSensor(Sensor value) {
        this.sensor = value;
    }

    /**
     * Gets the value of the producer property.
     * 
     * @return
     *     possible object is
     *     {@link OrgInfoRusV2 }
     *     
     */
    public OrgInfoRusV2 getProducer() {
        return producer;
    }

    /**
     * Sets the value of the producer property.
     * 
     * @param value
     *     allowed object is
     *     {@link OrgInfoRusV2 }
     *     
     */
    public void setProducer(OrgInfoRusV2 value) {
        this.producer = value;
    }

    /**
     * Gets the value of the data property.
     * 
     * @return
     *     possible object is
     *     {@link Data }
     *     
     */
    public Data getData() {
        return data;
    }

    /**
     * Sets the value of the data property.
     * 
     * @param value
     *     allowed object is
     *     {@link Data }
     *     
     */
    public void setData(Data value) {
        this.data = value;
    }

    // Null for objects not produced by unmarshalling.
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
     *         &lt;element ref="{http://fsrar.ru/WEGAIS/AsiiuTime}Position" maxOccurs="unbounded"/>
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
        "position"
    })
    public static class Data
        implements Locatable
    {

        // The schema asks for at least one Position; this class does not enforce that.
        @XmlElement(name = "Position", namespace = "http://fsrar.ru/WEGAIS/AsiiuTime", required = true)
        protected List<DataTypeAT> position;
        // Source position of this Data element; never marshalled.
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
         * {@link DataTypeAT }
         * 
         * 
         */
        public List<DataTypeAT> getPosition() {
            // Lazily created so callers always get a usable list, empty when no Position elements
            // were read.
            if (position == null) {
                // Stored back in the field so that changes made through the returned list are
                // kept.
                position = new ArrayList<DataTypeAT>();
            }
            return this.position;
        }

        // Null unless this instance came from parsed XML.
        public Locator sourceLocation() {
            return locator;
        }

        public void setSourceLocation(Locator newLocator) {
            locator = newLocator;
        }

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
     *       &lt;all>
     *         &lt;element ref="{http://fsrar.ru/WEGAIS/AsiiuTime}SensorNumber"/>
     *         &lt;element ref="{http://fsrar.ru/WEGAIS/AsiiuTime}PlaceId"/>
     *         &lt;element ref="{http://fsrar.ru/WEGAIS/AsiiuTime}SensorModel"/>
     *       &lt;/all>
     *     &lt;/restriction>
     *   &lt;/complexContent>
     * &lt;/complexType>
     * </pre>
     * 
     * 
     */
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {

    })
    public static class Sensor
        implements Locatable
    {

        // An xs:all group: the three elements may come in any order and each is required by the
        // schema only.
        @XmlElement(name = "SensorNumber", namespace = "http://fsrar.ru/WEGAIS/AsiiuTime", required = true)
        protected String sensorNumber;
        @XmlElement(name = "PlaceId", namespace = "http://fsrar.ru/WEGAIS/AsiiuTime", required = true)
        protected String placeId;
        @XmlElement(name = "SensorModel", namespace = "http://fsrar.ru/WEGAIS/AsiiuTime", required = true)
        protected String sensorModel;
        // Position of the Sensor element in the input; transient.
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        /**
         * Gets the value of the sensorNumber property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getSensorNumber() {
            return sensorNumber;
        }

        /**
         * Sets the value of the sensorNumber property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setSensorNumber(String value) {
            this.sensorNumber = value;
        }

        /**
         * Gets the value of the placeId property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getPlaceId() {
            return placeId;
        }

        /**
         * Sets the value of the placeId property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setPlaceId(String value) {
            this.placeId = value;
        }

        /**
         * Gets the value of the sensorModel property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getSensorModel() {
            return sensorModel;
        }

        /**
         * Sets the value of the sensorModel property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setSensorModel(String value) {
            this.sensorModel = value;
        }

        // Null for instances created in code.
        public Locator sourceLocation() {
            return locator;
        }

        public void setSourceLocation(Locator newLocator) {
            locator = newLocator;
        }

    }

}
