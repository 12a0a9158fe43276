/*
 * Binds four optional child elements, UL, FL, FO and TS, using the non-reply types ULType, FLType,
 * FOType and TSType. OrgInfoReplyV2 has the same element names but uses reply types for UL, FL and
 * TS. Each field is null when its element is absent, and the parse position is kept in a SAX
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
 * propOrder fixes the output order as UL, FL, FO, then TS. Field access means JAXB bypasses the
 * accessors.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OrgInfo_v2", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2", propOrder = {
    "ul",
    "fl",
    "fo",
    "ts"
})
public class OrgInfoV2 implements Locatable {
    
    // Set by JAXB during unmarshalling and excluded from the XML by @XmlTransient.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

	@XmlElement(name = "UL", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2")
    protected ULType ul;
	
	@XmlElement(name = "FL", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2")
    protected FLType fl;

	@XmlElement(name = "FO", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2")
    protected FOType fo;
	
	@XmlElement(name = "TS", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2")
    protected TSType ts;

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

	public FOType getFO() {
		return fo;
	}

	public void setFO(FOType value) {
		this.fo = value;
	}

	public TSType getTS() {
		return ts;
	}

	public void setTS(TSType value) {
		this.ts = value;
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
