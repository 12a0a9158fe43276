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
 * Основания для переход по формам АВ
 * 
 * <p>Java class for InformABKeyType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="InformABKeyType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://fsrar.ru/WEGAIS/ActChargeOn}FormA"/>
 *         &lt;element ref="{http://fsrar.ru/WEGAIS/ActChargeOn}LastFormB"/>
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
@XmlType(name = "InformABKeyType", namespace = "http://fsrar.ru/WEGAIS/ActChargeOn", propOrder = { "formA",
		"lastFormB" })
public class InformABKeyType implements Locatable {

	// The propOrder fixes marshalling order: FormA first, then LastFormB, as the schema's sequence
	// requires. Renaming either field means updating propOrder, or the JAXB context fails to
	// build.
	@XmlElement(name = "FormA", namespace = "http://fsrar.ru/WEGAIS/ActChargeOn", required = true)
	protected String formA;
	// This field is required, yet a null value is still marshalled silently by omitting the
	// element.
	@XmlElement(name = "LastFormB", namespace = "http://fsrar.ru/WEGAIS/ActChargeOn", required = true)
	protected String lastFormB;
	// Holds where the element was read. The XmlTransient annotation keeps it out of the XML.
	@XmlLocation
	@XmlTransient
	protected Locator locator;

	/**
	 * Gets the value of the formA property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getFormA() {
		return formA;
	}

	/**
	 * Sets the value of the formA property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setFormA(String value) {
		this.formA = value;
	}

	/**
	 * Gets the value of the lastFormB property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getLastFormB() {
		return lastFormB;
	}

	/**
	 * Sets the value of the lastFormB property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setLastFormB(String value) {
		this.lastFormB = value;
	}

	// Null unless this object came from unmarshalling with location tracking.
	public Locator sourceLocation() {
		return locator;
	}

	public void setSourceLocation(Locator newLocator) {
		locator = newLocator;
	}

}
