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
 * Processing result of a Ticket; its children are in xs:all, with no fixed order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TicketResultType", namespace = "http://fsrar.ru/WEGAIS/Ticket", propOrder = {

})
public class TicketResultType
    implements Locatable
{

    @XmlElement(name = "Conclusion", namespace = "http://fsrar.ru/WEGAIS/Ticket", required = true)
    @XmlSchemaType(name = "string")
    protected ConclusionType conclusion;
    // Unlike the date fields elsewhere, this one uses Adapter1 and the dateTime schema type, so
    // the time of day is kept as well.
    @XmlElement(name = "ConclusionDate", namespace = "http://fsrar.ru/WEGAIS/Ticket", required = true, type = String.class)
    @XmlJavaTypeAdapter(Adapter1 .class)
    @XmlSchemaType(name = "dateTime")
    protected Date conclusionDate;
    // Comments is marked required here, although it holds the error text.
    @XmlElement(name = "Comments", namespace = "http://fsrar.ru/WEGAIS/Ticket", required = true)
    protected String comments;
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Результат обработки
     *
     * @return
     *     possible object is
     *     {@link ConclusionType }
     *
     */
    public ConclusionType getConclusion() {
        return conclusion;
    }

    /**
     * Sets the value of the conclusion property.
     *
     * @param value
     *     allowed object is
     *     {@link ConclusionType }
     *
     */
    public void setConclusion(ConclusionType value) {
        this.conclusion = value;
    }

    /**
     * Дата обработки
     *
     */
    public Date getConclusionDate() {
        return conclusionDate;
    }

    /**
     * Sets the value of the conclusionDate property.
     *
     * @param value
     *     allowed object is
     *     {@link Date }
     *
     */
    public void setConclusionDate(Date value) {
        this.conclusionDate = value;
    }

    /**
     * Расшифровка ошибки
     *
     */
    public String getComments() {
        return comments;
    }

    /**
     * Sets the value of the comments property.
     *
     * @param value
     *     allowed object is
     *     {@link String }
     *
     */
    public void setComments(String value) {
        this.comments = value;
    }

    @Override
        public Locator sourceLocation() {
        return locator;
    }

    @Override
        public void setSourceLocation(Locator newLocator) {
        this.locator = newLocator;
    }

}
