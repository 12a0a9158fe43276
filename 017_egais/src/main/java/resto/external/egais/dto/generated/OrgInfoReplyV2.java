/*
 * Binds four optional child elements, UL, FL, FO and TS, as JAXB fields. UL, FL and TS use reply
 * types, while FO shares FOType with OrgInfoV2. The class puts no limit on how many of the four
 * are set, and each stays null when its element is absent. The parse position is kept in a SAX
 * Locator.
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
 * propOrder fixes the marshalled order as UL, FL, FO, then TS.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OrgInfoReply_v2", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2", propOrder = {
    "ul",
    "fl",
    "fo",
    "ts"
})
public class OrgInfoReplyV2 implements Locatable {
    
    // Set by JAXB during unmarshalling and excluded from the XML by @XmlTransient.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

	@XmlElement(name = "UL", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2")
    protected ULReplyType ul;
	
	@XmlElement(name = "FL", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2")
    protected FLReplyType fl;

	@XmlElement(name = "FO", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2")
    protected FOType fo;
	
	@XmlElement(name = "TS", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2")
    protected TSReplyType ts;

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

	public FOType getFO() {
		return fo;
	}

	public void setFO(FOType value) {
		this.fo = value;
	}

	public TSReplyType getTS() {
		return ts;
	}

	public void setTS(TSReplyType value) {
		this.ts = value;
	}
	
	@Override
	public Locator sourceLocation() {
		return this.locator;
	}

	// Invoked by the JAXB runtime while parsing. Calling it from code replaces the recorded
	// position.
	@Override
	public void setSourceLocation(Locator newLocator) {
		this.locator = newLocator;
	}

}
