package resto.external.egais.dto.generated;

import com.sun.xml.internal.bind.Locatable;
import com.sun.xml.internal.bind.annotation.XmlLocation;

import java.math.BigInteger;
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
 * JAXB binding for a return shipment document: Identity, Header and Content are written in that
 * order, and fields are bound directly rather than through the getters and setters.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TTNShipmentReturnFSMType", namespace = "http://fsrar.ru/WEGAIS/TTNShipmentReturnFSM", propOrder = {
        "identity",
        "header",
        "content"
})
public class TTNShipmentReturnFSMType
        implements Locatable {

    // Identity is optional, so null leaves the element out on output, while Header and Content are
    // required by the schema.
    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/TTNShipmentReturnFSM")
    protected String identity;
    @XmlElement(name = "Header", namespace = "http://fsrar.ru/WEGAIS/TTNShipmentReturnFSM", required = true)
    protected TTNShipmentReturnFSMType.Header header;
    @XmlElement(name = "Content", namespace = "http://fsrar.ru/WEGAIS/TTNShipmentReturnFSM", required = true)
    protected TTNShipmentReturnFSMType.Content content;
    // Filled in by the JAXB runtime with the source position of the element during unmarshalling;
    // it is never written to XML.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Тип и любой другой идентификационный маркер документа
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
     * Заголовок документа
     *
     * @return
     *     possible object is
     *     {@link TTNShipmentReturnFSMType.Header }
     *
     */
    public TTNShipmentReturnFSMType.Header getHeader() {
        return header;
    }

    /**
     * Sets the value of the header property.
     *
     * @param value
     *     allowed object is
     *     {@link TTNShipmentReturnFSMType.Header }
     *
     */
    public void setHeader(TTNShipmentReturnFSMType.Header value) {
        this.header = value;
    }

    /**
     * Тело документа
     *
     * @return
     *     possible object is
     *     {@link TTNShipmentReturnFSMType.Content }
     *
     */
    public TTNShipmentReturnFSMType.Content getContent() {
        return content;
    }

    /**
     * Sets the value of the content property.
     *
     * @param value
     *     allowed object is
     *     {@link TTNShipmentReturnFSMType.Content }
     *
     */
    public void setContent(TTNShipmentReturnFSMType.Content value) {
        this.content = value;
    }

    // Returns null for objects built in code, because only unmarshalling sets the locator.
    @Override
    public Locator sourceLocation() {
        return locator;
    }

    @Override
    public void setSourceLocation(Locator newLocator) {
        this.locator = newLocator;
    }

    // Document body, holding only the repeated Position elements.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "position"
    })
    public static class Content
        implements Locatable
    {

        // Required by the schema, but null here until read, so code should go through getPosition.
        @XmlElement(name = "Position", namespace = "http://fsrar.ru/WEGAIS/TTNShipmentReturnFSM", required = true)
        protected List<PositionTTNFSMReturnType> position;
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
         * {@link PositionTTNFSMReturnType }
         *
         *
         */
        public List<PositionTTNFSMReturnType> getPosition() {
            // Created lazily, so a Content with no positions returns an empty list rather than
            // null, and callers may add to it.
            if (position == null) {
                position = new ArrayList<PositionTTNFSMReturnType>();
            }
            return this.position;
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


    // An empty propOrder maps to xs:all, so header children may appear in any order.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {

    })
    public static class Header
        implements Locatable
    {

        @XmlElement(name = "NUMBER", namespace = "http://fsrar.ru/WEGAIS/TTNShipmentReturnFSM", required = true)
        protected String number;
        // Kept as a Date in memory but written as an XML date through Adapter2; type =
        // String.class tells JAXB the adapted form is text.
        @XmlElement(name = "Date", namespace = "http://fsrar.ru/WEGAIS/TTNShipmentReturnFSM", required = true, type = String.class)
        @XmlJavaTypeAdapter(Adapter2 .class)
        @XmlSchemaType(name = "date")
        protected Date date;
        @XmlElement(name = "Sender", namespace = "http://fsrar.ru/WEGAIS/TTNShipmentReturnFSM", required = true)
        protected OrgInfoRusClaimIssue sender;
        @XmlElement(name = "Consignee", namespace = "http://fsrar.ru/WEGAIS/TTNShipmentReturnFSM", required = true)
        protected OrgInfoRusClaimIssue consignee;
        @XmlElement(name = "RequestFSM", namespace = "http://fsrar.ru/WEGAIS/TTNShipmentReturnFSM", required = true)
        protected String requestFSM;
        @XmlElement(name = "ManufacturerShortName", namespace = "http://fsrar.ru/WEGAIS/TTNShipmentReturnFSM", required = true)
        protected String manufacturerShortName;
        // Uses the same Adapter2 date mapping as Date, so only the day part is carried in XML.
        @XmlElement(name = "ActualShipmentDate", namespace = "http://fsrar.ru/WEGAIS/TTNShipmentReturnFSM", required = true, type = String.class)
        @XmlJavaTypeAdapter(Adapter2 .class)
        @XmlSchemaType(name = "date")
        protected Date actualShipmentDate;
        // BigInteger accepts any whole count, whatever its size; the schema gives no fractional
        // part.
        @XmlElement(name = "TotalQuantity", namespace = "http://fsrar.ru/WEGAIS/TTNShipmentReturnFSM", required = true)
        protected BigInteger totalQuantity;
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        /**
         * Номер документа
         *
         */
        public String getNUMBER() {
            return number;
        }

        /**
         * Sets the value of the number property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setNUMBER(String value) {
            this.number = value;
        }

        /**
         * Дата оформления документа
         *
         */
        public Date getDate() {
            return date;
        }

        /**
         * Sets the value of the date property.
         *
         * @param value
         *     allowed object is
         *     {@link Date }
         *
         */
        public void setDate(Date value) {
            this.date = value;
        }

        /**
         * Грузоотправитель
         *
         * @return
         *     possible object is
         *     {@link OrgInfoRusClaimIssue }
         *
         */
        public OrgInfoRusClaimIssue getSender() {
            return sender;
        }

        /**
         * Sets the value of the sender property.
         *
         * @param value
         *     allowed object is
         *     {@link OrgInfoRusClaimIssue }
         *
         */
        public void setSender(OrgInfoRusClaimIssue value) {
            this.sender = value;
        }

        /**
         * Грузополучатель
         *
         * @return
         *     possible object is
         *     {@link OrgInfoRusClaimIssue }
         *
         */
        public OrgInfoRusClaimIssue getConsignee() {
            return consignee;
        }

        /**
         * Sets the value of the consignee property.
         *
         * @param value
         *     allowed object is
         *     {@link OrgInfoRusClaimIssue }
         *
         */
        public void setConsignee(OrgInfoRusClaimIssue value) {
            this.consignee = value;
        }

        /**
         * Ссылка на представленный ранее ФСМ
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
         * Сокращенное наименование поставщика
         *
         */
        public String getManufacturerShortName() {
            return manufacturerShortName;
        }

        /**
         * Sets the value of the manufacturerShortName property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setManufacturerShortName(String value) {
            this.manufacturerShortName = value;
        }

        /**
         * Фактическая дата отгрузки
         *
         */
        public Date getActualShipmentDate() {
            return actualShipmentDate;
        }

        /**
         * Sets the value of the actualShipmentDate property.
         *
         * @param value
         *     allowed object is
         *     {@link Date }
         *
         */
        public void setActualShipmentDate(Date value) {
            this.actualShipmentDate = value;
        }

        /**
         * Общее количество открываемых пробок
         *
         */
        public BigInteger getTotalQuantity() {
            return totalQuantity;
        }

        /**
         * Sets the value of the totalQuantity property.
         *
         * @param value
         *     allowed object is
         *     {@link BigInteger }
         *
         */
        public void setTotalQuantity(BigInteger value) {
            this.totalQuantity = value;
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
