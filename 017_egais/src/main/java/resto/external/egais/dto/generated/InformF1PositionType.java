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
 * Информация о позиции в форме Б
 * 
 * <p>Java class for InformF1PositionType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="InformF1PositionType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;all>
 *         &lt;element ref="{http://fsrar.ru/WEGAIS/RepInformF1Reg}Identity"/>
 *         &lt;element ref="{http://fsrar.ru/WEGAIS/RepInformF1Reg}InformF1RegId"/>
 *         &lt;element ref="{http://fsrar.ru/WEGAIS/RepInformF1Reg}InformF2RegId" minOccurs="0"/>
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
@XmlType(name = "InformF1PositionType", namespace = "http://fsrar.ru/WEGAIS/RepInformF1Reg", propOrder = {

})
public class InformF1PositionType implements Locatable {

	// The empty propOrder matches xs:all, so the three elements may arrive in any order. Identity
	// and InformF1RegId are required but stay null when absent unless a schema validates the
	// input.
	@XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/RepInformF1Reg", required = true)
	protected String identity;
	@XmlElement(name = "InformF1RegId", namespace = "http://fsrar.ru/WEGAIS/RepInformF1Reg", required = true)
	protected String informF1RegId;
	// This element is optional (minOccurs 0), so null is a normal value here. A null value omits
	// InformF2RegId on output.
	@XmlElement(name = "InformF2RegId", namespace = "http://fsrar.ru/WEGAIS/RepInformF1Reg")
	protected String informF2RegId;
	// Set by the JAXB runtime to the element's parse position. XmlTransient keeps it out of
	// marshalled XML.
	@XmlLocation
	@XmlTransient
	protected Locator locator;

	/**
	 * Gets the value of the identity property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getIdentity() {
		return identity;
	}

	/**
	 * Sets the value of the identity property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setIdentity(String value) {
		this.identity = value;
	}

	/**
	 * Gets the value of the informF1RegId property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getInformF1RegId() {
		return informF1RegId;
	}

	/**
	 * Sets the value of the informF1RegId property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setInformF1RegId(String value) {
		this.informF1RegId = value;
	}

	/**
	 * Gets the value of the informF2RegId property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getInformF2RegId() {
		return informF2RegId;
	}

	/**
	 * Sets the value of the informF2RegId property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setInformF2RegId(String value) {
		this.informF2RegId = value;
	}

	// Null for instances built in code.
	public Locator sourceLocation() {
		return locator;
	}

	public void setSourceLocation(Locator newLocator) {
		locator = newLocator;
	}

}
