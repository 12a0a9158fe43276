package resto.external.egais.dto.generated;

import com.sun.xml.internal.bind.Locatable;
import com.sun.xml.internal.bind.annotation.XmlLocation;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.xml.sax.Locator;

/**
 * <p>
 * Java class for PositionType complex type.
 */

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "PositionType", namespace = "http://fsrar.ru/WEGAIS/RepImportedProduct_v4", propOrder = {
})
@SuppressWarnings("all")
public class PositionTypeRepIV4 implements Locatable {
	// Filled by the JAXB runtime during unmarshalling when location tracking is on; @XmlTransient
	// keeps it out of the XML, so it stays null for objects built in code.
	@XmlLocation
	@XmlTransient
	protected Locator locator;

	// The empty propOrder on the class maps to an unordered schema group, so child elements may
	// arrive in any order. Every element here lives in the RepImportedProduct_v4 namespace; a
	// different namespace would leave the field unbound.
	@XmlElement(name = "ProductCode", namespace = "http://fsrar.ru/WEGAIS/RepImportedProduct_v4", required = true)
	protected String productCode;
	// required only shapes the schema contract; the setter still accepts null, so callers must
	// fill this before marshalling.
	@XmlElement(name = "Quantity", namespace = "http://fsrar.ru/WEGAIS/RepImportedProduct_v4", required = true)
	protected BigDecimal quantity;
	// No name is given, so the element name is the field name as written, "alcPercent" in lower
	// camel case, unlike the capitalised siblings. Renaming the field changes the XML tag.
	@XmlElement(namespace = "http://fsrar.ru/WEGAIS/RepImportedProduct_v4")
	protected BigDecimal alcPercent;
	// Tag is taken from the field name "alcPercentMin", so a rename breaks the mapping.
	@XmlElement(namespace = "http://fsrar.ru/WEGAIS/RepImportedProduct_v4")
	protected BigDecimal alcPercentMin;
	// Tag is taken from the field name "alcPercentMax", so a rename breaks the mapping.
	@XmlElement(namespace = "http://fsrar.ru/WEGAIS/RepImportedProduct_v4")
	protected BigDecimal alcPercentMax;
	// Optional in this imported-product type, while the produced-product types mark Party as
	// required.
	@XmlElement(name = "Party", namespace = "http://fsrar.ru/WEGAIS/RepImportedProduct_v4")
	protected String party;
	// Present only in the imported-product type; the produced-product position types have no such
	// element.
	@XmlElement(name = "PlannedImport", namespace = "http://fsrar.ru/WEGAIS/RepImportedProduct_v4")
	protected String plannedImport;
	// Required, like ProductCode and Quantity; null is not rejected here.
	@XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/RepImportedProduct_v4", required = true)
	protected String identity;
	@XmlElement(name = "Comment1", namespace = "http://fsrar.ru/WEGAIS/RepImportedProduct_v4")
	protected String comment1;
	@XmlElement(name = "Comment2", namespace = "http://fsrar.ru/WEGAIS/RepImportedProduct_v4")
	protected String comment2;
	@XmlElement(name = "Comment3", namespace = "http://fsrar.ru/WEGAIS/RepImportedProduct_v4")
	protected String comment3;
	// Typed as AMCforDocType here; PositionTypeRepPV1 uses MarkInfoTypeV2 for the same tag, so the
	// two are not interchangeable.
	@XmlElement(name = "MarkInfo", namespace = "http://fsrar.ru/WEGAIS/RepImportedProduct_v4")
	protected AMCforDocType markInfo;

	/**
	 * Gets the value of the productCode property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getProductCode() {
		return productCode;
	}

	/**
	 * Sets the value of the productCode property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setProductCode(String value) {
		this.productCode = value;
	}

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
	 * Gets the value of the alcPercent property.
	 * 
	 * @return possible object is {@link BigDecimal }
	 * 
	 */
	public BigDecimal getAlcPercent() {
		return alcPercent;
	}

	/**
	 * Sets the value of the alcPercent property.
	 * 
	 * @param value
	 *            allowed object is {@link BigDecimal }
	 * 
	 */
	public void setAlcPercent(BigDecimal value) {
		this.alcPercent = value;
	}

	/**
	 * Gets the value of the alcPercentMin property.
	 * 
	 * @return possible object is {@link BigDecimal }
	 * 
	 */
	public BigDecimal getAlcPercentMin() {
		return alcPercentMin;
	}

	/**
	 * Sets the value of the alcPercentMin property.
	 * 
	 * @param value
	 *            allowed object is {@link BigDecimal }
	 * 
	 */
	public void setAlcPercentMin(BigDecimal value) {
		this.alcPercentMin = value;
	}

	/**
	 * Gets the value of the alcPercentMax property.
	 * 
	 * @return possible object is {@link BigDecimal }
	 * 
	 */
	public BigDecimal getAlcPercentMax() {
		return alcPercentMax;
	}

	/**
	 * Sets the value of the alcPercentMax property.
	 * 
	 * @param value
	 *            allowed object is {@link BigDecimal }
	 * 
	 */
	public void setAlcPercentMax(BigDecimal value) {
		this.alcPercentMax = value;
	}

	/**
	 * Gets the value of the party property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getParty() {
		return party;
	}

	/**
	 * Sets the value of the party property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setParty(String value) {
		this.party = value;
	}

	/**
	 * Gets the value of the plannedImport property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getPlannedImport() {
		return plannedImport;
	}

	/**
	 * Sets the value of the plannedImport property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setPlannedImport(String value) {
		this.plannedImport = value;
	}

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
	 * Gets the value of the comment1 property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getComment1() {
		return comment1;
	}

	/**
	 * Sets the value of the comment1 property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setComment1(String value) {
		this.comment1 = value;
	}

	/**
	 * Gets the value of the comment2 property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getComment2() {
		return comment2;
	}

	/**
	 * Sets the value of the comment2 property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setComment2(String value) {
		this.comment2 = value;
	}

	/**
	 * Gets the value of the comment3 property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getComment3() {
		return comment3;
	}

	/**
	 * Sets the value of the comment3 property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setComment3(String value) {
		this.comment3 = value;
	}

	/**
	 * Gets the value of the markInfo property.
	 * 
	 * @return possible object is {@link AMCforDocType }
	 * 
	 */
	public AMCforDocType getMarkInfo() {
		return markInfo;
	}

	/**
	 * Sets the value of the markInfo property.
	 * 
	 * @param value
	 *            allowed object is {@link AMCforDocType }
	 * 
	 */
	public void setMarkInfo(AMCforDocType value) {
		this.markInfo = value;
	}

	/**
	 * Return the source location of this node.
	 * 
	 * @return
	 *         This method may return null. 
	 */
	public Locator sourceLocation() {
		// Null unless the object came from unmarshalling with a locator-aware unmarshaller or
		// setSourceLocation was called.
		return locator;
	}

	/**
	 * Sets the source location of this node.
	 * 
	 * 
	 * Override the source location of this node. Only to be used by schema-aware
	 * extensions
	 * 
	 * @param newLocator
	 *            the new location to set.
	 */
	public void setSourceLocation(Locator newLocator) {
		// Replaces the recorded location only; no XML content changes.
		locator = newLocator;
	}

}
