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
 * The boxpos element takes its XML name from the field name, so renaming the field changes the
 * element name in the document.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MarkInfoTypeBC", namespace = "http://fsrar.ru/WEGAIS/CommonV3", propOrder = {
    "boxpos"
})
public class MarkInfoTypeBC
	implements Locatable
{
    // Required, so at least one boxpos is expected, though an empty list is not rejected when
    // marshalling.
    @XmlElement(namespace = "http://fsrar.ru/WEGAIS/CommonV3", required = true)
    protected List<BoxamcType> boxpos;

    @XmlLocation
    @XmlTransient
	protected Locator locator;

    /**
	 * Gets the value of the boxpos property.
	 * 
	 * <p>
	 * This accessor method returns a reference to the live list, not a snapshot.
	 * Therefore any modification you make to the returned list will be present inside the JAXB object.
	 * This is why there is not a <CODE>set</CODE> method for the boxpos property.
	 * 
	 * <p>
	 * For example, to add a new item, do as follows:
	 * <pre>
	 *    getBoxpos().add(newItem);
	 * </pre>
	 * 
	 * 
	 * <p>
	 * Objects of the following type(s) are allowed in the list
	 * {@link BoxamcType }
	 * 
	 * 
	 */
    public List<BoxamcType> getBoxpos() {
        // The list is created on first read, so getBoxpos never returns null and is the only way
        // to fill it.
        if (boxpos == null) {
            boxpos = new ArrayList<BoxamcType>();
        }
        return this.boxpos;
    }
    
    @Override
    public Locator sourceLocation() {
    	return locator;
    }

    public void setSourceLocation(Locator locator) {
    	this.locator = locator;
    }
}
