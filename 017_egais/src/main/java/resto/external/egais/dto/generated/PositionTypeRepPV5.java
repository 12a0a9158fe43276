package resto.external.egais.dto.generated;

import com.sun.xml.internal.bind.Locatable;
import com.sun.xml.internal.bind.annotation.XmlLocation;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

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
@XmlType(name = "PositionType", namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct_v5", propOrder = {
})
@SuppressWarnings("all")
public class PositionTypeRepPV5 implements Locatable {
	// Set by the JAXB runtime on unmarshal when location tracking is on; @XmlTransient keeps it
	// out of the XML, so it is null for objects built in code.
	@XmlLocation
	@XmlTransient
	protected Locator locator;

	// The empty propOrder on the class leaves element order free. Every tag, including the nested
	// ContentResource children, must use the RepProducedProduct_v5 namespace.
	@XmlElement(name = "ProductCode", namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct_v5", required = true)
	protected String productCode;
	// required is a schema hint only; the setter still takes null.
	@XmlElement(name = "Quantity", namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct_v5", required = true)
	protected BigDecimal quantity;
	// Without a name, the tag is the field name "alcPercent" in lower camel case; renaming the
	// field changes the XML.
	@XmlElement(namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct_v5")
	protected BigDecimal alcPercent;
	// Tag comes from the field name "alcPercentMin".
	@XmlElement(namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct_v5")
	protected BigDecimal alcPercentMin;
	// Tag comes from the field name "alcPercentMax".
	@XmlElement(namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct_v5")
	protected BigDecimal alcPercentMax;
	// Required in the produced-product types; only the imported-product type makes Party optional.
	@XmlElement(name = "Party", namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct_v5", required = true)
	protected String party;
	@XmlElement(name = "Identity", namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct_v5", required = true)
	protected String identity;
	@XmlElement(name = "Comment1", namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct_v5")
	protected String comment1;
	@XmlElement(name = "Comment2", namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct_v5")
	protected String comment2;
	@XmlElement(name = "Comment3", namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct_v5")
	protected String comment3;
	@XmlElement(name = "MarkInfo", namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct_v5")
	protected AMCforDocType markInfo;
	// Present only in v5. It is optional, so a null value leaves the element out, while the
	// Resource list inside it is required.
	@XmlElement(name = "ContentResource", namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct_v5")
	protected ContentResource contentResource;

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
	 * Gets the value of the contentResource property.
	 * 
	 * @return possible object is {@link ContentResource }
	 * 
	 */
	public ContentResource getContentResource() {
		// May be null; a new ContentResource must be set before its resource list can be filled.
		return contentResource;
	}

	/**
	 * Sets the value of the contentResource property.
	 * 
	 * @param value
	 *            allowed object is {@link ContentResource }
	 * 
	 */
	public void setContentResource(ContentResource value) {
		this.contentResource = value;
	}

	/**
	 * Return the source location of this node.
	 * 
	 * @return
	 *         This method may return null. 
	 */
	public Locator sourceLocation() {
		// Null unless the JAXB runtime recorded a location or setSourceLocation was called.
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
		// Changes only the recorded location, not any XML content.
		locator = newLocator;
	}

	/**
	 * <p>
	 * Java class for anonymous complex type.
	 */

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {
			"resource"
	})
	public static class ContentResource implements Locatable {
		// Location of this nested element, held separately from the enclosing position's locator
		// and null for objects built in code.
		@XmlLocation
		@XmlTransient
		protected Locator locator;

		// Each list entry becomes one repeated Resource element, in list order, as fixed by the
		// propOrder on this class.
		@XmlElement(name = "Resource", namespace = "http://fsrar.ru/WEGAIS/RepProducedProduct_v5", required = true)
		protected List<UsedResourceTypeRepPV5> resource;

		/**
		 * Gets the value of the resource property.
		 * 
		 * <p>
		 * This accessor method returns a reference to the live list, not a
		 * snapshot. Therefore any modification you make to the returned list
		 * will be present inside the JAXB object. This is why there is not a
		 * <CODE>set</CODE> method for the resource property.
		 * 
		 * <p>
		 * For example, to add a new item, do as follows:
		 * 
		 * <pre>
		 *    getResource().add(newItem);
		 * </pre>
		 * 
		 * 
		 * <p>
		 * Objects of the following type(s) are allowed in the list
		 * {@link UsedResourceTypeRepPV5 }
		 * 
		 * 
		 */
		public List<UsedResourceTypeRepPV5> getResource() {
			// Created lazily, so the getter never returns null and callers add items through the
			// returned list; an empty list still produces no Resource element.
			if (resource == null) {
				resource = new ArrayList<UsedResourceTypeRepPV5>();
			}
			// This is the live list; changes made through it change this object directly.
			return this.resource;
		}

		/**
		 * Return the source location of this node.
		 * 
		 * @return
		 *         This method may return null. 
		 */
		public Locator sourceLocation() {
			// Null unless the JAXB runtime recorded a location or setSourceLocation was called.
			return locator;
		}

		/**
		 * Sets the source location of this node.
		 * 
		 * 
		 * Override the source location of this node. Only to be used by
		 * schema-aware extensions
		 * 
		 * @param newLocator
		 *            the new location to set.
		 */
		public void setSourceLocation(Locator newLocator) {
			// Changes only the recorded location, not any XML content.
			locator = newLocator;
		}

	}

}
