package resto.external.egais.dto.generated;

import com.sun.xml.internal.bind.Locatable;
import com.sun.xml.internal.bind.annotation.XmlLocation;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.xml.sax.Locator;

/**
 * Общие данные об организации за запрос о версиии ТТН.xsd
 * 
 * 
 * <p>Java class for InfoVersionTTN complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="InfoVersionTTN">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;all>
 *         &lt;element ref="{http://fsrar.ru/WEGAIS/InfoVersionTTN}ClientId"/>
 *         &lt;element ref="{http://fsrar.ru/WEGAIS/InfoVersionTTN}WBTypeUsed"/>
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
@XmlType(name = "InfoVersionTTN", namespace = "http://fsrar.ru/WEGAIS/InfoVersionTTN", propOrder = {

})
public class InfoVersionTTN implements Locatable {

	// The empty propOrder matches the schema's xs:all, so ClientId and WBTypeUsed may appear in
	// either order. Marked required, but unmarshalling fills in null if the element is absent,
	// unless a schema is set for validation.
	@XmlElement(name = "ClientId", namespace = "http://fsrar.ru/WEGAIS/InfoVersionTTN", required = true)
	protected String clientId;
	// Stored as the FormatType enum. The schema type "string" keeps the XML text as a plain string
	// rather than an enum-restricted type.
	@XmlElement(name = "WBTypeUsed", namespace = "http://fsrar.ru/WEGAIS/InfoVersionTTN", required = true)
	@XmlSchemaType(name = "string")
	protected FormatType wbTypeUsed;
	// The JAXB runtime fills this with the parse position of the element. It is transient, so it
	// is never written back out.
	@XmlLocation
	@XmlTransient
	protected Locator locator;

	/**
	 * Gets the value of the clientId property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getClientId() {
		return clientId;
	}

	/**
	 * Sets the value of the clientId property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setClientId(String value) {
		this.clientId = value;
	}

	/**
	 * Gets the value of the wbTypeUsed property.
	 * 
	 * @return possible object is {@link FormatType }
	 * 
	 */
	public FormatType getWBTypeUsed() {
		return wbTypeUsed;
	}

	/**
	 * Sets the value of the wbTypeUsed property.
	 * 
	 * @param value
	 *            allowed object is {@link FormatType }
	 * 
	 */
	public void setWBTypeUsed(FormatType value) {
		this.wbTypeUsed = value;
	}

	// Returns null for objects built in code rather than unmarshalled.
	public Locator sourceLocation() {
		return locator;
	}

	public void setSourceLocation(Locator newLocator) {
		locator = newLocator;
	}

}
