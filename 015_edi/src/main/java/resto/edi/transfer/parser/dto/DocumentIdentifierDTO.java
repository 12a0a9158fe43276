/*
 * Names another document by number and date, both written as XML attributes of whichever element
 * uses the type, such as originOrder; there is no propOrder because it has no child elements.
 */
package resto.edi.transfer.parser.dto;

import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "DocumentIdentifierDTO")
public class DocumentIdentifierDTO {

    @XmlAttribute(name = "number")
    protected String number;

    /**
     * Date-only value converted by Adapter2; either attribute may be absent and then stays null.
     */
    @XmlAttribute(name = "date")
    @XmlJavaTypeAdapter(Adapter2.class)
    @XmlSchemaType(name = "date")
    protected Date date;


    public String getNumber() {
        return number;
    }

    public void setNumber(String value) {
        this.number = value;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date value) {
        this.date = value;
    }

}
