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
 * Shares the XML type name MarkCodeInfoType with the CommonEnum class but lives in the ActChargeOn
 * namespace, so it needs a different Java class name.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "MarkCodeInfoType", namespace = "http://fsrar.ru/WEGAIS/ActChargeOn", propOrder = {
    "markCode"
})
public class MarkCodeInfoType2
	implements Locatable
{
    // Unlike the CommonEnum variant, the MarkCode element here is qualified with the ActChargeOn
    // namespace, so documents for the two types are not interchangeable.
    @XmlElement(name = "MarkCode", namespace = "http://fsrar.ru/WEGAIS/ActChargeOn", required = true)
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
        // Lazily created, so callers never see null; adding to the returned list changes what is
        // marshalled.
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
