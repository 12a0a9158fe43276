/*
 * Binds the ReplyClient XML type through JAXB field access. The outer class holds one required
 * Clients wrapper element. The nested Clients class collects each repeated Client element into a
 * list of OrgInfoEx. Both classes implement Locatable, and JAXB stores in a transient locator
 * field where each element was found in the parsed document.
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
@XmlType(name = "ReplyClient", namespace = "http://fsrar.ru/WEGAIS/ReplyClient", propOrder = {
    "clients"
})
public class ReplyClient
    implements Locatable
{

    @XmlElement(name = "Clients", namespace = "http://fsrar.ru/WEGAIS/ReplyClient", required = true)
    protected ReplyClient.Clients clients;
    // Written by the unmarshaller with the source position of the ReplyClient element;
    // @XmlTransient keeps it out of both reading and writing of XML content.
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the clients property.
     * 
     * @return
     *     possible object is
     *     {@link ReplyClient.Clients }
     *     
     */
    public ReplyClient.Clients getClients() {
        // Returns null until a Clients element is read or setClients is called.
        return clients;
    }

    /**
     * Sets the value of the clients property.
     * 
     * @param value
     *     allowed object is
     *     {@link ReplyClient.Clients }
     *     
     */
    public void setClients(ReplyClient.Clients value) {
        this.clients = value;
    }

    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }


    // An anonymous type whose only content is the repeated Client element in the ReplyClient
    // namespace.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "client"
    })
    public static class Clients
        implements Locatable
    {

        @XmlElement(name = "Client", namespace = "http://fsrar.ru/WEGAIS/ReplyClient")
        protected List<OrgInfoEx> client;
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        // No setter exists, so the returned list is the only way to change clients; a null field,
        // as in a new instance, is replaced by an empty list here.
        public List<OrgInfoEx> getClient() {
            if (client == null) {
                client = new ArrayList<OrgInfoEx>();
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
