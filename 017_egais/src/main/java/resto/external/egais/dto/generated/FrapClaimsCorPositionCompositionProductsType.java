package resto.external.egais.dto.generated;

import com.sun.xml.internal.bind.Locatable;
import com.sun.xml.internal.bind.annotation.XmlLocation;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.xml.sax.Locator;

/**
 * Unlike the other position types, this uses a fixed sequence: Identity first, then the four
 * optional strings in this order. Reordering the list changes the XML that is produced.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PositionCompositionProductsType", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor", propOrder = {
    "identity",
    "compulsoryRawMaterials",
    "compulsoryRawMaterialsDescr",
    "otherAP",
    "otherRawMaterials"
})
public class FrapClaimsCorPositionCompositionProductsType implements Locatable {

    // The only required child; the other four may be null and are then left out of the output.
    @XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor", required = true)
    protected String identity;
    // Optional in the schema, so null here means the element is absent, which the receiver can
    // tell apart from an empty string.
    @XmlElement(name = "CompulsoryRawMaterials", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor")
    protected String compulsoryRawMaterials;
    @XmlElement(name = "CompulsoryRawMaterialsDescr", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor")
    protected String compulsoryRawMaterialsDescr;
    @XmlElement(name = "OtherAP", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor")
    protected String otherAP;
    @XmlElement(name = "OtherRawMaterials", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor")
    protected String otherRawMaterials;
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Получает значение свойства identity.
     * 
     * @return
     *     возможный объект озка{@link String}
     */
    public String getIdentity() {
        return identity;
    }

    /**
     * Задает значение свойства identity.
     * 
     * @param value
     *     допустимый объект озка{@link String}
     */
    public void setIdentity(String value) {
        this.identity = value;
    }

    /**
     * Получает значение свойства compulsoryRawMaterials.
     * 
     * @return
     *     возможный объект озка{@link String}
     */
    public String getCompulsoryRawMaterials() {
        return compulsoryRawMaterials;
    }

    /**
     * Задает значение свойства compulsoryRawMaterials.
     * 
     * @param value
     *     допустимый объект озка{@link String}
     */
    public void setCompulsoryRawMaterials(String value) {
        this.compulsoryRawMaterials = value;
    }

    /**
     * Получает значение свойства compulsoryRawMaterialsDescr.
     * 
     * @return
     *     возможный объект озка{@link String}
     */
    public String getCompulsoryRawMaterialsDescr() {
        return compulsoryRawMaterialsDescr;
    }

    /**
     * Задает значение свойства compulsoryRawMaterialsDescr.
     * 
     * @param value
     *     допустимый объект озка{@link String}
     */
    public void setCompulsoryRawMaterialsDescr(String value) {
        this.compulsoryRawMaterialsDescr = value;
    }

    /**
     * Получает значение свойства otherAP.
     * 
     * @return
     *     возможный объект озка{@link String}
     */
    public String getOtherAP() {
        return otherAP;
    }

    /**
     * Задает значение свойства otherAP.
     * 
     * @param value
     *     допустимый объект озка{@link String}
     */
    public void setOtherAP(String value) {
        this.otherAP = value;
    }

    /**
     * Получает значение свойства otherRawMaterials.
     * 
     * @return
     *     возможный объект озка{@link String}
     */
    public String getOtherRawMaterials() {
        return otherRawMaterials;
    }

    /**
     * Задает значение свойства otherRawMaterials.
     * 
     * @param value
     *     допустимый объект озка{@link String}
     */
    public void setOtherRawMaterials(String value) {
        this.otherRawMaterials = value;
    }

    // Null unless this object was produced by unmarshalling.
    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

}
