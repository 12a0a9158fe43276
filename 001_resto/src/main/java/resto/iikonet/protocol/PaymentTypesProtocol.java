/*
 * Defines the payment-types protocol with a single BASIC variant, whose stored name "Basic"
 * getName returns.
 */
package resto.iikonet.protocol;

/** Протокол для обмена типами платежей */
public enum PaymentTypesProtocol implements IikoBizProtocol {

    /** Базовый */
    BASIC("Basic");

    private final String name;

    PaymentTypesProtocol(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }
}
