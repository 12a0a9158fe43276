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
 * <p>Java class for InformF1F2 complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="InformF1F2">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://fsrar.ru/WEGAIS/ActWriteOff_v2}InformF2" minOccurs="0"/>
 *         &lt;element ref="{http://fsrar.ru/WEGAIS/ActWriteOff_v2}InformF1" minOccurs="0"/>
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
@XmlType(name = "InformF1F2", namespace = "http://fsrar.ru/WEGAIS/ActWriteOff_v2", propOrder = { "informF2",
		"informF1" })
public class InformF1F2V2 implements Locatable {

	// Both children are optional (minOccurs 0), so either getter may return null. The propOrder
	// writes InformF2 before InformF1, matching the schema sequence.
	@XmlElement(name = "InformF2", namespace = "http://fsrar.ru/WEGAIS/ActWriteOff_v2")
	protected InformF2TypeItem informF2;
	// This class shares its XML type name with the v3 and v4 classes. Only the namespace,
	// ActWriteOff_v2, tells them apart.
	@XmlElement(name = "InformF1", namespace = "http://fsrar.ru/WEGAIS/ActWriteOff_v2")
	protected InformF1Type informF1;
	// Parse location set by the JAXB runtime. It is transient and never marshalled.
	@XmlLocation
	@XmlTransient
	protected Locator locator;

	/**
	 * Gets the value of the informF2 property.
	 * 
	 * @return possible object is {@link InformF2TypeItem }
	 * 
	 */
	public InformF2TypeItem getInformF2() {
		return informF2;
	}

	/**
	 * Sets the value of the informF2 property.
	 * 
	 * @param value
	 *            allowed object is {@link InformF2TypeItem }
	 * 
	 */
	public void setInformF2(InformF2TypeItem value) {
		this.informF2 = value;
	}

	/**
	 * Gets the value of the informF1 property.
	 * 
	 * @return possible object is {@link InformF1Type }
	 * 
	 */
	public InformF1Type getInformF1() {
		return informF1;
	}

	/**
	 * Sets the value of the informF1 property.
	 * 
	 * @param value
	 *            allowed object is {@link InformF1Type }
	 * 
	 */
	public void setInformF1(InformF1Type value) {
		this.informF1 = value;
	}

	// Null unless the object was unmarshalled.
	public Locator sourceLocation() {
		return locator;
	}

	public void setSourceLocation(Locator newLocator) {
		locator = newLocator;
	}

}
