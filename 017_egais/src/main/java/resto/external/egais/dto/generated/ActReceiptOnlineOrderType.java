/*
 * Binds an ActReceiptOnlineOrder document for JAXB. An optional identity comes first, then a
 * Header describing the order, then a Content with its ActReceiptOnlineOrderPositionType
 * positions. The Header holds the applicant as OrgInfoRusV2, the online store id, the order
 * number, the order date-time and an optional note. The order date-time is converted between XML
 * text and Date by Adapter1. Each object gets a locator with its source position when
 * unmarshalled.
 */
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
 * Unlike the nested Header, this type fixes its element order. On output JAXB writes Identity,
 * then Header, then Content in that sequence, and input is expected in the same order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(
        name = "ActReceiptOnlineOrderType",
        namespace = "http://fsrar.ru/WEGAIS/ActReceiptOnlineOrder",
        propOrder = {
                "identity",
                "header",
                "content"
        }
)
public class ActReceiptOnlineOrderType
        implements Locatable {

    // Identity is optional, so a null value is simply left out when marshalling.
    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/ActReceiptOnlineOrder")
    protected String identity;
    @XmlElement(name = "Header", namespace = "http://fsrar.ru/WEGAIS/ActReceiptOnlineOrder", required = true)
    protected Header header;
    @XmlElement(name = "Content", namespace = "http://fsrar.ru/WEGAIS/ActReceiptOnlineOrder", required = true)
    protected Content content;
    // This is filled by JAXB with the element's source position during unmarshalling and excluded
    // from the XML. It is null for objects created in code.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String value) {
        this.identity = value;
    }

    public Header getHeader() {
        return header;
    }

    public void setHeader(Header value) {
        this.header = value;
    }

    public Content getContent() {
        return content;
    }

    public void setContent(Content value) {
        this.content = value;
    }

    public Locator sourceLocation() {
        return locator;
    }
    public void setSourceLocation(Locator newLocator) {
        this.locator = newLocator;
    }

    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "position"
    })
    public static class Content
            implements Locatable {

        @XmlElement(name = "Position", namespace = "http://fsrar.ru/WEGAIS/ActReceiptOnlineOrder", required = true)
        protected List<ActReceiptOnlineOrderPositionType> position;
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        // The list is created on first access and the same instance is returned every time, so
        // callers add positions directly to it. The method never returns null. An empty list
        // produces no Position element, although the element is required.
        public List<ActReceiptOnlineOrderPositionType> getPosition() {
            if (position == null) {
                position = new ArrayList<ActReceiptOnlineOrderPositionType>();
            }
            return this.position;
        }

        public Locator sourceLocation() {
            return locator;
        }
        public void setSourceLocation(Locator newLocator) {
            this.locator = newLocator;
        }

    }

    // Within the header, the empty propOrder leaves the order of Applicant, OnlineStoreId,
    // OrderNumber, OrderDateTime and Note unconstrained.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {

    })
    public static class Header
            implements Locatable {

        @XmlElement(name = "Applicant", namespace = "http://fsrar.ru/WEGAIS/ActReceiptOnlineOrder", required = true)
        protected OrgInfoRusV2 applicant;
        @XmlElement(name = "OnlineStoreId", namespace = "http://fsrar.ru/WEGAIS/ActReceiptOnlineOrder", required = true)
        protected String onlineStoreId;
        @XmlElement(name = "OrderNumber", namespace = "http://fsrar.ru/WEGAIS/ActReceiptOnlineOrder", required = true)
        protected String orderNumber;
        // The element is declared with type String. Adapter1 converts between that text and the
        // Date field, and the schema type is dateTime, so both date and time are carried.
        @XmlElement(name = "OrderDateTime", namespace = "http://fsrar.ru/WEGAIS/ActReceiptOnlineOrder", required = true, type = String.class)
        @XmlJavaTypeAdapter(Adapter1 .class)
        @XmlSchemaType(name = "dateTime")
        protected Date orderDateTime;
        // Note is optional; the other four header elements are marked required, though the setters
        // do not reject null.
        @XmlElement(name = "Note", namespace = "http://fsrar.ru/WEGAIS/ActReceiptOnlineOrder")
        protected String note;
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        public OrgInfoRusV2 getApplicant() {
            return applicant;
        }

        public void setApplicant(OrgInfoRusV2 value) {
            this.applicant = value;
        }

        public String getOnlineStoreId() {
            return onlineStoreId;
        }

        public void setOnlineStoreId(String value) {
            this.onlineStoreId = value;
        }

        public String getOrderNumber() {
            return orderNumber;
        }

        public void setOrderNumber(String value) {
            this.orderNumber = value;
        }

        public Date getOrderDateTime() {
            return orderDateTime;
        }

        public void setOrderDateTime(Date value) {
            this.orderDateTime = value;
        }

        public String getNote() {
            return note;
        }

        public void setNote(String value) {
            this.note = value;
        }

        public Locator sourceLocation() {
            return locator;
        }
        public void setSourceLocation(Locator newLocator) {
            this.locator = newLocator;
        }

    }

}
