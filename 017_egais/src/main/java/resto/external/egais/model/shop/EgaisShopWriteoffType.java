/*
 * Enumerates the shop write-off kinds, each bound to the string value of a generated TypeWriteOff
 * constant, and uses that string both as the database representation through getEnumDbString and
 * as the key in ID_MAP. The constructor checks each string against the column width declared by
 * EgaisShopWriteoffTypeMapping.
 */
package resto.external.egais.model.shop;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import resto.db.DataClassEntityField;
import resto.db.hibernate.type.WithEnumDbString;
import resto.external.egais.dto.generated.TypeWriteOff;
import resto.localization.enums.LocalizableDescription;
import resto.localization.enums.LocalizableName;
import resto.utils.Exceptions;

@DataClassEntityField
public enum EgaisShopWriteoffType implements LocalizableName, LocalizableDescription, WithEnumDbString {
    MIXED(TypeWriteOff.ПЕРЕСОРТИЦА.value()),
    SHORTAGE(TypeWriteOff.НЕДОСТАЧА.value()),
    REDUCTION(TypeWriteOff.УЦЕНКА.value()),
    SPOILAGE(TypeWriteOff.ПОРЧА.value()),
    TRANSPORT(TypeWriteOff.ПОТЕРИ.value()),
    CHECK(TypeWriteOff.ПРОВЕРКИ.value()),
    SEIZURE(TypeWriteOff.АРЕСТ.value()),
    OTHER(TypeWriteOff.ИНЫЕ_ЦЕЛИ.value()),
    SALES(TypeWriteOff.РЕАЛИЗАЦИЯ.value()),
    PRODUCTION(TypeWriteOff.ПРОИЗВОДСТВЕННЫЕ_ПОТЕРИ.value()),
    COOKING(TypeWriteOff.ПРИГОТОВЛЕНИЕ.value()),
    ;

    /**
     * Built after all constants exist; Guava's uniqueIndex throws IllegalArgumentException if two
     * constants share an id, so each TypeWriteOff value can back only one constant.
     */
    public static final Map<String, EgaisShopWriteoffType> ID_MAP =
            Maps.uniqueIndex(Arrays.asList(EgaisShopWriteoffType.values()), EgaisShopWriteoffType::getEgaisId);

    @NotNull
    private final String egaisId;

    EgaisShopWriteoffType(@NotNull String egaisId) {
        this.egaisId = egaisId;

        // MAX_LENGTH is a compile-time constant, so reading it here does not initialize the
        // mapping class; an id longer than 40 characters makes the enum class fail to initialize.
        if (egaisId.length() > EgaisShopWriteoffTypeMapping.MAX_LENGTH) {
            throw Exceptions.illegalArgument("Type id is too long: %s", egaisId);
        }
    }

    @Override
    public String getEnumDbString() {
        return getEgaisId();
    }

    @NotNull
    public String getEgaisId() {
        return egaisId;
    }

    @NotNull
    public static EgaisShopWriteoffType byEgaisId(String id) {
        return ID_MAP.get(id);
    }
}
