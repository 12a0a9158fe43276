package resto.external.egais.dto.generated;

import com.sun.xml.internal.bind.Locatable;
import com.sun.xml.internal.bind.annotation.XmlLocation;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.xml.sax.Locator;

/**
 * Declared in the CommonEnum namespace, but the MarkCode element has no namespace attribute, so
 * its element namespace comes from the package-level default rather than from this annotation.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MarkCodeInfoType", namespace = "http://fsrar.ru/WEGAIS/CommonEnum", propOrder = {
    "markCode"
})
public class MarkCodeInfoType
	implements Locatable
{
    // Required, so the schema expects at least one MarkCode; nothing here checks that, and an
    // empty list is still marshalled without error.
    @XmlElement(name = "MarkCode", required = true)
    protected List<String> markCode;
	
    @XmlLocation
    @XmlTransient
	protected Locator locator;

    /**
	 * Gets the value of the markCode property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot.
	 * Therefore any modification you make to the returned list will be present inside the JAXB object.
	 * This is why there is not a <CODE>set</CODE> method for the markCode property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 *    getMarkCode().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list {@link String }
	 * 
	 * 
	 */
    public List<String> getMarkCode() {
        // Created on first access so the list is never null; this is also the only way to add
        // codes, as there is no setter.
        if (markCode == null) {
            markCode = new ArrayList<String>();
        }
        return markCode;
    }
    
    @Override
    public Locator sourceLocation() {
    	return locator;
    }

    public void setSourceLocation(Locator newLocator) {
    	locator = newLocator;
    }
}
