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
 * Transfer from shop document; Identity, Header and Content are written in this order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TransferFromShopType", namespace = "http://fsrar.ru/WEGAIS/TransferFromShop", propOrder = {
        "identity",
        "header",
        "content"
})
public class TransferFromShopType implements Locatable {

    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/TransferFromShop")
    protected String identity;
    @XmlElement(name = "Header", namespace = "http://fsrar.ru/WEGAIS/TransferFromShop", required = true)
    protected TransferFromShopType.Header header;
    @XmlElement(name = "Content", namespace = "http://fsrar.ru/WEGAIS/TransferFromShop", required = true)
    protected TransferFromShopType.Content content;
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
     *     {@link TransferFromShopType.Header }
     *
     */
    public TransferFromShopType.Header getHeader() {
        return header;
    }

    /**
     * Sets the value of the header property.
     *
     * @param value
     *     allowed object is
     *     {@link TransferFromShopType.Header }
     *
     */
    public void setHeader(TransferFromShopType.Header value) {
        this.header = value;
    }

    /**
     * Тело документа
     *
     * @return
     *     possible object is
     *     {@link TransferFromShopType.Content }
     *
     */
    public TransferFromShopType.Content getContent() {
        return content;
    }

    /**
     * Sets the value of the content property.
     *
     * @param value
     *     allowed object is
     *     {@link TransferFromShopType.Content }
     *
     */
    public void setContent(TransferFromShopType.Content value) {
        this.content = value;
    }

    @Override
    public Locator sourceLocation() {
        return locator;
    }

    @Override
    public void setSourceLocation(Locator newLocator) {
        this.locator = newLocator;
    }

    // Document body, a list of positions.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
            "position"
    })
    public static class Content
        implements Locatable
    {

        @XmlElement(name = "Position", namespace = "http://fsrar.ru/WEGAIS/TransferFromShop", required = true)
        protected List<TransferFromShopPositionType> position;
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
         * {@link TransferFromShopPositionType }
         *
         *
         */
        public List<TransferFromShopPositionType> getPosition() {
            // Lazily created, so getPosition never returns null and adding to the list changes
            // this object.
            if (position == null) {
                position = new ArrayList<TransferFromShopPositionType>();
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


    // An unordered header where Note is the only optional child.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {

    })
    public static class Header
        implements Locatable
    {

        @XmlElement(name = "TransferNumber", namespace = "http://fsrar.ru/WEGAIS/TransferFromShop", required = true)
        protected String transferNumber;
        // TransferDate uses Adapter2 and the date schema type, so it carries the day only.
        @XmlElement(name = "TransferDate", namespace = "http://fsrar.ru/WEGAIS/TransferFromShop", required = true, type = String.class)
        @XmlJavaTypeAdapter(Adapter2 .class)
        @XmlSchemaType(name = "date")
        protected Date transferDate;
        @XmlElement(name = "Note", namespace = "http://fsrar.ru/WEGAIS/TransferFromShop")
        protected String note;
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        /**
         * Номер перемещения (документа).
         *
         */
        public String getTransferNumber() {
            return transferNumber;
        }

        /**
         * Sets the value of the transferNumber property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setTransferNumber(String value) {
            this.transferNumber = value;
        }

        /**
         * Дата перемещения (документа).
         *
         */
        public Date getTransferDate() {
            return transferDate;
        }

        /**
         * Sets the value of the transferDate property.
         *
         * @param value
         *     allowed object is
         *     {@link Date }
         *
         */
        public void setTransferDate(Date value) {
            this.transferDate = value;
        }

        /**
         * Комментарий.
         *
         */
        public String getNote() {
            return note;
        }

        /**
         * Sets the value of the note property.
         *
         * @param value
         *     allowed object is
         *     {@link String }
         *
         */
        public void setNote(String value) {
            this.note = value;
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
