/*
 * Binds a single required ID string element, in a namespace that differs from the _v2 types, and
 * records its parse position in a SAX Locator.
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
 * The empty propOrder leaves element order unconstrained. With only one element, the order has no
 * practical effect.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "OrgItemType", namespace = "http://fsrar.ru/WEGAIS/ClientRef", propOrder = {

})
public class OrgItemTypeV1 implements Locatable {
    
    // Filled by JAXB while unmarshalling and kept out of the XML by @XmlTransient.
    @XmlLocation
    @XmlTransient
    protected Locator locator;
    
    // Being marked required does not make setID reject null.
    @XmlElement(name = "ID", namespace = "http://fsrar.ru/WEGAIS/ClientRef", required = true)
    protected String id;

    public String getID() {
        return id;
    }

    public void setID(String value) {
        this.id = value;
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
