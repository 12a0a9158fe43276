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
 * Информация о форме А
 * 
 * <p>Java class for InformAType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="InformAType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;all>
 *         &lt;element ref="{http://fsrar.ru/WEGAIS/ProductRef}RegId"/>
 *         
 *       &lt;/all>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InformAType", namespace = "http://fsrar.ru/WEGAIS/ProductRef", propOrder = {

})
public class InformAType implements Locatable {

	// The empty propOrder reflects xs:all. RegId is required by the schema, but it is null here
	// when missing unless validation is enabled.
	@XmlElement(name = "RegId", namespace = "http://fsrar.ru/WEGAIS/ProductRef", required = true)
	protected String regId;
	// Parse position filled in by the JAXB runtime. It is transient and not marshalled.
	@XmlLocation
	@XmlTransient
	protected Locator locator;

	/**
	 * Gets the value of the regId property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getRegId() {
		return regId;
	}

	/**
	 * Sets the value of the regId property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setRegId(String value) {
		this.regId = value;
	}

	// Returns null for objects created in code.
	public Locator sourceLocation() {
		return locator;
	}

	public void setSourceLocation(Locator newLocator) {
		locator = newLocator;
	}

}
