/*
 * Binds three optional child elements, UL, FL and TR, using the non-reply types ULType, FLType and
 * TRType. Each field is null when its element is absent, and the class places no limit on how many
 * are set. The parse position is stored through a SAX Locator.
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
 * propOrder fixes the marshalled order as UL, FL, then TR. Reordering this list changes the XML
 * that is produced.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OrgInfoRus_v2", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2", propOrder = {
    "ul",
    "fl",
    "tr"
})
public class OrgInfoRusV2 implements Locatable {
    
    // Populated by JAXB while parsing; @XmlTransient keeps it out of the XML.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

	@XmlElement(name = "UL", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2")
    protected ULType ul;
	
	@XmlElement(name = "FL", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2")
    protected FLType fl;
	
	@XmlElement(name = "TR", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2")
    protected TRType tr;

	public ULType getUL() {
		return ul;
	}

	public void setUL(ULType value) {
		this.ul = value;
	}

	public FLType getFL() {
		return fl;
	}

	public void setFL(FLType value) {
		this.fl = value;
	}

	public TRType getTR() {
		return tr;
	}

	public void setTR(TRType value) {
		this.tr = value;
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
