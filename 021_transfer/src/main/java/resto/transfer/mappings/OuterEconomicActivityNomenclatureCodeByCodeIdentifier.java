/*
 * Mapping identifier that matches an outer economic activity nomenclature code entity by its code
 * text. The creator lambda reads the code from an existing entity, and add builds an identifier
 * from external input. Both return null instead of an identifier when the text is null, empty or
 * only whitespace, since StringUtils.hasText rejects those.
 */
package resto.transfer.mappings;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.util.StringUtils;

import resto.front.business.OuterEconomicActivityNomenclatureCode;

public class OuterEconomicActivityNomenclatureCodeByCodeIdentifier extends MappingIdentifier {
    @NotNull
    private final String code;

    public OuterEconomicActivityNomenclatureCodeByCodeIdentifier(@NotNull String code) {
        this.code = code;
    }

    @NotNull
    public static MappingCreatorEntity getCreatorEntity() {
        return (persistedEntity, mappingElement) -> {
            // The cast assumes the creator is only given OuterEconomicActivityNomenclatureCode
            // entities; any other type throws ClassCastException, and the mapping element argument
            // is ignored.
            OuterEconomicActivityNomenclatureCode code = (OuterEconomicActivityNomenclatureCode) persistedEntity;

            if(!StringUtils.hasText(code.getOuterEanCode())) {
                return null;
            }

            return new OuterEconomicActivityNomenclatureCodeByCodeIdentifier(code.getOuterEanCode());
        };
    }

    @Nullable
    public static OuterEconomicActivityNomenclatureCodeByCodeIdentifier add(@Nullable String code) {
        if(!StringUtils.hasText(code)) {
            return null;
        }

        return new OuterEconomicActivityNomenclatureCodeByCodeIdentifier(code);
    }

    @Override
    @NotNull
    public String getKey() {
        return code;
    }

    @Override
    public boolean equals(Object o) {
        // Identity depends on code alone, matching getKey, so two identifiers built from the same
        // text are equal and hash alike.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        OuterEconomicActivityNomenclatureCodeByCodeIdentifier that = (OuterEconomicActivityNomenclatureCodeByCodeIdentifier) o;
        return Objects.equals(code, that.code);
    }

    @Override
    public int hashCode() {
        return Objects.hash(code);
    }

    @Override
    public String toString() {
        return String.format("[%s]", code);
    }
}
