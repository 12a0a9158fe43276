/*
 * Is the root PaymentData XML document: the customer's authorization data, a skipped flag, the
 * discount sum and per-wallet payment amounts, with each field bound to its own element.
 */
package resto.iikonet.orders.payments.iikoCard5;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElementWrapper;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "PaymentData")
@XmlAccessorType(XmlAccessType.NONE)
public class IikoCard5PaymentData {

    @XmlElement(name = "AuthData")
    private IikoCard5AuthorizationData authData;

    /**
     * As a primitive, Skipped always has a value and defaults to false when built through the
     * no-argument constructor.
     */
    @XmlElement(name = "Skipped")
    private boolean skipped;

    @XmlElement(name = "DiscountSum")
    private BigDecimal discountSum;

    /**
     * The wrapper nests the array as WalletPayments containing one item element per entry, each
     * holding a key and value pair.
     */
    @XmlElementWrapper(name = "WalletPayments")
    @XmlElement(name = "item")
    private IikoCard5WalletPayment[] walletPayments;

    /**
     * JAXB needs this no-argument constructor to create an instance when reading XML.
     */
    public IikoCard5PaymentData() {
    }

    public IikoCard5PaymentData(IikoCard5AuthorizationData authData, boolean skipped, BigDecimal discountSum, IikoCard5WalletPayment[] walletPayments) {
        this.authData = authData;
        this.skipped = skipped;
        this.discountSum = discountSum;
        this.walletPayments = walletPayments;
    }
}
