/*
 * Builds an XML-bindable replication record for a product group. Type and includeInReport are
 * always copied. Alcohol class, category, code, markup, store balance levels and tax category are
 * copied only when their ProductGroupReplicatableField is in the requested set, and otherwise keep
 * their defaults.
 */
package resto.franchise.dto;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.UUID;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.ProductGroup;
import resto.back.store.ProductGroupType;
import resto.franchise.ProductGroupReplicatableField;

@XmlRootElement(name = "productGroup")
@XmlAccessorType(XmlAccessType.FIELD)
public class ProductGroupDto extends ProductTreeEntityDto {

    @Nullable private UUID alcoholClass;

    /**
     * Defaults to an empty string rather than null, so a record built without CODE still carries a
     * non-null code.
     */
    @NotNull private String code = "";

    @Nullable private BigDecimal defaultMaximumStoreBalanceLevel;
    @Nullable private BigDecimal defaultMinimumStoreBalanceLevel;

    @Nullable private BigDecimal priceMarkupPercent;

    @NotNull private ProductGroupType type;

    /**
     * Overwritten by the constructor; the false default applies only when unmarshalled XML lacks
     * the element.
     */
    private boolean includeInReport = false;

    private ProductGroupDto() {
        type = null;
    }

    public ProductGroupDto(@NotNull ProductGroup productGroup, @NotNull Collection<ProductGroupReplicatableField> fields) {
        super(productGroup);

        this.type = productGroup.getType();
        this.includeInReport = productGroup.isIncludeInReport();

        if (fields.contains(ProductGroupReplicatableField.ALCOHOL_CLASS)) {
            this.alcoholClass = DtoHelper.getOriginalUUIDNullable(productGroup.getAlcoholClass());
        }
        if (fields.contains(ProductGroupReplicatableField.CATEGORY)) {
            // productCategory and taxCategory belong to the superclass and are overwritten here
            // only on request.
            this.productCategory = DtoHelper.getOriginalUUIDNullable(productGroup.getCategory());
        }
        if (fields.contains(ProductGroupReplicatableField.CODE)) {
            this.code = productGroup.getCode();
        }
        if (fields.contains(ProductGroupReplicatableField.MARKUP)) {
            priceMarkupPercent = productGroup.getPriceMarkupPercent();
        }
        if (fields.contains(ProductGroupReplicatableField.STORE_BALANCE_LEVELS)) {
            // Maximum and minimum levels form one group, so either both are set or neither is.
            defaultMaximumStoreBalanceLevel = productGroup.getDefaultMaximumStoreBalanceLevel();
            defaultMinimumStoreBalanceLevel = productGroup.getDefaultMinimumStoreBalanceLevel();
        }
        if (fields.contains(ProductGroupReplicatableField.TAX_CATEGORY)) {
            this.taxCategory = DtoHelper.getOriginalUUIDNullable(productGroup.getTaxCategory());
        }
    }

    @Nullable
    public UUID getAlcoholClass() {
        return this.alcoholClass;
    }

    @NotNull
    public String getCode() {
        return this.code;
    }

    @Nullable
    public BigDecimal getDefaultMaximumStoreBalanceLevel() {
        return this.defaultMaximumStoreBalanceLevel;
    }

    @Nullable
    public BigDecimal getDefaultMinimumStoreBalanceLevel() {
        return this.defaultMinimumStoreBalanceLevel;
    }

    @Nullable
    public BigDecimal getPriceMarkupPercent() {
        return this.priceMarkupPercent;
    }

    @NotNull
    public ProductGroupType getType() {
        return this.type;
    }

    public boolean getIncludeInReport() {
        return this.includeInReport;
    }
}
