/*
 * Copies a product's per-size factors into a map keyed by size UUID, wrapping each size's inner
 * map in a ProductSizeFactorElementDto.
 */
package resto.franchise.dto;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import org.jetbrains.annotations.NotNull;

import resto.back.store.ProductSizeFactors;

/**
 * With no name given, JAXB derives the root element name from the class name.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class ProductSizeFactorsDto {
    @NotNull private final Map<UUID, ProductSizeFactorElementDto> factors;

    public ProductSizeFactorsDto() {
        factors = new HashMap<>();
    }

    public ProductSizeFactorsDto(@NotNull ProductSizeFactors productSizeFactors) {
        factors = new HashMap<>();
        // Keys pass through DtoHelper.getOriginalUUID; if two sizes yield the same UUID,
        // HashMap.put keeps the later entry.
        productSizeFactors.getFactors().forEach((size, map) -> {
            factors.put(
                    DtoHelper.getOriginalUUID(size),
                    new ProductSizeFactorElementDto(map));
        });
    }

    @NotNull
    public Map<UUID, ProductSizeFactorElementDto> getFactors() {
        return factors;
    }
}
