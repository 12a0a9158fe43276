/*
 * Binds two optional child elements, FO and TS, as JAXB fields. The TS field here is typed
 * TSReplyType, where OrgInfoForeignV2 uses TSType. Each field is null when its element is absent,
 * and the parse position is kept in a SAX Locator.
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
 * propOrder fixes FO before TS on output. Because access is by field, JAXB bypasses the getters
 * and setters.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OrgInfoForeignReply_v2", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2", propOrder = {
    "fo",
    "ts"
})
public class OrgInfoForeignReplyV2 implements Locatable {
    
    // Filled by JAXB while unmarshalling and excluded from the XML by @XmlTransient.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

	@XmlElement(name = "FO", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2")
    protected FOType fo;
	
	@XmlElement(name = "TS", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2")
    protected TSReplyType ts;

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

	@Override
	public void setSourceLocation(Locator newLocator) {
		this.locator = newLocator;
	}

}
