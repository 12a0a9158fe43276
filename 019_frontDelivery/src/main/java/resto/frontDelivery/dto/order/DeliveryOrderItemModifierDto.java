/*
 * Carries one modifier of a delivery order item: its id, amount, optional size, price,
 * predefined-price flag, sum, deletion state, optional modifier group, product and common flag.
 * There is no logic beyond plain field access, so values stay exactly as a caller sets them. An
 * instance is built either with the full constructor or with the no-arg constructor followed by
 * setters. Each getter and setter touches only its own field.
 */
package resto.frontDelivery.dto.order;

import java.math.BigDecimal;

import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClass;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.frontDelivery.dto.product.ProductDto;
import resto.frontDelivery.dto.product.ProductGroupDto;
import resto.frontDelivery.dto.product.ProductSizeDto;

@DataClass
public class DeliveryOrderItemModifierDto
{
    /**
     * The id has both a Hibernate validator constraint and an IDE nullability hint, but neither
     * the constructor nor the setter checks for null, so a null is stored as given.
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private Guid id;

    @NotNull
    @org.jetbrains.annotations.NotNull
    private BigDecimal amount;

    @Nullable
    ProductSizeDto size;

    @NotNull
    @org.jetbrains.annotations.NotNull
    private BigDecimal price;

    private boolean pricePredefined;

    @NotNull
    @org.jetbrains.annotations.NotNull
    private BigDecimal sum;

    private boolean deleted;

    /**
     * The full constructor has no parameter for deletionMethod. It therefore stays null after
     * either constructor until setDeletionMethod is called.
     */
    private DeletionMethodDto deletionMethod;

    /**
     * A null modifier group is a valid value. The constructor and the setter both accept it
     * without substituting anything.
     */
    @DefaultNull
    @Nullable
    private ProductGroupDto modifierGroup;

    @NotNull
    @org.jetbrains.annotations.NotNull
    private ProductDto product;

    private boolean common;


    /**
     * Assigns every field except deletionMethod, with no checks. No field depends on another, so
     * the order of the assignments does not matter.
     */
    public DeliveryOrderItemModifierDto(@org.jetbrains.annotations.NotNull Guid id,
                                        @org.jetbrains.annotations.NotNull BigDecimal amount,
                                        @Nullable ProductSizeDto size,
                                        @org.jetbrains.annotations.NotNull BigDecimal price, boolean pricePredefined,
                                        @org.jetbrains.annotations.NotNull BigDecimal sum,
                                        boolean deleted, @Nullable ProductGroupDto modifierGroup,
                                        @org.jetbrains.annotations.NotNull ProductDto product, boolean common)
    {
        this.id = id;
        this.amount = amount;
        this.size = size;
        this.price = price;
        this.pricePredefined = pricePredefined;
        this.sum = sum;
        this.deleted = deleted;
        this.modifierGroup = modifierGroup;
        this.common = common;
        this.product = product;
    }

    /**
     * This leaves every reference field null and every boolean false. Fields marked not-null
     * really hold null until their setters are called.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    public DeliveryOrderItemModifierDto()
    {
    }

    @org.jetbrains.annotations.NotNull
    public Guid getId()
    {
        return id;
    }

    public void setId(@org.jetbrains.annotations.NotNull Guid id)
    {
        this.id = id;
    }

    public DeletionMethodDto getDeletionMethod()
    {
        return deletionMethod;
    }

    public void setDeletionMethod(DeletionMethodDto deletionMethod)
    {
        this.deletionMethod = deletionMethod;
    }

    /**
     * The deleted flag and deletionMethod are independent. Changing one never updates the other.
     */
    public boolean isDeleted()
    {
        return deleted;
    }

    public void setDeleted(boolean deleted)
    {
        this.deleted = deleted;
    }

    @org.jetbrains.annotations.NotNull
    public BigDecimal getAmount()
    {
        return amount;
    }

    public void setAmount(@org.jetbrains.annotations.NotNull BigDecimal amount)
    {
        this.amount = amount;
    }

    @Nullable
    public ProductSizeDto getSize()
    {
        return size;
    }

    public void setSize(@Nullable ProductSizeDto size)
    {
        this.size = size;
    }

    @org.jetbrains.annotations.NotNull
    public BigDecimal getPrice()
    {
        return price;
    }

    public void setPrice(@org.jetbrains.annotations.NotNull BigDecimal price)
    {
        this.price = price;
    }

    public boolean isPricePredefined()
    {
        return pricePredefined;
    }

    public void setPricePredefined(boolean pricePredefined)
    {
        this.pricePredefined = pricePredefined;
    }

    @org.jetbrains.annotations.NotNull
    public BigDecimal getSum()
    {
        return sum;
    }

    /**
     * The sum is stored as given. Later changes to price or amount do not recompute it.
     */
    public void setSum(@org.jetbrains.annotations.NotNull BigDecimal sum)
    {
        this.sum = sum;
    }

    @Nullable
    public ProductGroupDto getModifierGroup()
    {
        return modifierGroup;
    }

    public void setModifierGroup(@Nullable ProductGroupDto modifierGroup)
    {
        this.modifierGroup = modifierGroup;
    }

    @org.jetbrains.annotations.NotNull
    public ProductDto getProduct()
    {
        return product;
    }

    public void setProduct(@org.jetbrains.annotations.NotNull ProductDto product)
    {
        this.product = product;
    }

    public boolean isCommon()
    {
        return common;
    }

    public void setCommon(boolean common)
    {
        this.common = common;
    }
}
