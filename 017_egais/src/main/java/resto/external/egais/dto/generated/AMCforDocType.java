package resto.external.egais.dto.generated;

import com.sun.xml.internal.bind.Locatable;
import com.sun.xml.internal.bind.annotation.XmlLocation;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.xml.sax.Locator;

/**
 * <p>Java class for AMCforDocType complex type.
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "AMCforDocType", namespace = "http://fsrar.ru/WEGAIS/CommonV3", propOrder = {
    "amc",
    "ms",
    "amccat"
})
public class AMCforDocType
    implements Locatable
{

    // Unbounded repeated element in the CommonV3 namespace; order inside the type follows
    // propOrder: all amc, then all ms, then all amccat.
    @XmlElement(namespace = "http://fsrar.ru/WEGAIS/CommonV3")
    protected List<String> amc;
    @XmlElement(namespace = "http://fsrar.ru/WEGAIS/CommonV3")
    protected List<String> ms;
    @XmlElement(namespace = "http://fsrar.ru/WEGAIS/CommonV3")
    protected List<Amccat> amccat;
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the amc property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the amc property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getAmc().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public List<String> getAmc() {
        // Each list getter creates its list lazily and returns it live, so additions through the
        // getter are what gets marshalled.
        if (amc == null) {
            amc = new ArrayList<String>();
        }
        return this.amc;
    }

    /**
     * Gets the value of the ms property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the ms property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getMs().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public List<String> getMs() {
        if (ms == null) {
            ms = new ArrayList<String>();
        }
        return this.ms;
    }

    /**
     * Gets the value of the amccat property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the amccat property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getAmccat().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link Amccat }
     * 
     * 
     */
    public List<Amccat> getAmccat() {
        if (amccat == null) {
            amccat = new ArrayList<Amccat>();
        }
        return this.amccat;
    }

    // Null when the object was not produced by the unmarshaller.
    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        this.locator = newLocator;
    }

}
