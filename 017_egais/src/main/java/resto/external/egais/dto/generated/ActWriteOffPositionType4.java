/*
 * Binds one position of the version-4 write-off act, where the amount is wrapped in a nested
 * writeoffvolume element that can carry a quantity, a volume or both. The outer position accepts
 * its children in any order, while the nested element requires quantity before volume. The outer
 * class and the nested one each keep their own locator, and the runtime fills both while
 * unmarshalling.
 */
package resto.external.egais.dto.generated;

import com.sun.xml.internal.bind.Locatable;
import com.sun.xml.internal.bind.annotation.XmlLocation;

import java.math.BigDecimal;
import java.math.BigInteger;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.xml.sax.Locator;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ActWriteOffPositionType", namespace = "http://fsrar.ru/WEGAIS/ActWriteOff_v4", propOrder = {

})
public class ActWriteOffPositionType4
    implements Locatable
{

    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/ActWriteOff_v4", required = true)
    protected String identity;
    // No name is given, so the element name comes from the field. The XML tag is therefore the
    // lowercase writeoffvolume, not a capitalised name like its siblings.
    @XmlElement(namespace = "http://fsrar.ru/WEGAIS/ActWriteOff_v4", required = true)
    protected ActWriteOffPositionType4 .Writeoffvolume writeoffvolume;
    @XmlElement(name = "SumSale", namespace = "http://fsrar.ru/WEGAIS/ActWriteOff_v4")
    protected BigDecimal sumSale;
    // Uses the version-4 InformF1F2V4 type, so it is not interchangeable with the InformF1F2V3
    // reference of the version-3 position.
    @XmlElement(name = "InformF1F2", namespace = "http://fsrar.ru/WEGAIS/ActWriteOff_v4", required = true)
    protected InformF1F2V4 informF1F2;
    @XmlElement(name = "MarkCodeInfo", namespace = "http://fsrar.ru/WEGAIS/ActWriteOff_v4")
    protected AMCforDocType markCodeInfo;
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String value) {
        this.identity = value;
    }

    public ActWriteOffPositionType4 .Writeoffvolume getWriteoffvolume() {
        return writeoffvolume;
    }

    public void setWriteoffvolume(ActWriteOffPositionType4 .Writeoffvolume value) {
        this.writeoffvolume = value;
    }

    public BigDecimal getSumSale() {
        return sumSale;
    }

    public void setSumSale(BigDecimal value) {
        this.sumSale = value;
    }

    public InformF1F2V4 getInformF1F2() {
        return informF1F2;
    }

    public void setInformF1F2(InformF1F2V4 value) {
        this.informF1F2 = value;
    }

    public AMCforDocType getMarkCodeInfo() {
        return markCodeInfo;
    }

    public void setMarkCodeInfo(AMCforDocType value) {
        this.markCodeInfo = value;
    }

    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }


    // Neither child is required, so an unmarshalled instance may have quantity, volume, both or
    // neither set. Callers that read the write-off amount need to handle each null case.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "quantity",
        "volume"
    })
    public static class Writeoffvolume
        implements Locatable
    {

        @XmlElement(name = "Quantity", namespace = "http://fsrar.ru/WEGAIS/ActWriteOff_v4")
        protected BigDecimal quantity;
        // A whole number held as a BigInteger, so no fixed size limit applies when reading. The
        // tag again takes the field name, volume.
        @XmlElement(namespace = "http://fsrar.ru/WEGAIS/ActWriteOff_v4")
        protected BigInteger volume;
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        public BigDecimal getQuantity() {
            return quantity;
        }

        public void setQuantity(BigDecimal value) {
            this.quantity = value;
        }

        public BigInteger getVolume() {
            return volume;
        }

        public void setVolume(BigInteger value) {
            this.volume = value;
        }

        public Locator sourceLocation() {
            return locator;
        }

        public void setSourceLocation(Locator newLocator) {
            locator = newLocator;
        }

    }

}
