/*
 * Carries a customer credential together with the kind of identifier it is, bound to the
 * Credential and SearchScope XML elements for card payment data.
 */
package resto.iikonet.orders.payments.iikoCard5;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

@XmlAccessorType(XmlAccessType.NONE)
public class IikoCard5AuthorizationData {

    public IikoCard5AuthorizationData(String credential, IikoCard5ExternalIdType searchScope) {
        this.credential = credential;
        this.searchScope = searchScope;
    }

    @XmlElement(name = "Credential")
    private String credential;

    @XmlElement(name = "SearchScope")
    private IikoCard5ExternalIdType searchScope;

    public String getCredential() {
        return credential;
    }

    public void setCredential(String credential) {
        this.credential = credential;
    }

    public IikoCard5ExternalIdType getSearchScope() {
        return searchScope;
    }

    public void setSearchScope(IikoCard5ExternalIdType searchScope) {
        this.searchScope = searchScope;
    }
}
