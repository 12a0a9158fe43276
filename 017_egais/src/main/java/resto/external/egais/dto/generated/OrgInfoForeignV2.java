/*
 * Binds the same two optional elements, FO and TS, as OrgInfoForeignReplyV2, but types TS as
 * TSType rather than TSReplyType. Each field is null when its element is absent. The class records
 * its parse position through a SAX Locator.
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
 * propOrder writes FO before TS, and field access means JAXB never calls the accessors.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OrgInfoForeign_v2", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2", propOrder = {
    "fo",
    "ts"
})
public class OrgInfoForeignV2 implements Locatable {
    
    // Populated with the source position during unmarshalling; @XmlTransient keeps it out of the
    // XML.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

	@XmlElement(name = "FO", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2")
    protected FOType fo;
	
	@XmlElement(name = "TS", namespace = "http://fsrar.ru/WEGAIS/ClientRef_v2")
    protected TSType ts;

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
