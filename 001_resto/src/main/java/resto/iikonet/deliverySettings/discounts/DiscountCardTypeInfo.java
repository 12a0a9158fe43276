/*
 * Copies a discount card type into a flat set of plain values, all taken once in the constructor,
 * with no setters afterwards. The category-to-percent map becomes a set of
 * ProductCategoryDiscountInfo entries, one per map entry. The departments become a set of their
 * CRM ids, or null when the source has no department collection at all. Later changes to the
 * source type are not reflected here.
 */
package resto.iikonet.deliverySettings.discounts;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.jetbrains.annotations.NotNull;

import resto.back.store.ProductCategory;
import resto.chain.corporation.DepartmentEntity;
import resto.front.card.DiscountCardMode;
import resto.front.card.DiscountCardType;

public class DiscountCardTypeInfo {
    private UUID id;
    private String name;
    private BigDecimal percent;
    private Boolean isCategorisedDiscount;
    private Set<ProductCategoryDiscountInfo> productCategoryDiscounts;
    private String comment;
    private Boolean canBeAppliedSelectively;
    private BigDecimal minOrderSum;
    private DiscountCardMode mode;
    private BigDecimal sum;
    private boolean isConformationRequired;
    private boolean isManual;
    private boolean isCard;
    private boolean canApplyByCardNumber;
    private boolean isAutomatic;
    private Set<String> departmentCrmIds;

    /**
     * The source must have a non-null id, because toUUID is called on it, and a non-null category
     * map, because its entrySet is iterated. Every other value is copied as returned, nulls
     * included.
     */
    public DiscountCardTypeInfo(@NotNull DiscountCardType discountCardType) {
        this.productCategoryDiscounts = new HashSet<>();
        // This null is what getDepartmentCrmIds returns for a source without departments, whereas
        // an empty department collection gives an empty set instead.
        this.departmentCrmIds = null;
        this.id = discountCardType.getId().toUUID();
        this.name = discountCardType.getName();
        this.comment = discountCardType.getCommentLocal();
        this.isCategorisedDiscount = discountCardType.isCategorisedDiscount();
        this.percent = discountCardType.getPercent();
        Map<ProductCategory, BigDecimal> productCategories = discountCardType.getCategoryToPercent();

        // Each entry becomes a new ProductCategoryDiscountInfo, which does not override equals, so
        // no two collapse in the HashSet. For example, a map with three categories yields exactly
        // three items.
        for (Map.Entry<ProductCategory, BigDecimal> productCategoryPercent : productCategories.entrySet()) {
            this.productCategoryDiscounts.add(new ProductCategoryDiscountInfo(productCategoryPercent.getKey(), productCategoryPercent.getValue()));
        }

        this.canBeAppliedSelectively = discountCardType.isCanBeAppliedSelectively();
        this.minOrderSum = discountCardType.getMinOrderSum();
        this.mode = discountCardType.getMode();
        this.sum = discountCardType.getSum();
        this.isConformationRequired = discountCardType.isConformationRequired();
        this.isManual = discountCardType.isManual();
        this.isCard = discountCardType.isCard();
        this.canApplyByCardNumber = discountCardType.getCanApplyByCardNumber();
        this.isAutomatic = discountCardType.isAutomatic();
        // null departments leave departmentCrmIds null
        if (discountCardType.getDepartments() != null) {
            this.departmentCrmIds = new HashSet<>();

            // Departments sharing a CRM id add it only once to the set, and a department whose CRM
            // id is null adds a null element, which HashSet accepts.
            for (DepartmentEntity department : discountCardType.getDepartments()) {
                this.departmentCrmIds.add(department.getCrmId());
            }
        }

    }

    public UUID getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public BigDecimal getPercent() {
        return this.percent;
    }

    public Boolean isCategorisedDiscount() {
        return this.isCategorisedDiscount;
    }

    public String getComment() {
        return this.comment;
    }

    public Set<ProductCategoryDiscountInfo> getProductCategoryDiscounts() {
        return this.productCategoryDiscounts;
    }

    public Boolean isCanBeAppliedSelectively() {
        return this.canBeAppliedSelectively;
    }

    public BigDecimal getMinOrderSum() {
        return this.minOrderSum;
    }

    public DiscountCardMode getMode() {
        return this.mode;
    }

    public BigDecimal getSum() {
        return this.sum;
    }

    public boolean isConformationRequired() {
        return this.isConformationRequired;
    }

    public boolean isManual() {
        return this.isManual;
    }

    public boolean isCard() {
        return this.isCard;
    }

    public boolean isCanApplyByCardNumber() {
        return this.canApplyByCardNumber;
    }

    public boolean isAutomatic() {
        return this.isAutomatic;
    }

    public Set<String> getDepartmentCrmIds() {
        return this.departmentCrmIds;
    }
}
