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
 * propOrder fixes the sequence Sensor, Producer, Data; marshalled output follows this order, and
 * reordering it breaks schema conformance.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Asiiu", namespace = "http://fsrar.ru/WEGAIS/Asiiu", propOrder = {
    "sensor",
    "producer",
    "data"
})
public class Asiiu
    implements Locatable
{

    // The nested Sensor type here is Asiiu.Sensor in the Asiiu namespace, distinct from
    // AsiiuTime.Sensor despite the same shape.
    @XmlElement(name = "Sensor", namespace = "http://fsrar.ru/WEGAIS/Asiiu", required = true)
    protected Sensor sensor;
    // Required, but null is accepted by the setter and is left out when marshalling.
    @XmlElement(name = "Producer", namespace = "http://fsrar.ru/WEGAIS/Asiiu", required = true)
    protected OrgInfoRusV2 producer;
    // Refers to the nested Asiiu.Data, whose positions are DataTypeA items.
    @XmlElement(name = "Data", namespace = "http://fsrar.ru/WEGAIS/Asiiu", required = true)
    protected Data data;
    // Filled with the source position during unmarshalling; never written out.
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

    // Null unless this instance came from parsed XML.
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
     *         &lt;element ref="{http://fsrar.ru/WEGAIS/Asiiu}Position" maxOccurs="unbounded"/>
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

        // One or more Position entries per the schema; an empty list is not rejected here.
        @XmlElement(name = "Position", namespace = "http://fsrar.ru/WEGAIS/Asiiu", required = true)
        protected List<DataTypeA> position;
        // Source position of the Data element; transient.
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
         * {@link DataTypeA }
         * 
         * 
         */
        public List<DataTypeA> getPosition() {
            // Created on first access, so this getter never returns null and an absent Data body
            // gives an empty list.
            if (position == null) {
                // Kept in the field so that later add() calls through the returned list are
                // marshalled.
                position = new ArrayList<DataTypeA>();
            }
            return this.position;
        }

        // Null for instances built in code.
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
     *         &lt;element ref="{http://fsrar.ru/WEGAIS/Asiiu}SensorNumber"/>
     *         &lt;element ref="{http://fsrar.ru/WEGAIS/Asiiu}PlaceId"/>
     *         &lt;element ref="{http://fsrar.ru/WEGAIS/Asiiu}SensorModel"/>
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

        // The three sensor fields form an xs:all group, so they may arrive in any order; all are
        // required but not null-checked.
        @XmlElement(name = "SensorNumber", namespace = "http://fsrar.ru/WEGAIS/Asiiu", required = true)
        protected String sensorNumber;
        @XmlElement(name = "PlaceId", namespace = "http://fsrar.ru/WEGAIS/Asiiu", required = true)
        protected String placeId;
        @XmlElement(name = "SensorModel", namespace = "http://fsrar.ru/WEGAIS/Asiiu", required = true)
        protected String sensorModel;
        // Source position of the Sensor element; not serialized.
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

        // Null unless unmarshalled.
        public Locator sourceLocation() {
            return locator;
        }

        public void setSourceLocation(Locator newLocator) {
            locator = newLocator;
        }

    }

}
