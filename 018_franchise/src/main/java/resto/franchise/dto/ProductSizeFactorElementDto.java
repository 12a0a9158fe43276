/*
 * Holds one product size's factor map as a sorted map from BigDecimal to BigDecimal, which JAXB
 * writes through its field.
 */
package resto.franchise.dto;

import java.math.BigDecimal;
import java.util.NavigableMap;
import java.util.TreeMap;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import org.jetbrains.annotations.NotNull;

/**
 * Factors of one product size: the breakpoints of the size's factor map.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class ProductSizeFactorElementDto {

    /**
     * A TreeMap orders its keys by compareTo, so 1.0 and 1.00 count as one key.
     */
    @NotNull
    private TreeMap<BigDecimal, BigDecimal> map = new TreeMap<>();

    @SuppressWarnings("unused")
    private ProductSizeFactorElementDto() {
    }

    public ProductSizeFactorElementDto(@NotNull NavigableMap<BigDecimal, BigDecimal> map) {
        // The entries are copied into the DTO's own map, so later changes to the caller's map do
        // not show here. The getter, however, returns that internal map itself, so changes made
        // through it do.
        this.map.putAll(map);
    }

    @NotNull
    public NavigableMap<BigDecimal, BigDecimal> getMap() {
        return map;
    }
}
