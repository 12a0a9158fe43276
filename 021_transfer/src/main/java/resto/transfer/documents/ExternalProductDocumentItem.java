/*
 * Holds one product line of an exported store document: product identity, accounting group, VAT
 * percent, product type, main measure unit, container, amount and cost. setProduct copies these
 * values from a Product together with the line amount. The cost methods then derive either the
 * unit cost from the total or the total from the unit cost, using the amount rounded by the amount
 * strategy. So the amount must be set, through setProduct or setAmount, before setCostPrices or
 * setFullCostPrices is called.
 */
package resto.transfer.documents;

import java.math.BigDecimal;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.DisplayableException;
import resto.back.store.Container;
import resto.back.store.Product;
import resto.db.DataClass;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.localization.LocalizationUtil;
import resto.transfer.MappingConst;
import resto.transfer.menu.ExternalMenuItem;
import resto.utils.ProductHelper;

import static java.lang.String.format;
import static resto.localization.generated.RestoServerErrors.DoNotSetCodeForUnitOfMeasure;
import static resto.utils.DecimalUtils.MATH_AMOUNT_STRATEGY;
import static resto.utils.DecimalUtils.MATH_MONEY_STRATEGY;
import static resto.utils.DecimalUtils.guardNulls;
import static resto.utils.DecimalUtils.isNullOrZero;

@DataClass
public class ExternalProductDocumentItem extends ExternalStoreDocumentItem {
    protected String productCode;
    private String productName;
    private String productId;

    @DefaultNull
    private String productAccountGroupName;

    @DefaultNull
    private String productAccountGroupCode;

    /**
     * Quantity of the line in the product's main unit; the cost methods read it, and addAmmount
     * requires it to be non-null.
     */
    protected BigDecimal amount;

    /**
     * costPriceByUnit and costPrice are kept in step only by setCostPrices, setFullCostPrices and
     * addAmmount; the plain setters change one without touching the other.
     */
    @DefaultNull
    private BigDecimal costPriceByUnit;

    @DefaultNull
    private BigDecimal costPrice;

    @DefaultNull
    private String taxCategoryName;

    @DefaultNull
    private BigDecimal ndsProductPercent;

    @DefaultNull
    private Integer productType;

    @DefaultNull
    private String productTypeName;

    @Nullable
    private String outerEanCode;

    private String measureUnitName;

    private String measureUnitCode;

    /**
     * Built in setProduct as the product number followed by the decimal hash code of the matching
     * container id.
     */
    private String containerCode;
    private String containerName;

    @DefaultNull
    private BigDecimal amountInContainer;

    /**
     * A null argument leaves both costs as they were; otherwise the total is the unit cost times
     * the rounded amount, e.g. unit 2.5 and amount 4 give a total of 10.
     */
    public void setCostPrices(BigDecimal costPriceByUnit) {
        if (costPriceByUnit != null) {
            this.costPriceByUnit = costPriceByUnit;
            this.costPrice = MATH_MONEY_STRATEGY.multiply((costPriceByUnit), MATH_AMOUNT_STRATEGY.round(this.amount));
        }
    }

    /**
     * The total is always stored, but the unit cost is derived only when the rounded amount is
     * non-null and non-zero; otherwise it keeps its previous value. Example: total 10 and amount 4
     * give a unit cost of 2.5.
     */
    public void setFullCostPrices(BigDecimal costPrice) {
        this.costPrice = costPrice;
        BigDecimal roundAmount = MATH_AMOUNT_STRATEGY.round(this.amount);
        if (!isNullOrZero(roundAmount)) {
                this.costPriceByUnit = MATH_MONEY_STRATEGY.divide(this.costPrice, roundAmount);
        }
    }

    public void setCostPrice(BigDecimal costPrice) {
        this.costPrice = costPrice;
    }

    public void setCostPriceByUnit(BigDecimal costPriceByUnit) {
        this.costPriceByUnit = costPriceByUnit;
    }

    @NotNull
    public BigDecimal getCostPriceSafe() {
        return guardNulls(this.costPrice);
    }

    @NotNull
    public BigDecimal getCostPriceByUnitSafe() {
        return guardNulls(this.costPriceByUnit);
    }

