package resto.external.egais.dto.generated;

import com.sun.xml.internal.bind.Locatable;
import com.sun.xml.internal.bind.annotation.XmlLocation;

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
 * Информация о торговой марке заявителя
 *
 * <p>Java class for TrademarkDetailsType complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "TrademarkDetailsType", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor", propOrder = {

})
public class FrapClaimsCorTrademarkDetailsType implements Locatable
{

	// The empty propOrder lets the four elements appear in any order within TrademarkDetailsType,
	// as with an xs:all group; each one is still required.
	@XmlElement(name = "TrademarkName", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor", required = true)
	protected String trademarkName;
	@XmlElement(name = "StateRegistrationNumber", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor", required = true)
	protected String stateRegistrationNumber;
	// The date crosses the wire as a string; Adapter2 converts it to and from Date, and type =
	// String.class tells JAXB to bind the element as that string form.
	@XmlElement(name = "DateStateRegistration", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor", required = true, type = String.class)
	@XmlJavaTypeAdapter(Adapter2.class)
	@XmlSchemaType(name = "date")
	protected Date dateStateRegistration;
	@XmlElement(name = "NameCopyrightHolder", namespace = "http://fsrar.ru/WEGAIS/FrapClaimsCor", required = true)
	protected String nameCopyrightHolder;
	// Filled in by the unmarshaller with the position of this element in the source XML;
	// @XmlTransient keeps it out of the marshalled output.
	@XmlLocation
	@XmlTransient
	protected Locator locator;

	/**
	 * Gets the value of the trademarkName property.
	 *
	 * @return possible object is
	 * {@link String }
	 */
	public String getTrademarkName()
	{
		// Null until set or unmarshalled; required = true is not checked by this class itself.
		return trademarkName;
	}

	/**
	 * Sets the value of the trademarkName property.
	 *
	 * @param value allowed object is
	 *              {@link String }
	 */
	public void setTrademarkName(String value)
	{
		this.trademarkName = value;
	}

	/**
	 * Gets the value of the stateRegistrationNumber property.
	 *
	 * @return possible object is
	 * {@link String }
	 */
	public String getStateRegistrationNumber()
	{
		return stateRegistrationNumber;
	}

	/**
	 * Sets the value of the stateRegistrationNumber property.
	 *
	 * @param value allowed object is
	 *              {@link String }
	 */
	public void setStateRegistrationNumber(String value)
	{
		this.stateRegistrationNumber = value;
	}

	/**
	 * Gets the value of the dateStateRegistration property.
	 *
	 * @return possible object is
	 * {@link Date }
	 */

	public Date getDateStateRegistration()
	{
		return dateStateRegistration;
	}

	/**
	 * Sets the value of the dateStateRegistration property.
	 *
	 * @param value allowed object is
	 *              {@link Date }
	 */
	public void setDateStateRegistration(Date value)
	{
		// Stored as given, without a copy, so later changes to the caller's Date show up here.
		this.dateStateRegistration = value;
	}

	/**
	 * Gets the value of the nameCopyrightHolder property.
	 *
	 * @return possible object is
	 * {@link String }
	 */
	public String getNameCopyrightHolder()
	{
		return nameCopyrightHolder;
	}

	/**
	 * Sets the value of the nameCopyrightHolder property.
	 *
	 * @param value allowed object is
	 *              {@link String }
	 */
	public void setNameCopyrightHolder(String value)
	{
		this.nameCopyrightHolder = value;
	}

	/**
	 * Gets the value of the locator property.
	 *
	 * @return possible object is
	 * {@link Locator }
	 */
	public Locator sourceLocation()
	{
		// Null unless the object came from unmarshalling with location tracking, or
		// setSourceLocation was called.
		return locator;
	}

	/**
	 * Sets the value of the locator property.
	 *
	 * @param newLocator allowed object is
	 *                   {@link Locator }
	 */
	public void setSourceLocation(Locator newLocator)
	{
		this.locator = newLocator;
	}

}
