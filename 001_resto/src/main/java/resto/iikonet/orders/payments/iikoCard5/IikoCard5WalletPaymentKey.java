/*
 * Wraps a wallet GUID so it is written as a guid element under key.
 */
package resto.iikonet.orders.payments.iikoCard5;

import javax.xml.bind.annotation.XmlElement;

import resto.db.Guid;

public class IikoCard5WalletPaymentKey {

    @XmlElement(name = "guid")
    private Guid guid;

    public IikoCard5WalletPaymentKey(Guid guid) {
        this.guid = guid;
    }
}
