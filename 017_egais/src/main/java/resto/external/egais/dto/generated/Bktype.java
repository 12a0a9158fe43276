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
 * <p>Java class for bktype complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "bktype", namespace = "http://fsrar.ru/WEGAIS/CommonV3", propOrder = {
        "bk"
})
public class Bktype
        implements Locatable {

    // Marked required, so a marshalled document is expected to carry at least one bk entry; an
    // empty list is still accepted here.
    @XmlElement(namespace = "http://fsrar.ru/WEGAIS/CommonV3", required = true)
    protected List<String> bk;
    // Filled in by the unmarshaller with the source position of this element; it is never
    // serialized.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the bk property.
     * <p/>
     * <p/>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the bk property.
     * <p/>
     * <p/>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getBk().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link String }
     */
    public List<String> getBk() {
        // The list is created lazily, so this getter never returns null even when the element was
        // absent from the input.
        if (bk == null) {
            bk = new ArrayList<String>();
        }
        return this.bk;
    }

    // Returns null for objects built in code rather than read from XML.
    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

}
