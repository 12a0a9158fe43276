/*
 * Binds two optional child elements, FO and TS, as JAXB fields typed AddFOType and AddTSType.
 * Either field is null when its element is absent. The class records where it was parsed in a SAX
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
 * propOrder makes marshalling write FO before TS. JAXB reads and writes the fields directly, so
 * the accessors exist only for application code.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OrgInfoForeignAddType", namespace = "http://fsrar.ru/WEGAIS/RequestAddFProducer", propOrder = {
    "fo",
    "ts"
})
public class OrgInfoForeignAddType implements Locatable {
    
    // Set by JAXB to the parse position during unmarshalling, and kept out of the XML by
    // @XmlTransient.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

	@XmlElement(name = "FO", namespace = "http://fsrar.ru/WEGAIS/RequestAddFProducer")
    protected AddFOType fo;
	
	@XmlElement(name = "TS", namespace = "http://fsrar.ru/WEGAIS/RequestAddFProducer")
    protected AddTSType ts;

	public AddFOType getFO() {
		return fo;
	}

	public void setFO(AddFOType value) {
		this.fo = value;
	}

	public AddTSType getTS() {
		return ts;
	}

	public void setTS(AddTSType value) {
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
