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
 * Место хранения
 * 
 * <p>Java class for InformBType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="InformBType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://fsrar.ru/WEGAIS/ProductRef}InformBItem"/>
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
@XmlType(name = "InformBType", namespace = "http://fsrar.ru/WEGAIS/ProductRef", propOrder = { "informBItem" })
public class InformBType implements Locatable {

	// There is a single required child. Setting it to null omits InformBItem when marshalling,
	// which yields XML the schema rejects.
	@XmlElement(name = "InformBItem", namespace = "http://fsrar.ru/WEGAIS/ProductRef", required = true)
	protected InformBTypeItem informBItem;
	// Source location from unmarshalling. XmlTransient keeps it out of the output.
	@XmlLocation
	@XmlTransient
	protected Locator locator;

	/**
	 * Gets the value of the informBItem property.
	 * 
	 * @return possible object is {@link InformBTypeItem }
	 * 
	 */
	public InformBTypeItem getInformBItem() {
		return informBItem;
	}

	/**
	 * Sets the value of the informBItem property.
	 * 
	 * @param value
	 *            allowed object is {@link InformBTypeItem }
	 * 
	 */
	public void setInformBItem(InformBTypeItem value) {
		this.informBItem = value;
	}

	// Null unless the object was read from XML.
	public Locator sourceLocation() {
		return locator;
	}

	public void setSourceLocation(Locator newLocator) {
		locator = newLocator;
	}

}
