package resto.external.egais.model;

import org.jetbrains.annotations.NotNull;

import resto.external.egais.dto.generated.WbChangeOwnershipType;
import resto.external.egais.dto.generated.WbChangeOwnershipTypeV4;

/**
 * Переход права собственности на продукцию при перевозке: значения для накладной версии 4 и для
 * акта подтверждения к ней.
 */
public enum EgaisTransportOwnership {

    /**
     * Each constant holds the same answer in both forms, so a waybill and the act answering it can
     * never disagree. A new constant needs a value in both types.
     */
    IS_CHANGE(WbChangeOwnershipTypeV4.IS_CHANGE, WbChangeOwnershipType.IS_CHANGE),
    NOT_CHANGE(WbChangeOwnershipTypeV4.NOT_CHANGE, WbChangeOwnershipType.NOT_CHANGE);

    @NotNull
    private final WbChangeOwnershipTypeV4 valueV4;
    @NotNull
    private final WbChangeOwnershipType valueAct;

    EgaisTransportOwnership(@NotNull WbChangeOwnershipTypeV4 valueV4, @NotNull WbChangeOwnershipType valueAct) {
        this.valueV4 = valueV4;
        this.valueAct = valueAct;
    }

    /** The value in a waybill of version 4. */
    @NotNull
    public WbChangeOwnershipTypeV4 getValueV4() {
        return valueV4;
    }

    /** The value in the act that answers a waybill of version 4. */
    @NotNull
    public WbChangeOwnershipType getValueAct() {
        return valueAct;
    }
}
