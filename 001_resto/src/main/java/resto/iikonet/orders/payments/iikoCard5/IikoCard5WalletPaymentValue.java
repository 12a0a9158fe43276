/*
 * Wraps a payment amount so it is written as a decimal element inside value.
 */
package resto.iikonet.orders.payments.iikoCard5;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlElement;

public class IikoCard5WalletPaymentValue {

    @XmlElement(name = "decimal")
    private BigDecimal decimal;

    public IikoCard5WalletPaymentValue(BigDecimal decimal) {
        this.decimal = decimal;
    }
}
