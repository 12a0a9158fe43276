/*
 * Binds the ReplyClient_v2 XML type through JAXB field access, following the ReplyClient layout
 * under its own namespace. The top level carries one required Clients wrapper. The nested Clients
 * class gathers each Client element into a list of OrgInfoExV2. Both classes implement Locatable,
 * so each object can keep the SAX position of the element it came from in a transient field.
 */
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

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ReplyClient_v2", namespace = "http://fsrar.ru/WEGAIS/ReplyClient_v2", propOrder = {
    "clients"
})
public class ReplyClientV2
    implements Locatable
{

    @XmlElement(name = "Clients", namespace = "http://fsrar.ru/WEGAIS/ReplyClient_v2", required = true)
    protected ReplyClientV2.Clients clients;
    // Set only by the JAXB runtime during unmarshalling and null for hand-built objects; it is
    // never mapped to XML.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the clients property.
     * 
     * @return
     *     possible object is
     *     {@link ReplyClientV2.Clients }
     *     
     */
    public ReplyClientV2.Clients getClients() {
        // Null when the Clients element was absent and none was set.
        return clients;
    }

    /**
     * Sets the value of the clients property.
     * 
     * @param value
     *     allowed object is
     *     {@link ReplyClientV2.Clients }
     *     
     */
    public void setClients(ReplyClientV2.Clients value) {
        this.clients = value;
    }

    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }


    // Anonymous wrapper type; its Client children must be in the ReplyClient_v2 namespace to be
    // bound.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "client"
    })
    public static class Clients
        implements Locatable
    {

        @XmlElement(name = "Client", namespace = "http://fsrar.ru/WEGAIS/ReplyClient_v2")
        protected List<OrgInfoExV2> client;
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        // Builds the list on first use and then returns the same live instance, so callers add
        // entries through it and marshalling writes whatever it holds.
        public List<OrgInfoExV2> getClient() {
            if (client == null) {
                client = new ArrayList<OrgInfoExV2>();
            }
            return this.client;
        }

        public Locator sourceLocation() {
            return locator;
        }

        public void setSourceLocation(Locator newLocator) {
            locator = newLocator;
        }

    }

}
