/*
 * JAXB binds this class to the CommonV3 amccat type: it reads and writes a required amc string and
 * an optional amcvol element, and records where in the input the element was parsed.
 */
package resto.external.egais.dto.generated;

import com.sun.xml.internal.bind.Locatable;
import com.sun.xml.internal.bind.annotation.XmlLocation;

import java.math.BigInteger;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.xml.sax.Locator;

/**
 * FIELD access binds the fields directly, so JAXB never calls the accessors below. The empty
 * propOrder lets child elements arrive in any order.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "amccat", namespace = "http://fsrar.ru/WEGAIS/CommonV3", propOrder = {

})
public class Amccat
    implements Locatable
{

    @XmlElement(namespace = "http://fsrar.ru/WEGAIS/CommonV3", required = true)
    protected String amc;
    // A null field means the element is absent; otherwise the wrapper holds the element's name
    // along with its BigInteger value.
    @XmlElementRef(name = "amcvol", namespace = "http://fsrar.ru/WEGAIS/CommonV3", type = JAXBElement.class, required = false)
    protected JAXBElement<BigInteger> amcvol;
    // Set to the parse position during unmarshalling; never marshalled.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     *  Артикул маркировки 
     * 
     */
    public String getAmc() {
        return amc;
    }

    /**
     * Sets the value of the amc property.
     * 
     */
    public void setAmc(String value) {
        this.amc = value;
    }

    /**
     *  Объем нанесения АМК 
     * 
     */
    public JAXBElement<BigInteger> getAmcvol() {
        return amcvol;
    }

    /**
     * Sets the value of the amcvol property.
     * 
     */
    public void setAmcvol(JAXBElement<BigInteger> value) {
        this.amcvol = value;
    }

    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

}
