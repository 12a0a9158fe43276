/*
 * Immutable data holder that links a raw alcohol product and its AlcoholMarkingPluginAlcoholType
 * to the product, and optionally the size, under which it is sold, together with the litres one
 * portion takes. All fields are final and exposed only through getters. toString lists every
 * field.
 */
package resto.external.egais.model.settings;

import com.google.common.base.MoreObjects;

import java.math.BigDecimal;

import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.Product;
import resto.back.store.ProductSize;
import resto.back.store.alcohol.AlcoholMarkingPluginAlcoholType;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;

@DataClass
public class AlcoholMarkingPluginNomenclatureItemDto {

    /**
     * Each required field carries both the Hibernate Validator NotNull, checked during validation,
     * and the JetBrains NotNull, read by static analysis.
     */
    private final @NotNull @org.jetbrains.annotations.NotNull Product rawProduct;
    private final @NotNull @org.jetbrains.annotations.NotNull AlcoholMarkingPluginAlcoholType alcoholType;
    private final @NotNull @org.jetbrains.annotations.NotNull Product saleProduct;
    /**
     * Only field the public constructor accepts as null.
     */
    private final @Nullable ProductSize saleProductSize;
    /**
     * Portion volume in litres as BigDecimal, so a value such as 0.05 stays exact.
     */
    private final @NotNull @org.jetbrains.annotations.NotNull BigDecimal litersInPortion;

    @ConstructorWithoutArgs
    protected AlcoholMarkingPluginNomenclatureItemDto() {
        rawProduct = null;
        alcoholType = null;
        saleProduct = null;
        saleProductSize = null;
        litersInPortion = null;
    }

    public AlcoholMarkingPluginNomenclatureItemDto(@org.jetbrains.annotations.NotNull Product rawProduct, @org.jetbrains.annotations.NotNull AlcoholMarkingPluginAlcoholType alcoholType, @org.jetbrains.annotations.NotNull Product saleProduct, @Nullable ProductSize saleProductSize, @org.jetbrains.annotations.NotNull BigDecimal litersInPortion) {
        this.rawProduct = rawProduct;
        this.alcoholType = alcoholType;
        this.saleProduct = saleProduct;
        this.saleProductSize = saleProductSize;
        this.litersInPortion = litersInPortion;
    }

    public @org.jetbrains.annotations.NotNull Product getRawProduct() {
        return rawProduct;
    }

    public @org.jetbrains.annotations.NotNull AlcoholMarkingPluginAlcoholType getAlcoholType() {
        return alcoholType;
    }

    public @org.jetbrains.annotations.NotNull Product getSaleProduct() {
        return saleProduct;
    }

    public @Nullable ProductSize getSaleProductSize() {
        return saleProductSize;
    }

    public @org.jetbrains.annotations.NotNull BigDecimal getLitersInPortion() {
        return litersInPortion;
    }

    @Override
    public String toString() {
        // Guava's toStringHelper yields the simple class name followed by name=value pairs for all
        // five fields in declaration order.
        return MoreObjects.toStringHelper(this)
                .add("rawProduct", rawProduct)
                .add("alcoholType", alcoholType)
                .add("saleProduct", saleProduct)
                .add("saleProductSize", saleProductSize)
                .add("litersInPortion", litersInPortion)
                .toString();
    }

}
