/*
 * Binds a version 2 form 1 certificate reply for JAXB through field access. The product, its
 * producer, the quantity and several registration numbers each sit in their own field. The four
 * date children are held as Date and converted through Adapter2 from their XML text. Getters and
 * setters do nothing beyond reading and assigning the fields.
 */
package resto.external.egais.dto.generated;

import com.sun.xml.internal.bind.Locatable;
import com.sun.xml.internal.bind.annotation.XmlLocation;

import java.math.BigDecimal;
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
 * Certificate of form 1 (form A) of a batch, version 2: product, origin and quantity.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ReplyForm1", namespace = "http://fsrar.ru/WEGAIS/ReplyForm1", propOrder = {

})
public class ReplyForm1 implements Locatable {

    // The only String child the schema requires; the other text children are optional and stay
    // null when missing.
    @XmlElement(name = "InformF1RegId", namespace = "http://fsrar.ru/WEGAIS/ReplyForm1", required = true)
    protected String informF1RegId;
    @XmlElement(name = "OriginalDocNumber", namespace = "http://fsrar.ru/WEGAIS/ReplyForm1")
    protected String originalDocNumber;
    // type = String.class makes JAXB handle the XML value as text, which Adapter2 converts to and
    // from Date. The bottling, EGAIS and GTD dates are bound the same way.
    @XmlElement(name = "OriginalDocDate", namespace = "http://fsrar.ru/WEGAIS/ReplyForm1", type = String.class)
    @XmlJavaTypeAdapter(Adapter2 .class)
    @XmlSchemaType(name = "date")
    protected Date originalDocDate;
    // Optional nested organization; null when the reply names no original client.
    @XmlElement(name = "OriginalClient", namespace = "http://fsrar.ru/WEGAIS/ReplyForm1")
    protected OrgInfoReplyV2 originalClient;
    // Required by the schema, yet it is null here if the element is missing, since this class runs
    // no check.
    @XmlElement(name = "Product", namespace = "http://fsrar.ru/WEGAIS/ReplyForm1", required = true)
    protected ProductInfoReplyV2 product;
    @XmlElement(name = "BottlingDate", namespace = "http://fsrar.ru/WEGAIS/ReplyForm1", type = String.class)
    @XmlJavaTypeAdapter(Adapter2 .class)
    @XmlSchemaType(name = "date")
    protected Date bottlingDate;
    // Keeps the scale of the XML text, so compare it with compareTo instead of equals.
    @XmlElement(name = "Quantity", namespace = "http://fsrar.ru/WEGAIS/ReplyForm1", required = true)
    protected BigDecimal quantity;
    // The accessors for this field and for gtdnumber are named getEGAISNumber and getGTDNUMBER,
    // which keep the element spelling instead of the field spelling.
    @XmlElement(name = "EGAISNumber", namespace = "http://fsrar.ru/WEGAIS/ReplyForm1")
    protected String egaisNumber;
    @XmlElement(name = "EGAISDate", namespace = "http://fsrar.ru/WEGAIS/ReplyForm1", type = String.class)
    @XmlJavaTypeAdapter(Adapter2 .class)
    @XmlSchemaType(name = "date")
    protected Date egaisDate;
    @XmlElement(name = "GTDNUMBER", namespace = "http://fsrar.ru/WEGAIS/ReplyForm1")
    protected String gtdnumber;
    @XmlElement(name = "GTDDate", namespace = "http://fsrar.ru/WEGAIS/ReplyForm1", type = String.class)
    @XmlJavaTypeAdapter(Adapter2 .class)
    @XmlSchemaType(name = "date")
    protected Date gtdDate;
    // Not written to XML; during unmarshalling it holds the position of this element in the input.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    public String getInformF1RegId() {
        return informF1RegId;
    }

    public void setInformF1RegId(String value) {
        this.informF1RegId = value;
    }

    public String getOriginalDocNumber() {
        return originalDocNumber;
    }

    public void setOriginalDocNumber(String value) {
        this.originalDocNumber = value;
    }

    public Date getOriginalDocDate() {
        return originalDocDate;
    }

    // Stores the given Date object itself; because Date is mutable, changing that object later
    // also changes this field.
    public void setOriginalDocDate(Date value) {
        this.originalDocDate = value;
    }

    public OrgInfoReplyV2 getOriginalClient() {
        return originalClient;
    }

    public void setOriginalClient(OrgInfoReplyV2 value) {
        this.originalClient = value;
    }

    public ProductInfoReplyV2 getProduct() {
        return product;
    }

    public void setProduct(ProductInfoReplyV2 value) {
        this.product = value;
    }

    public Date getBottlingDate() {
        return bottlingDate;
    }

    public void setBottlingDate(Date value) {
        this.bottlingDate = value;
    }

    public BigDecimal getQuantity() {
        return quantity;
    }

    public void setQuantity(BigDecimal value) {
        this.quantity = value;
    }

    // Returns null when the reply carried no EGAISNumber element.
    public String getEGAISNumber() {
        return egaisNumber;
    }

    public void setEGAISNumber(String value) {
        this.egaisNumber = value;
    }

    public Date getEGAISDate() {
        return egaisDate;
    }

    public void setEGAISDate(Date value) {
        this.egaisDate = value;
    }

    public String getGTDNUMBER() {
        return gtdnumber;
    }

    public void setGTDNUMBER(String value) {
        this.gtdnumber = value;
    }

    public Date getGTDDate() {
        return gtdDate;
    }

    public void setGTDDate(Date value) {
        this.gtdDate = value;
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
