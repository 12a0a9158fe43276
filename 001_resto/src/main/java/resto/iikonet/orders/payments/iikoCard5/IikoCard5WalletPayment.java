/*
 * Pairs a wallet GUID with an amount as one key and value entry inside the WalletPayments list.
 */
package resto.iikonet.orders.payments.iikoCard5;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlElement;

import resto.db.Guid;

public class IikoCard5WalletPayment {

    @XmlElement(name = "key")
    private IikoCard5WalletPaymentKey key;

    @XmlElement(name = "value")
    private IikoCard5WalletPaymentValue value;

    /**
     * Wraps both arguments so the entry is written as key with a nested guid and value with a
     * nested decimal.
     */
    public IikoCard5WalletPayment(Guid guid, BigDecimal sum) {
        this.key = new IikoCard5WalletPaymentKey(guid);
        this.value = new IikoCard5WalletPaymentValue(sum);
    }
}
