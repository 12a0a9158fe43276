/*
 * Kinds of shop incoming, each tied to the value() string of a generated TypeChargeOn constant.
 * That string is the stored database value, through getEnumDbString, and the key of ID_MAP, so a
 * saved value maps back to its constant. The constructor checks each string against the column
 * width of the mapping.
 */
package resto.external.egais.model.shop;

import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import resto.db.DataClassEntityField;
import resto.db.hibernate.type.WithEnumDbString;
import resto.external.egais.dto.generated.TypeChargeOn;
import resto.localization.enums.LocalizableDescription;
import resto.localization.enums.LocalizableName;
import resto.utils.Exceptions;

@DataClassEntityField
public enum EgaisShopIncomingType implements LocalizableName, LocalizableDescription, WithEnumDbString {
    MIXED(TypeChargeOn.ПЕРЕСОРТИЦА.value()),
    SURPLUS(TypeChargeOn.ИЗЛИШКИ.value()),
    OPENING(TypeChargeOn.ПРОДУКЦИЯ_ПОЛУЧЕННАЯ_ДО_01_01_2016.value()),
    PRODUCTION(resto.external.egais.dto.generated.TypeChargeOn.ПРОИЗВОДСТВО_СЛИВЫ.value());

    /**
     * Maps.uniqueIndex builds an immutable map and throws if two constants share an id, which
     * would fail class initialization.
     */
    public static final Map<String, EgaisShopIncomingType> ID_MAP = Maps.uniqueIndex(Arrays.asList(values()),
        EgaisShopIncomingType::getEgaisId);

    @NotNull
    private final String egaisId;

    EgaisShopIncomingType(@NotNull String egaisId) {
        this.egaisId = egaisId;
        // Keeps every id within the 40-character column declared by EgaisShopIncomingTypeMapping.
        if (egaisId.length() > EgaisShopIncomingTypeMapping.MAX_LENGTH)
            throw Exceptions.illegalArgument("Type id is too long: %s", egaisId);
    }

    @Override
    public String getEnumDbString() {
        return getEgaisId();
    }

    public static @NotNull EgaisShopIncomingType byEgaisId(String egaisId) {
        // Returns the constant whose getEgaisId equals the argument; ImmutableMap.get returns null
        // for any other string, null included.
        return ID_MAP.get(egaisId);
    }

    public @NotNull String getEgaisId() {
        return egaisId;
    }
}
