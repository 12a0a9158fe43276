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
 * Field access binds the fields directly. Elements are written in propOrder sequence, so
 * reordering that list changes the XML output.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ReplyRestBCode", namespace = "http://fsrar.ru/WEGAIS/ReplyRestBCode", propOrder = {
    "restsDate",
    "inform2RegId",
    "markInfo"
})
public class ReplyRestBCode implements Locatable
{

    // Held as a Date but bound as a String through Adapter1, which does the text conversion in
    // both directions. Required, so a null value breaks schema validity.
    @XmlElement(name = "RestsDate", namespace = "http://fsrar.ru/WEGAIS/ReplyRestBCode", required = true, type = String.class)
    @XmlJavaTypeAdapter(Adapter1 .class)
    @XmlSchemaType(name = "dateTime")
    protected Date restsDate;
    // Optional; omitted when null.
    @XmlElement(name = "Inform2RegId", namespace = "http://fsrar.ru/WEGAIS/ReplyRestBCode")
    protected String inform2RegId;
    // Repeats as MarkInfo elements, with no wrapper element around them. A null or empty list
    // writes nothing.
    @XmlElement(name = "MarkInfo", namespace = "http://fsrar.ru/WEGAIS/ReplyRestBCode")
    protected List<AMCforDocType> markInfo;
    // Position of this element in the parsed input; never marshalled.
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
        // Lazy creation means this getter never returns null. Callers add items through the
        // returned live list, since there is no setter.
        if (markInfo == null) {
            markInfo = new ArrayList<AMCforDocType>();
        }
        return this.markInfo;
    }

    // Null unless this object came from the unmarshaller.
    @Override
    public Locator sourceLocation() {
        return locator;
    }

    @Override
    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

}
