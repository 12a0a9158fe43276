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
 * Maps NameAPType; propOrder fixes the output order FullName, TypeBeer, BeerProcessingMethod.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "NameAPType", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", propOrder = {
    "fullName",
    "typeBeer",
    "beerProcessingMethod"
})
public class FrapClaimsNameAPType implements Locatable
{

    @XmlElement(name = "FullName", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
    protected String fullName;
    // Optional element, so it is null when absent.
    @XmlElement(name = "TypeBeer", namespace = "http://fsrar.ru/WEGAIS/FrapClaims")
    protected String typeBeer;
    // A repeated element; each occurrence becomes one list entry, in document order.
    @XmlElement(name = "BeerProcessingMethod", namespace = "http://fsrar.ru/WEGAIS/FrapClaims")
    protected List<String> beerProcessingMethod;
    @XmlTransient
    @XmlLocation
    protected Locator locator;

    /**
     * Gets the value of the fullName property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getFullName() {
        return fullName;
    }

    /**
     * Sets the value of the fullName property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setFullName(String value) {
        this.fullName = value;
    }

    /**
     * Gets the value of the typeBeer property.
     * 
     * @return
     *     possible object is
     *     {@link String }
     *     
     */
    public String getTypeBeer() {
        return typeBeer;
    }

    /**
     * Sets the value of the typeBeer property.
     * 
     * @param value
     *     allowed object is
     *     {@link String }
     *     
     */
    public void setTypeBeer(String value) {
        this.typeBeer = value;
    }

    /**
     * Gets the value of the beerProcessingMethod property.
     * 
     * <p>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the beerProcessingMethod property.
     * 
     * <p>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getBeerProcessingMethod().add(newItem);
     * </pre>
     * 
     * 
     * <p>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     * 
     * 
     */
    public List<String> getBeerProcessingMethod() {
        // The list is created on first access, so this getter never returns null even when no
        // element was present; as a result an empty list and an absent element cannot be told
        // apart.
        if (beerProcessingMethod == null) {
            beerProcessingMethod = new ArrayList<String>();
        }
        // This is the live list, and callers add to it directly because no setter exists.
        return this.beerProcessingMethod;
    }

    // Source position recorded during parsing; null for objects built in code.
    @Override
    public Locator sourceLocation() {
        return locator;
    }

    @Override
    public void setSourceLocation(Locator newLocator) {
        this.locator = newLocator;
    }

}
