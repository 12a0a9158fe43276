package resto.external.egais.dto.generated;

import com.sun.xml.internal.bind.Locatable;
import com.sun.xml.internal.bind.annotation.XmlLocation;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElementRef;
import javax.xml.bind.annotation.XmlElementRefs;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

import org.xml.sax.Locator;

/**
 * <p>Java class for boxtype complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "boxtype", namespace = "http://fsrar.ru/WEGAIS/CommonV3", propOrder = {
        "content"
})
public class Boxtype
        implements Locatable {

    // Holds a mixed sequence of boxnum and bl elements in document order; each entry keeps its
    // element name, so the reader must check the name before casting the value.
    @XmlElementRefs({
            @XmlElementRef(name = "boxnum", namespace = "http://fsrar.ru/WEGAIS/CommonV3", type = JAXBElement.class, required = false),
            @XmlElementRef(name = "bl", namespace = "http://fsrar.ru/WEGAIS/CommonV3", type = JAXBElement.class, required = false)
    })
    protected List<JAXBElement<?>> content;
    // Source position set by the unmarshaller; never written to XML.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the content property.
     * <p/>
     * <p/>
     * This accessor method returns a reference to the live list,
     * not a snapshot. Therefore any modification you make to the
     * returned list will be present inside the JAXB object.
     * This is why there is not a <CODE>set</CODE> method for the content property.
     * <p/>
     * <p/>
     * For example, to add a new item, do as follows:
     * <pre>
     *    getContent().add(newItem);
     * </pre>
     * <p/>
     * <p/>
     * <p/>
     * Objects of the following type(s) are allowed in the list
     * {@link JAXBElement }
     */
    public List<JAXBElement<?>> getContent() {
        // Created on first access so callers can add to it directly and never see null.
        if (content == null) {
            content = new ArrayList<JAXBElement<?>>();
        }
        return this.content;
    }

    // Null for instances created in code rather than parsed.
    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

}
