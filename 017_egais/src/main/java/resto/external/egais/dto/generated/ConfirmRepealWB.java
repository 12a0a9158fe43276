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

// Отклик ЕГАИС на запрос отзыва ТТН
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ConfirmRepealWB", namespace = "http://fsrar.ru/WEGAIS/ConfirmRepealWB", propOrder = {
    "identity",
    "header"
})
public class ConfirmRepealWB
    implements Locatable
{

    // Optional; a null identity omits the Identity element on output.
    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/ConfirmRepealWB")
    protected String identity;
    // Required by the schema, but nothing here enforces it; a null header marshals to a document
    // that fails schema validation.
    @XmlElement(name = "Header", namespace = "http://fsrar.ru/WEGAIS/ConfirmRepealWB", required = true)
    protected ConfirmRepealWB.Header header;
    // Set during unmarshalling only and excluded from the XML output.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the identity property.
     * 
     * @return
     *     possible object is
     *     {@link String }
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
     * Gets the value of the header property.
     * 
     * @return
     *     possible object is
     *     {@link ConfirmRepealWB.Header }
     *     
     */
    public ConfirmRepealWB.Header getHeader() {
        return header;
    }

    /**
     * Sets the value of the header property.
     * 
     * @param value
     *     allowed object is
     *     {@link ConfirmRepealWB.Header }
     *     
     */
    public void setHeader(ConfirmRepealWB.Header value) {
        this.header = value;
    }

    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }


    // Anonymous local type with an empty propOrder, so the child elements may appear in any order,
    // as with xs:all.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {

    })
    public static class Header
        implements Locatable
    {

        // Признак подтверждения отзыва.
        //        Допустимые значения:
        //        Accepted
        //        Rejected
        @XmlElement(name = "IsConfirm", namespace = "http://fsrar.ru/WEGAIS/ConfirmRepealWB", required = true)
        @XmlSchemaType(name = "string")
        protected ConclusionType3 isConfirm;
        // Номер подтверждения
        @XmlElement(name = "ConfirmNumber", namespace = "http://fsrar.ru/WEGAIS/ConfirmRepealWB", required = true)
        protected String confirmNumber;
        // Дата подтверждения
        @XmlElement(name = "ConfirmDate", namespace = "http://fsrar.ru/WEGAIS/ConfirmRepealWB", required = true, type = String.class)
        @XmlJavaTypeAdapter(Adapter2 .class)
        @XmlSchemaType(name = "date")
        protected Date confirmDate;
        // Номер исходного документа, либо документов, которые подлежат к отзыву
        @XmlElement(name = "WBRegId", namespace = "http://fsrar.ru/WEGAIS/ConfirmRepealWB", required = true)
        protected String wbRegId;
        // Примечание
        @XmlElement(name = "Note", namespace = "http://fsrar.ru/WEGAIS/ConfirmRepealWB")
        protected String note;
        // Parse position of the Header element itself, kept apart from the outer document's
        // locator.
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        /**
         * Gets the value of the isConfirm property.
         * 
         * @return
         *     possible object is
         *     {@link ConclusionType3 }
         *     
         */
        public ConclusionType3 getIsConfirm() {
            return isConfirm;
        }

        /**
         * Sets the value of the isConfirm property.
         * 
         * @param value
         *     allowed object is
         *     {@link ConclusionType3 }
         *     
         */
        public void setIsConfirm(ConclusionType3 value) {
            this.isConfirm = value;
        }

        /**
         * Gets the value of the confirmNumber property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getConfirmNumber() {
            return confirmNumber;
        }

        /**
         * Sets the value of the confirmNumber property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setConfirmNumber(String value) {
            this.confirmNumber = value;
        }

        /**
         * Gets the value of the confirmDate property.
         * 
         * @return
         *     possible object is
         *     {@link Date }
         *     
         */
        public Date getConfirmDate() {
            return confirmDate;
        }

        /**
         * Sets the value of the confirmDate property.
         * 
         * @param value
         *     allowed object is
         *     {@link Date }
         *     
         */
        public void setConfirmDate(Date value) {
            this.confirmDate = value;
        }

        /**
         * Gets the value of the wbRegId property.
         * 
         * @return
         *     possible object is
         *     {@link String }
         *     
         */
        public String getWBRegId() {
            return wbRegId;
        }

        /**
         * Sets the value of the wbRegId property.
         * 
         * @param value
         *     allowed object is
         *     {@link String }
         *     
         */
        public void setWBRegId(String value) {
            this.wbRegId = value;
        }

        /**
         * Gets the value of the note property.
         * 
         * @return
         *     possible object is
         *     {@link String }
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

        // Null unless this Header came from unmarshalling.
        public Locator sourceLocation() {
            return locator;
        }

        public void setSourceLocation(Locator newLocator) {
            locator = newLocator;
        }

    }

}
