package resto.external.egais.dto.generated;

import com.sun.xml.internal.bind.Locatable;
import com.sun.xml.internal.bind.annotation.XmlLocation;

import java.math.BigDecimal;
import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.xml.sax.Locator;

/**
 * Остатки на основании формы Б
 * 
 * <p>Java class for InformF1RegType complex type.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="InformF1RegType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;all>
 *         &lt;element ref="{http://fsrar.ru/WEGAIS/ActInventoryF1F2Info}Quantity"/>
 *         &lt;element ref="{http://fsrar.ru/WEGAIS/ActInventoryF1F2Info}BottlingDate"/>
 *         &lt;element ref="{http://fsrar.ru/WEGAIS/ActInventoryF1F2Info}TTNNumber"/>
 *         &lt;element ref="{http://fsrar.ru/WEGAIS/ActInventoryF1F2Info}TTNDate"/>
 *         &lt;element ref="{http://fsrar.ru/WEGAIS/ActInventoryF1F2Info}EGAISFixNumber" minOccurs="0"/>
 *         &lt;element ref="{http://fsrar.ru/WEGAIS/ActInventoryF1F2Info}EGAISFixDate" minOccurs="0"/>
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
@XmlType(name = "InformF1RegType", namespace = "http://fsrar.ru/WEGAIS/ActInventoryF1F2Info", propOrder = {

})
public class InformF1RegType implements Locatable {

	// The empty propOrder reflects xs:all, so the child elements may appear in any order. Quantity
	// is a BigDecimal, so decimal values keep their exact scale instead of being rounded as a
	// double would be.
	@XmlElement(name = "Quantity", namespace = "http://fsrar.ru/WEGAIS/ActInventoryF1F2Info", required = true)
	protected BigDecimal quantity;
	// The element is declared as a String for JAXB, and Adapter2 converts between that text and
	// the Date field. Changing the adapter changes how every date in this class is parsed and
	// written.
	@XmlElement(name = "BottlingDate", namespace = "http://fsrar.ru/WEGAIS/ActInventoryF1F2Info", required = true, type = String.class)
	@XmlJavaTypeAdapter(Adapter2.class)
	@XmlSchemaType(name = "date")
	protected Date bottlingDate;
	// Required by the schema, yet null when the element is missing unless validation is enabled.
	@XmlElement(name = "TTNNumber", namespace = "http://fsrar.ru/WEGAIS/ActInventoryF1F2Info", required = true)
	protected String ttnNumber;
	// Uses the same Adapter2 conversion as BottlingDate, so both dates share one text format.
	@XmlElement(name = "TTNDate", namespace = "http://fsrar.ru/WEGAIS/ActInventoryF1F2Info", required = true, type = String.class)
	@XmlJavaTypeAdapter(Adapter2.class)
	@XmlSchemaType(name = "date")
	protected Date ttnDate;
	// Optional (minOccurs 0). A null value omits EGAISFixNumber from the output.
	@XmlElement(name = "EGAISFixNumber", namespace = "http://fsrar.ru/WEGAIS/ActInventoryF1F2Info")
	protected String egaisFixNumber;
	// This date is optional and passes through Adapter2 like the others. A null value means the
	// element is absent.
	@XmlElement(name = "EGAISFixDate", namespace = "http://fsrar.ru/WEGAIS/ActInventoryF1F2Info", type = String.class)
	@XmlJavaTypeAdapter(Adapter2.class)
	@XmlSchemaType(name = "date")
	protected Date egaisFixDate;
	// Parse location supplied by the JAXB runtime. It is transient and never marshalled.
	@XmlLocation
	@XmlTransient
	protected Locator locator;

	/**
	 * Gets the value of the quantity property.
	 * 
	 * @return possible object is {@link BigDecimal }
	 * 
	 */
	public BigDecimal getQuantity() {
		return quantity;
	}

	/**
	 * Sets the value of the quantity property.
	 * 
	 * @param value
	 *            allowed object is {@link BigDecimal }
	 * 
	 */
	public void setQuantity(BigDecimal value) {
		this.quantity = value;
	}

	/**
	 * Gets the value of the bottlingDate property.
	 * 
	 * @return possible object is {@link Date }
	 * 
	 */
	public Date getBottlingDate() {
		// Returns the live Date held by this object.
		return bottlingDate;
	}

	/**
	 * Sets the value of the bottlingDate property.
	 * 
	 * @param value
	 *            allowed object is {@link Date }
	 * 
	 */
	public void setBottlingDate(Date value) {
		this.bottlingDate = value;
	}

	/**
	 * Gets the value of the ttnNumber property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getTTNNumber() {
		return ttnNumber;
	}

	/**
	 * Sets the value of the ttnNumber property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setTTNNumber(String value) {
		this.ttnNumber = value;
	}

	/**
	 * Gets the value of the ttnDate property.
	 * 
	 * @return possible object is {@link Date }
	 * 
	 */
	public Date getTTNDate() {
		return ttnDate;
	}

	/**
	 * Sets the value of the ttnDate property.
	 * 
	 * @param value
	 *            allowed object is {@link Date }
	 * 
	 */
	public void setTTNDate(Date value) {
		this.ttnDate = value;
	}

	/**
	 * Gets the value of the egaisFixNumber property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getEGAISFixNumber() {
		return egaisFixNumber;
	}

	/**
	 * Sets the value of the egaisFixNumber property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setEGAISFixNumber(String value) {
		this.egaisFixNumber = value;
	}

	/**
	 * Gets the value of the egaisFixDate property.
	 * 
	 * @return possible object is {@link Date }
	 * 
	 */
	public Date getEGAISFixDate() {
		return egaisFixDate;
	}

	/**
	 * Sets the value of the egaisFixDate property.
	 * 
	 * @param value
	 *            allowed object is {@link Date }
	 * 
	 */
	public void setEGAISFixDate(Date value) {
		this.egaisFixDate = value;
	}

	// Null unless the object came from unmarshalling.
	public Locator sourceLocation() {
		return locator;
	}

	public void setSourceLocation(Locator newLocator) {
		locator = newLocator;
	}

}
