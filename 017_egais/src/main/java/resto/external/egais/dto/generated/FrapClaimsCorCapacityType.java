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

/**
 * <p>Java class for CapacityType complex type.
 * 
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CapacityType", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor", propOrder = {
   
})
public class FrapClaimsCorCapacityType implements Locatable {

    // Same layout as the FrapClaims CapacityType but in the FrapClaimsCor namespace; elements in
    // the other namespace will not bind here.
    @XmlElement(name = "Capacity", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor", required = true)
    protected BigDecimal capacity;
    // Uses the FrapClaimsCor packaging type, not the FrapClaims one, so nested elements must also
    // use the FrapClaimsCor namespace.
    @XmlElement(name = "DescriptionPackaging", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor")
    protected FrapClaimsCorDescriptionPackagingType descriptionPackaging;
    // Required, but the setter accepts null; any check only happens against the schema.
    @XmlElement(name = "ShelfLife", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor", required = true)
    protected BigInteger shelfLife;

    // Set only during unmarshalling; excluded from marshalling.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the capacity property.
     * 
     */
    public BigDecimal getCapacity() {
        return capacity;
    }

    /**
     * Sets the value of the capacity property.
     * 
     */
    public void setCapacity(BigDecimal value) {
        this.capacity = value;
    }

    /**
     * Gets the value of the descriptionPackaging property.
     * 
     */
    public FrapClaimsCorDescriptionPackagingType getDescriptionPackaging() {
        return descriptionPackaging;
    }

    /**
     * Sets the value of the descriptionPackaging property.
     * 
     */
    public void setDescriptionPackaging(FrapClaimsCorDescriptionPackagingType value) {
        this.descriptionPackaging = value;
    }

    /**
     * Gets the value of the shelfLife property.
     * 
     */
    public BigInteger getShelfLife() {
        return shelfLife;
    }

    /**
     * Sets the value of the shelfLife property.
     * 
     */
    public void setShelfLife(BigInteger value) {
        this.shelfLife = value;
    }

    /**
     * Gets the source location of this object.
     * @return the source location. null if the information is not available
     */
    public Locator sourceLocation() {
        // Null when location tracking was not active.
        return locator;
    }

    /**
     * Sets the source location for this object.
     */
    public void setSourceLocation(Locator newLocator) {
        this.locator = newLocator;
    }

}
