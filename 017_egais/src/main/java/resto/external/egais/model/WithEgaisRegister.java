package resto.external.egais.model;

import org.jetbrains.annotations.NotNull;

/**
 * A document that works on one register of EGAIS balances.
 */
public interface WithEgaisRegister {

    /**
     * Never null. A document works on one register, never on both.
     */
    @NotNull
    EgaisRegister getEgaisRegister();
}
