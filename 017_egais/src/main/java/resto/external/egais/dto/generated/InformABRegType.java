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
 * Информация о форме АВ
 * 
 * <p>Java class for InformABRegType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="InformABRegType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://fsrar.ru/WEGAIS/ActChargeOn}InformA"/>
 *         
 *       &lt;/sequence>
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "InformABRegType", namespace = "http://fsrar.ru/WEGAIS/ActChargeOn", propOrder = { "informA" })
public class InformABRegType implements Locatable {

	// This is the only element in the sequence. It is required, but a null value just omits
	// InformA on output.
	@XmlElement(name = "InformA", namespace = "http://fsrar.ru/WEGAIS/ActChargeOn", required = true)
	protected InformARegType informA;
	// Set by the JAXB runtime on unmarshal. It is never serialized.
	@XmlLocation
	@XmlTransient
	protected Locator locator;

	/**
	 * Gets the value of the informA property.
	 * 
	 * @return possible object is {@link InformARegType }
	 * 
	 */
	public InformARegType getInformA() {
		return informA;
	}

	/**
	 * Sets the value of the informA property.
	 * 
	 * @param value
	 *            allowed object is {@link InformARegType }
	 * 
	 */
	public void setInformA(InformARegType value) {
		this.informA = value;
	}

	// Null for instances that were constructed directly rather than parsed.
	public Locator sourceLocation() {
		return locator;
	}

	public void setSourceLocation(Locator newLocator) {
		locator = newLocator;
	}

}
