/*
 * Binds two optional child elements, UL and FL, as the reply types ULReplyType and FLReplyType.
 * These are the same types OrgInfoReplyV2 uses for those two elements. Each field is null when its
 * element is absent. The class records its parse position in a SAX Locator.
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
 * propOrder fixes UL then FL on output, and JAXB accesses the fields directly.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OrgInfoRusReply_v2", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2", propOrder = {
    "ul",
    "fl"
})
public class OrgInfoRusReplyV2 implements Locatable {
    
    // Set by JAXB during unmarshalling and excluded from the XML by @XmlTransient.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

	@XmlElement(name = "UL", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2")
    protected ULReplyType ul;
	
	@XmlElement(name = "FL", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2")
    protected FLReplyType fl;

	public ULReplyType getUL() {
		return ul;
	}

	public void setUL(ULReplyType value) {
		this.ul = value;
	}

	public FLReplyType getFL() {
		return fl;
	}

	public void setFL(FLReplyType value) {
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
