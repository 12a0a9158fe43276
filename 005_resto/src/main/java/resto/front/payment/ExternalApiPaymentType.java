package resto.front.payment;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;

/**
 * Безналичный тип оплаты, который проводит внешняя платёжная система через свой API (плагин).
 */
@DataClass
public class ExternalApiPaymentType extends NonCashPaymentType {

    /**
     * Only the no-argument constructor exists; nothing here gives the type an id or name.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    protected ExternalApiPaymentType() {
    }
}