    /**
     * With a null product only the amount is handled, and a null amount keeps the earlier one.
     * Fields whose source on the product is null, such as the accounting category, type, unit or
     * tax category, are left unchanged.
     */
    protected void setProduct(Product product, BigDecimal amount, @Nullable Guid containerId) {
        if (product != null) {
            productCode = product.getNum();
            productId = String.valueOf(product.getLocalId());
            productName = product.getName();
            ndsProductPercent = ProductHelper.getVatPercent(product);
            if (product.getAccountingCategory() != null) {
                productAccountGroupName = product.getAccountingCategory().getName();
                productAccountGroupCode = product.getAccountingCategory().getCode();
            }

            MappingConst productTypeInfo = ExternalMenuItem.convert(product, false);
            if (productTypeInfo != null) {
                productType = productTypeInfo.getId();
                productTypeName = LocalizationUtil.getEnumName(productTypeInfo);
            }

            if (product.getMainUnit() != null) {
                measureUnitName = product.getMainUnit().getName();

                // A negative local id on the main unit aborts with a localized message naming the
                // unit; measureUnitName has already been set by then, but measureUnitCode has not.
                if (product.getMainUnit().getLocalId() < 0)
                    throw new DisplayableException(String.format(LocalizationUtil.getMessage(DoNotSetCodeForUnitOfMeasure), product.getMainUnit().getName()));

                measureUnitCode = String.valueOf(product.getMainUnit().getLocalId());
            }
            if (containerId != null) {
                // Every container whose id equals containerId overwrites the container fields, so
                // the last match wins; with no match they stay unset.
                for (Container container : product.getContainers()) {
                    if (containerId.equals(container.getId())) {
                        containerName = container.getName();
                        // String concatenation, e.g. number "00123" with hash 456 gives
                        // "00123456"; a negative hash yields "00123-456".
                        containerCode = product.getNum() + container.getId().hashCode();
                        amountInContainer = container.getCount();
                    }
                }
            }
            if (product.getTaxCategory() != null) {
                taxCategoryName = product.getTaxCategory().getName();
            }

            if (product.getOuterEconomicActivityNomenclatureCode() != null)
                this.outerEanCode = product.getOuterEconomicActivityNomenclatureCode().getOuterEanCode();
        }
        if (amount != null) {
            this.amount = amount;
        }
    }


    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductAccountGroupName() {
        return productAccountGroupName;
    }

    public void setProductAccountGroupName(String productAccountGroupName) {
        this.productAccountGroupName = productAccountGroupName;
    }

    public String getTaxCategoryName() {
        return taxCategoryName;
    }

    public void setTaxCategoryName(String taxCategoryName) {
        this.taxCategoryName = taxCategoryName;
    }

    public BigDecimal getNdsProductPercent() {
        return ndsProductPercent;
    }

    public void setNdsProductPercent(BigDecimal ndsProductPercent) {
        this.ndsProductPercent = ndsProductPercent;
    }

    public Integer getProductType() {
        return productType;
    }

    public void setProductType(Integer productType) {
        this.productType = productType;
    }

    public String getProductTypeName() {
        return productTypeName;
    }

    public void setProductTypeName(String productTypeName) {
        this.productTypeName = productTypeName;
    }

    public BigDecimal getAmount() {
        return this.amount;
    }

    public void setAmount(BigDecimal amount) {
        this.amount = amount;
    }

    /**
     * Adds to the amount and recomputes the total from the stored unit cost; unlike setCostPrices,
     * it multiplies by the unrounded new amount.
     */
    public void addAmmount(BigDecimal amount) {
        this.amount = this.amount.add(amount);
        this.costPrice = MATH_MONEY_STRATEGY.multiply((costPriceByUnit), this.amount);
    }

    @Nullable
    public String getOuterEanCode() {
        return outerEanCode;
    }

    public void setOuterEanCode(@Nullable String outerEanCode) {
        this.outerEanCode = outerEanCode;
    }

    public String getMeasureUnitName() {
        return measureUnitName;
    }

    @Override
    public String toString() {
        // The amount is shown rounded by the amount strategy, so it may differ from the stored
        // value.
        return format("Product=%s(%s) amount=%s", productName, productCode, MATH_AMOUNT_STRATEGY.round(amount));
    }
}
