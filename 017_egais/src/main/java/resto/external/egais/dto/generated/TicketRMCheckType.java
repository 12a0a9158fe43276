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
 * Ticket answering an RMCheck request; Identity comes before Header, and Identity may be absent.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TicketRMCheckType", namespace = "http://fsrar.ru/WEGAIS/TicketRMCheck", propOrder = {
        "identity",
        "header"
})
public class TicketRMCheckType implements Locatable {

    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/TicketRMCheck")
    protected String identity;
    @XmlElement(name = "Header", namespace = "http://fsrar.ru/WEGAIS/TicketRMCheck", required = true)
    protected TicketRMCheckType.Header header;
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Тип и любой другой идентификационный маркер документа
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
     * Заголовок документа
     *
     * @return
     *     possible object is
     *     {@link TicketRMCheckType.Header }
     *
     */
    public TicketRMCheckType.Header getHeader() {
        return header;
    }

    /**
     * Sets the value of the header property.
     *
     * @param value
     *     allowed object is
     *     {@link TicketRMCheckType.Header }
     *
     */
    public void setHeader(TicketRMCheckType.Header value) {
        this.header = value;
    }

    @Override
    public Locator sourceLocation() {
        return locator;
    }

    @Override
    public void setSourceLocation(Locator newLocator) {
        this.locator = newLocator;
    }

    // An empty propOrder maps to xs:all, so the order of the header children is free.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {

    })
    public static class Header implements Locatable {
        // TicketDate uses Adapter2 and the date schema type, so only the day is written.
        @XmlElement(name = "TicketDate", namespace = "http://fsrar.ru/WEGAIS/TicketRMCheck", required = true, type = String.class)
        @XmlJavaTypeAdapter(Adapter2.class)
        @XmlSchemaType(name = "date")
        protected Date ticketDate;
        @XmlElement(name = "RequestFSM", namespace = "http://fsrar.ru/WEGAIS/TicketRMCheck", required = true)
        protected String requestFSM;
        // Bound as a string enum; unknown text cannot be mapped to a constant.
        @XmlElement(name = "CheckResult", namespace = "http://fsrar.ru/WEGAIS/TicketRMCheck", required = true)
        @XmlSchemaType(name = "string")
        protected TicketRMCheckConclusionType checkResult;
        // Comments is optional and is null when the element is absent.
        @XmlElement(name = "Comments", namespace = "http://fsrar.ru/WEGAIS/TicketRMCheck")
        protected String comments;
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        /**
         * Дата исходящей квитанции
         *
         * @return
         *     possible object is
         *     {@link Date }
         *
         */
        public Date getTicketDate() {
            return ticketDate;
        }

        /**
         * Sets the value of the ticketDate property.
         *
         * @param value
         *     allowed object is
         *     {@link Date }
         *
         */
        public void setTicketDate(Date value) {
            this.ticketDate = value;
        }

        /**
         * Ссылка на представленный ранее акт постановки
         *
         */
        public String getRequestFSM() {
            return requestFSM;
        }

        /**
         * Sets the value of the requestFSM property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setRequestFSM(String value) {
            this.requestFSM = value;
        }

        /**
         * Результат процедуры входного контроля
         *
         * @return
         *     possible object is
         *     {@link TicketRMCheckConclusionType }
         *
         */
        public TicketRMCheckConclusionType getCheckResult() {
            return checkResult;
        }

        /**
         * Sets the value of the checkResult property.
         *
         * @param value
         *     allowed object is
         *     {@link TicketRMCheckConclusionType }
         *
         */
        public void setCheckResult(TicketRMCheckConclusionType value) {
            this.checkResult = value;
        }

        /**
         * Комментарии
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

}
