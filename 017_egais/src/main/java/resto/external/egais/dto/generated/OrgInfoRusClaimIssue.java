/*
 * Binds two optional child elements, UL and FL, typed ULTypeClaimIssue and FLTypeClaimIssue, as
 * JAXB fields. Neither element is required, so both fields can be null, and nothing here stops
 * both being set. The class keeps its parse position in a SAX Locator.
 */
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
 * propOrder writes UL before FL. With field access, JAXB does not go through the getters and
 * setters.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OrgInfoRus_ClaimIssue", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2", propOrder = {
    "ul",
    "fl"
})
public class OrgInfoRusClaimIssue implements Locatable {
    
    // Filled with the source position while unmarshalling and kept out of the XML by
    // @XmlTransient.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

	@XmlElement(name = "UL", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2")
    protected ULTypeClaimIssue ul;
	
	@XmlElement(name = "FL", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2")
    protected FLTypeClaimIssue fl;

	public ULTypeClaimIssue getUL() {
		return ul;
	}

	public void setUL(ULTypeClaimIssue value) {
		this.ul = value;
	}

	public FLTypeClaimIssue getFL() {
		return fl;
	}

	public void setFL(FLTypeClaimIssue value) {
		this.fl = value;
	}
	
	@Override
	public Locator sourceLocation() {
		return this.locator;
	}

	@Override
	public void setSourceLocation(Locator newLocator) {
		this.locator = newLocator;
	}

}
