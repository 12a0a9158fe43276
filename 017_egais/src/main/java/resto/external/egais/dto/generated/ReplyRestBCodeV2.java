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
 * Same shape and namespace as ReplyRestBCode, but bound to the schema type ReplyRestBCode_v2.
 * Element order follows propOrder.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ReplyRestBCode_v2", namespace = "http://fsrar.ru/WEGAIS/ReplyRestBCode", propOrder = {
    "restsDate",
    "inform2RegId",
    "markInfo"
})
public class ReplyRestBCodeV2
    implements Locatable
{

    // Date held in Java, text in XML through Adapter1. Required, so leaving it null gives output
    // the schema rejects.
    @XmlElement(name = "RestsDate", namespace = "http://fsrar.ru/WEGAIS/ReplyRestBCode", required = true, type = String.class)
    @XmlJavaTypeAdapter(Adapter1 .class)
    @XmlSchemaType(name = "dateTime")
    protected Date restsDate;
    // Optional; a null value omits the element.
    @XmlElement(name = "Inform2RegId", namespace = "http://fsrar.ru/WEGAIS/ReplyRestBCode")
    protected String inform2RegId;
    // Unwrapped repeating MarkInfo elements. An empty list produces none.
    @XmlElement(name = "MarkInfo", namespace = "http://fsrar.ru/WEGAIS/ReplyRestBCode")
    protected List<AMCforDocType> markInfo;
    // Source position recorded on unmarshal; excluded from output.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the restsDate property.
     * 
     * @return
     *     possible object is
     *     {@link Date }
     *     
     */
    public Date getRestsDate() {
        return restsDate;
    }

    /**
     * Sets the value of the restsDate property.
     * 
     * @param value
     *     allowed object is
     *     {@link Date }
     *     
     */
    public void setRestsDate(Date value) {
        this.restsDate = value;
    }

    /**
     * Gets the value of the inform2RegId property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getInform2RegId() {
        return inform2RegId;
    }

    /**
     * Sets the value of the inform2RegId property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setInform2RegId(String value) {
        this.inform2RegId = value;
    }

    /**
     * Gets the value of the markInfo property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the markInfo property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getMarkInfo().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link AMCforDocType }
     * 
     * 
     */
    public List<AMCforDocType> getMarkInfo() {
        // Never returns null. The list is created on first access and mutated in place, since no
        // setter exists.
        if (markInfo == null) {
            markInfo = new ArrayList<AMCforDocType>();
        }
        return this.markInfo;
    }

    // Null for objects built in code rather than parsed.
    @Override
    public Locator sourceLocation() {
        return locator;
    }

    @Override
    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

}
