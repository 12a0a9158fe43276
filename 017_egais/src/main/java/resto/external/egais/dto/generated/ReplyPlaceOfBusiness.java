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
 * propOrder lists the single Clients wrapper, which holds the repeating Client entries.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "ReplyPlaceOfBusiness", namespace = "http://fsrar.ru/WEGAIS/ReplyPlaceOfBusiness", propOrder = {
    "clients"
})
public class ReplyPlaceOfBusiness implements Locatable {

    // Required. After unmarshalling it may still be null if the element was missing, because JAXB
    // does not enforce required.
    @XmlElement(name = "Clients", namespace = "http://fsrar.ru/WEGAIS/ReplyPlaceOfBusiness", required = true)
    protected Clients clients;
    @XmlLocation
    @XmlTransient
    protected Locator locator;

    /**
     * Gets the value of the clients property.
     * 
     * @return
     *     possible object is
     *     {@link Clients }
     *     
     */
    public Clients getClients() {
        return clients;
    }

    /**
     * Sets the value of the clients property.
     * 
     * @param value
     *     allowed object is
     *     {@link Clients }
     *     
     */
    public void setClients(Clients value) {
        this.clients = value;
    }

    public Locator sourceLocation() {
        return locator;
    }

    public void setSourceLocation(Locator newLocator) {
        locator = newLocator;
    }


    // Anonymous nested type for the Clients element. Client entries repeat in document order.
    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "client"
    })
    public static class Clients implements Locatable
    {

        @XmlElement(name = "Client", namespace = "http://fsrar.ru/WEGAIS/ReplyPlaceOfBusiness")
        protected List<ReplyPlaceOfBusinessType> client;
        @XmlLocation
        @XmlTransient
        protected Locator locator;

        /**
         * Gets the value of the client property.
         * 
         * <p>
         * This accessor method returns a reference to the live list,
         * not a snapshot. Therefore any modification you make to the
         * returned list will be present inside the JAXB object.
         * This is why there is not a <CODE>set</CODE> method for the client property.
         * 
         * <p>
         * For example, to add a new item, do as follows:
         * <pre>
         *    getClient().add(newItem);
         * </pre>
         * 
         * 
         * <p>
         * Objects of the following type(s) are allowed in the list
         * {@link ReplyPlaceOfBusinessType }
         * 
         * 
         */
        public List<ReplyPlaceOfBusinessType> getClient() {
            // Never returns null: an absent or empty Clients element gives an empty list.
            if (client == null) {
                client = new ArrayList<ReplyPlaceOfBusinessType>();
            }
            // Returns the same list instance every time, so additions made through it persist in
            // this object.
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
