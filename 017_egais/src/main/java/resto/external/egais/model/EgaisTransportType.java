/*
 * Pairs five transport codes with WbCTransportType values and finds a constant by that value,
 * falling back to T419.
 */
package resto.external.egais.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.DataClassEntityField;
import resto.external.egais.dto.generated.WbCTransportType;
import resto.localization.enums.LocalizableName;

/**
 * Таблица соответствия значений позиции «Вид транспортных средств» ТТН и тегов ч. 2 «Сведения о ТС» УТМ.
 */
@DataClassEntityField
public enum EgaisTransportType implements LocalizableName {

    /**
     * Each constant holds a three-digit code, the value of a WbCTransportType constant, and a
     * readable name.
     */
    T410("410", WbCTransportType.AIRCRAFT.value(), "Воздушный транспорт"),
    T411("411", WbCTransportType.SHIP.value(), "Водный транспорт"),
    T412("412", WbCTransportType.RAILWAY.value(), "Железнодорожный транспорт"),
    T413("413", WbCTransportType.CAR.value(), "Автомобильный транспорт"),
    T419("419", WbCTransportType.OTHER.value(), "Иные транспортные средства");

    private final String code;
    private final String egaisCode;

    EgaisTransportType(@NotNull String code, @NotNull String egaisCode, @NotNull String name) {
        this.code = code;
        this.egaisCode = egaisCode;
    }

    @NotNull
    public static EgaisTransportType byEgaisCodeOrDefault(@Nullable String egaisCode) {
        // Linear scan over values(), comparing each stored egaisCode with the argument; a null or
        // unmatched argument finds nothing and falls through to T419, so an unknown string returns
        // T419 instead of throwing.
        for (EgaisTransportType value : values()) {
            if (value.egaisCode.equals(egaisCode)) {
                return value;
            }
        }
        return T419;
    }

    public String getCode() {
        return code;
    }

    public String getEgaisCode() {
        return egaisCode;
    }
}
