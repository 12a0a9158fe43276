package resto.front.payment;

import resto.db.ConstructorWithoutArgs;

/**
 * Безналичный тип оплаты, который проводит внешняя платёжная система через свой API (плагин).
 */
public class ExternalApiPaymentType extends NonCashPaymentType {

    @ConstructorWithoutArgs(publicInSharp = true)
    protected ExternalApiPaymentType() {
    }
}
