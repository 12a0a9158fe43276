/*
 * Holds one unanswered waybill record of a reply, with its registration id, number, date and
 * shipper. JAXB fills the fields when reading and reads them when writing; the plain getters and
 * setters give the same access in code. The empty propOrder lets the four child elements appear in
 * any order. The setters copy nothing and check nothing, so a required element left null stays
 * null until something validates the document.
 */
package resto.external.egais.dto.generated;

import com.sun.xml.internal.bind.Locatable;
import com.sun.xml.internal.bind.annotation.XmlLocation;

import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.xml.sax.Locator;

/**
 * Waybill that the consignee has not answered yet.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NoAnswerType", namespace = "http://fsrar.ru/WEGAIS/ReplyNoAnswerTTN", propOrder = {

})
public class NoAnswerType implements Locatable {

    // Marked required only in the schema mapping; the setter still accepts null.
    @XmlElement(name = "WbRegID", namespace = "http://fsrar.ru/WEGAIS/ReplyNoAnswerTTN", required = true)
    protected String wbRegID;
    @XmlElement(name = "ttnNumber", namespace = "http://fsrar.ru/WEGAIS/ReplyNoAnswerTTN", required = true)
    protected String ttnNumber;
    // The element is bound as text (type = String.class), and Adapter2 turns that text into the
    // Date held here and back again when writing.
    @XmlElement(name = "ttnDate", namespace = "http://fsrar.ru/WEGAIS/ReplyNoAnswerTTN", required = true, type = String.class)
    @XmlJavaTypeAdapter(Adapter2 .class)
    @XmlSchemaType(name = "date")
    protected Date ttnDate;
    // FSRAR id of the shipper.
    @XmlElement(name = "Shipper", namespace = "http://fsrar.ru/WEGAIS/ReplyNoAnswerTTN", required = true)
    protected String shipper;
    // The binding fills this with the place in the source where this element was read;
    // XmlTransient keeps it out of the XML.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    public String getWbRegID() {
        return wbRegID;
    }

    public void setWbRegID(String value) {
        this.wbRegID = value;
    }

    public String getTtnNumber() {
        return ttnNumber;
    }

    public void setTtnNumber(String value) {
        this.ttnNumber = value;
    }

    public Date getTtnDate() {
        return ttnDate;
    }

    public void setTtnDate(Date value) {
        this.ttnDate = value;
    }

    public String getShipper() {
        return shipper;
    }

    public void setShipper(String value) {
        this.shipper = value;
    }

    @Override
    public Locator sourceLocation() {
        return locator;
    }

    @Override
    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }
}
