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
 * Информация о формах Б и Б2
 * 
 * <p>Java class for InformF1F2RegType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="InformF1F2RegType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{http://fsrar.ru/WEGAIS/ActChargeOn_v2}InformF1"/>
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
@XmlType(name = "InformF1F2RegType", namespace = "http://fsrar.ru/WEGAIS/ActChargeOn_v2", propOrder = { "informF1" })
public class InformF1F2RegType implements Locatable {

	// The only element of the sequence, in the ActChargeOn_v2 namespace. A null value is
	// marshalled by omitting the element.
	@XmlElement(name = "InformF1", namespace = "http://fsrar.ru/WEGAIS/ActChargeOn_v2", required = true)
	protected InformF1RegType informF1;
	// Filled by the JAXB runtime with the element's parse position. It is never written out.
	@XmlLocation
	@XmlTransient
	protected Locator locator;

	/**
	 * Gets the value of the informF1 property.
	 * 
	 * @return possible object is {@link InformF1RegType }
	 * 
	 */
	public InformF1RegType getInformF1() {
		return informF1;
	}

	/**
	 * Sets the value of the informF1 property.
	 * 
	 * @param value
	 *            allowed object is {@link InformF1RegType }
	 * 
	 */
	public void setInformF1(InformF1RegType value) {
		this.informF1 = value;
	}

	// Null for objects not produced by unmarshalling.
	public Locator sourceLocation() {
		return locator;
	}

	public void setSourceLocation(Locator newLocator) {
		locator = newLocator;
	}

}
