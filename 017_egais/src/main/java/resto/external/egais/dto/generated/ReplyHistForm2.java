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
 * Field access with an unordered, xs:all-style set of children.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ReplyHistForm2", namespace = "http://fsrar.ru/WEGAIS/ReplyHistForm2", propOrder = {

})
public class ReplyHistForm2 implements Locatable {

    // Optional, unlike the other two elements of this reply.
    @XmlElement(name = "InformF2RegId", namespace = "http://fsrar.ru/WEGAIS/ReplyHistForm2")
    protected String informF2RegId;
    // Uses Adapter1 with xs:dateTime, so the time of day is kept, unlike the date-only fields that
    // go through Adapter2.
    @XmlElement(name = "HistForm2Date", namespace = "http://fsrar.ru/WEGAIS/ReplyHistForm2", required = true, type = String.class)
    @XmlJavaTypeAdapter(Adapter1 .class)
    @XmlSchemaType(name = "dateTime")
    protected Date histForm2Date;
    // Required wrapper. Its operation list is held in the nested HistoryF2 type.
    @XmlElement(name = "HistoryF2", namespace = "http://fsrar.ru/WEGAIS/ReplyHistForm2", required = true)
    protected HistoryF2 historyF2;
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the informF2RegId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getInformF2RegId() {
        return informF2RegId;
    }

    /**
     * Sets the value of the informF2RegId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setInformF2RegId(String value) {
        this.informF2RegId = value;
    }

    /**
     * Gets the value of the histForm2Date property.
     * 
     * @return
     *     possible object is
     *     {@link Date }
     *     
     */
    public Date getHistForm2Date() {
        return histForm2Date;
    }

    /**
     * Sets the value of the histForm2Date property.
     * 
     * @param value
     *     allowed object is
     *     {@link Date }
     *     
     */
    public void setHistForm2Date(Date value) {
        this.histForm2Date = value;
    }

    /**
     * Gets the value of the historyF2 property.
     * 
     * @return
     *     possible object is
     *     {@link HistoryF2 }
     *     
     */
    public HistoryF2 getHistoryF2() {
        return historyF2;
    }

    /**
     * Sets the value of the historyF2 property.
     * 
     * @param value
     *     allowed object is
     *     {@link HistoryF2 }
     *     
     */
    public void setHistoryF2(HistoryF2 value) {
        this.historyF2 = value;
    }

    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }


    // Anonymous nested type for the HistoryF2 element. Its OperationB children repeat in document
    // order.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "operationB"
    })
    public static class HistoryF2 implements Locatable
    {

        @XmlElement(name = "OperationB", namespace = "http://fsrar.ru/WEGAIS/ReplyHistForm2")
        protected List<OperationBType2> operationB;
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        /**
         * Gets the value of the operationB property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the operationB property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getOperationB().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link OperationBType2 }
         * 
         * 
         */
        public List<OperationBType2> getOperationB() {
            // Creates the list lazily, so this never returns null. With no OperationB elements it
            // returns an empty list, and calling it on an object meant for output adds an empty
            // list.
            if (operationB == null) {
                operationB = new ArrayList<OperationBType2>();
            }
            // Returns the live list. There is no setter, so add or remove items through this
            // reference.
            return this.operationB;
        }

        public Locator sourceLocation() {
            return locator;
        }

        public void setSourceLocation(Locator newLocator) {
            locator = newLocator;
        }

    }

}
