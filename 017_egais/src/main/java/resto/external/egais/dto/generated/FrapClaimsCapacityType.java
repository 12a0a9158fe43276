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
@XmlType(name = "CapacityType", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", propOrder = {
   
})
public class FrapClaimsCapacityType implements Locatable {

    // CapacityType in the FrapClaims namespace; a class with the same XML type name in
    // FrapClaimsCor is a separate class, so the two cannot be mixed.
    @XmlElement(name = "Capacity", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
    protected BigDecimal capacity;
    // Optional, so a null value leaves DescriptionPackaging out of the output.
    @XmlElement(name = "DescriptionPackaging", namespace = "http://fsrar.ru/WEGAIS/FrapClaims")
    protected FrapClaimsDescriptionPackagingType descriptionPackaging;
    // An unbounded integer, so values outside the int range are kept as they are.
    @XmlElement(name = "ShelfLife", namespace = "http://fsrar.ru/WEGAIS/FrapClaims", required = true)
    protected BigInteger shelfLife;

    // Parse position recorded by the unmarshaller; never marshalled.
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
    public FrapClaimsDescriptionPackagingType getDescriptionPackaging() {
        return descriptionPackaging;
    }

    /**
     * Sets the value of the descriptionPackaging property.
     * 
     */
    public void setDescriptionPackaging(FrapClaimsDescriptionPackagingType value) {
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
        // Null when the object was not produced by a location-tracking unmarshal.
        return locator;
    }

    /**
     * Sets the source location for this object.
     */
    public void setSourceLocation(Locator newLocator) {
        this.locator = newLocator;
    }

}
