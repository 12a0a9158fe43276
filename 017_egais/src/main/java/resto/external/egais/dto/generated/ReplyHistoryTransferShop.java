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
 * Children may appear in any order. Note that the namespace is ReplyHistoryShop, not the class
 * name.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ReplyHistoryTransferShop", namespace = "http://fsrar.ru/WEGAIS/ReplyHistoryShop", propOrder = {

})
public class ReplyHistoryTransferShop implements Locatable {

    // xs:dateTime converted through Adapter1, so both date and time are kept.
    @XmlElement(name = "ReplyDate", namespace = "http://fsrar.ru/WEGAIS/ReplyHistoryShop", required = true, type = String.class)
    @XmlJavaTypeAdapter(Adapter1 .class)
    @XmlSchemaType(name = "dateTime")
    protected Date replyDate;
    // No name is given, so the element name is taken from the field name, monthReport, in lower
    // camel case. Renaming the field would change the XML element.
    @XmlElement(namespace = "http://fsrar.ru/WEGAIS/ReplyHistoryShop", required = true)
    protected String monthReport;
    // Element name also comes from the field name. The value is kept as a String, with no numeric
    // checking.
    @XmlElement(namespace = "http://fsrar.ru/WEGAIS/ReplyHistoryShop", required = true)
    protected String yearReport;
    @XmlElement(name = "AlcCode", namespace = "http://fsrar.ru/WEGAIS/ReplyHistoryShop", required = true)
    protected String alcCode;
    // Required wrapper around the repeating DocData entries.
    @XmlElement(name = "History", namespace = "http://fsrar.ru/WEGAIS/ReplyHistoryShop", required = true)
    protected History history;
    @XmlLocation
    @XmlTransient
    protected Locator locator;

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
     * Gets the value of the monthReport property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getMonthReport() {
        return monthReport;
    }

    /**
     * Sets the value of the monthReport property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setMonthReport(String value) {
        this.monthReport = value;
    }

    /**
     * Gets the value of the yearReport property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getYearReport() {
        return yearReport;
    }

    /**
     * Sets the value of the yearReport property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setYearReport(String value) {
        this.yearReport = value;
    }

    /**
     * Gets the value of the alcCode property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getAlcCode() {
        return alcCode;
    }

    /**
     * Sets the value of the alcCode property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setAlcCode(String value) {
        this.alcCode = value;
    }

    /**
     * Gets the value of the history property.
     * 
     * @return
     *     possible object is
     *     {@link History }
     *     
     */
    public History getHistory() {
        return history;
    }

    /**
     * Sets the value of the history property.
     * 
     * @param value
     *     allowed object is
     *     {@link History }
     *     
     */
    public void setHistory(History value) {
        this.history = value;
    }

    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }


    // Anonymous nested type for the History element. Its DocData entries keep document order.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "docData"
    })
    public static class History implements Locatable
    {

        @XmlElement(name = "DocData", namespace = "http://fsrar.ru/WEGAIS/ReplyHistoryShop")
        protected List<DocDataType> docData;
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        /**
         * Gets the value of the docData property.
         *
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the docData property.
         *
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getDocData().add(newItem);
         * </pre>
         *
         *
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link DocDataType }
         */
        public List<DocDataType> getDocData() {
            // Lazy creation means callers always get a list, which is empty when no DocData was
            // present.
            if (docData == null) {
                docData = new ArrayList<DocDataType>();
            }
            // Live list with no setter: changes made to it go straight into the marshalled output.
            return this.docData;
        }

        public Locator sourceLocation() {
            return locator;
        }

        public void setSourceLocation(Locator newLocator) {
            locator = newLocator;
        }

    }

}
