package resto.external.egais.dto.generated;

import com.sun.xml.internal.bind.Locatable;
import com.sun.xml.internal.bind.annotation.XmlLocation;

import java.util.Date;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.xml.sax.Locator;

/**
 * <p>Java class for CancelRoute complex type.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "CancelRoute", namespace = "http://fsrar.ru/WEGAIS/CancelRoute", propOrder = {
        "date",
        "routeId"
})
public class CancelRoute
        implements Locatable {

    // Declared in XML as a string and converted by Adapter2, so the text format of the date
    // depends on that adapter, not on java.util.Date.
    @XmlElement(name = "Date", namespace = "http://fsrar.ru/WEGAIS/CancelRoute", required = true, type = String.class)
    @XmlJavaTypeAdapter(Adapter2 .class)
    @XmlSchemaType(name = "date")
    protected Date date;
    // Required by the schema, but a null set here is not rejected before marshalling.
    @XmlElement(name = "RouteId", namespace = "http://fsrar.ru/WEGAIS/CancelRoute", required = true)
    protected String routeId;
    // Source position set by the unmarshaller; never written to XML.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the date property.
     *
     * @return possible object is
     * {@link Date }
     */
    public Date getDate() {
        return date;
    }

    /**
     * Sets the value of the date property.
     *
     * @param value allowed object is
     *              {@link Date }
     */
    public void setDate(Date value) {
        this.date = value;
    }

    /**
     * Gets the value of the routeId property.
     *
     * @return possible object is
     * {@link String }
     */
    public String getRouteId() {
        return routeId;
    }

    /**
     * Sets the value of the routeId property.
     *
     * @param value allowed object is
     *              {@link String }
     */
    public void setRouteId(String value) {
        this.routeId = value;
    }

    // Null for instances created in code rather than parsed.
    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }

}
