/*
 * Converts discount records between their external transfer form and internal DiscountType
 * entities, in both directions. On import, toInternal resolves or creates a cached
 * DiscountCardType for the external id. It copies the names and any supplied flags, attaches a
 * discount period only when mapping is on, and then fills in the card-only settings, including
 * per-category percentages through applayCategorisedDiscount. On export, toExternal builds the
 * record only for card discounts that have an external key and returns null for anything else.
 * setDefaultValues fills in flags left unset, working from the period id and whether cards were
 * supplied.
 */
package resto.transfer.discount;

import com.google.common.base.Objects;
import com.google.common.collect.Maps;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.springframework.util.StringUtils;

import resto.DisplayableException;
import resto.back.store.ProductCategory;
import resto.core.RestoServiceLocator;
import resto.db.DataClass;
import resto.db.DefaultNull;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.LocalizableValue;
import resto.db.PersistedEntity;
import resto.front.card.DiscountCardType;
import resto.front.order.discount.DiscountPeriod;
import resto.front.order.discount.DiscountType;
import resto.front.payment.NonCashPaymentType;
import resto.localization.LocalizationUtil;
import resto.localization.generated.RestoServerErrors;
import resto.transfer.ExportContext;
import resto.transfer.ExportNotFoundBehavior;
import resto.transfer.ImportResolvingStrategy;
import resto.transfer.MappingConst;
import resto.transfer.mappings.EntityMappingElementIdentifier;
import resto.transfer.mappings.MappingArgs;
import resto.transfer.menu.ExternalProductCategory;

@DataClass
public class ExternalDiscount {
    private String discountId;
    private String name;
    private String checkName;
    private BigDecimal discountValue;
    private String discountPeriodId;
    private Boolean deleted;

    /**
     * Numeric type code that getDiscountType maps to an entity class. Only the card code and the
     * replacement-discount code are accepted, and both map to DiscountCardType.
     */
    private int discountType;
    private String mask;
    @DefaultNull
    private Boolean isManual;
    @DefaultNull
    private Boolean isCard;
    @DefaultNull
    private Boolean isAutomatic;
    @DefaultNull
    private Boolean isCombinable;

    /**
     * Keys are external category ids. This map is read only when categorisedDiscountImportType is
     * null or equals the CATEGORISED_DISCOUNT_APPLAY code.
     */
    private Map<String, BigDecimal> discountByCategory;
    /**
     * Selects a branch in applayCategorisedDiscount. Any code outside the four known constants
     * aborts the import.
     */
    private Integer categorisedDiscountImportType;
    @Nullable
    private List<Integer> ignoredProductCategories;

    private Boolean canBeAppliedSelectively;
    private BigDecimal minOrderSum;

    @Nullable
    public static DiscountCardType tryGetDiscountCardType(@NotNull String id, @NotNull ImportResolvingStrategy resolvingStrategy) {
        return resolvingStrategy.tryGetEntity(DiscountCardType.class, id);
    }

    @NotNull
    public static DiscountType getOrCreateDiscountType(
            @NotNull String id,
            @NotNull ImportResolvingStrategy resolvingStrategy,
            @NotNull Class<? extends DiscountType> typeClass)
    {
        if (typeClass.equals(DiscountCardType.class))
        {
            return resolvingStrategy.getOrCreateCachedEntity(DiscountCardType.class, id, () -> {
                DiscountCardType result = new DiscountCardType(Guid.next(), "", BigDecimal.ZERO);
                result.setCanBeAppliedSelectively(true);
                return result;
            });
        }

        throw new DisplayableException("Unknown discount type: " + typeClass);
    }

    public static DiscountType toInternal(
            ExternalDiscount extDiscount,
            ImportResolvingStrategy resolvingStrategy,
            boolean mapping)
    {
        // Throws for an unknown type code before any entity is looked up or created.
        Class<? extends DiscountType> typeClass = extDiscount.getDiscountType();
        DiscountType entityType = getOrCreateDiscountType(extDiscount.discountId, resolvingStrategy, typeClass);

        // Both names are overwritten on every import, unlike the nullable flags below.
        entityType.setNameLocal(extDiscount.name);
        entityType.setShortName(new LocalizableValue(extDiscount.checkName));

        if (extDiscount.deleted != null) {
            entityType.setDeleted(extDiscount.deleted);
        }

        if (extDiscount.isManual != null) {
            entityType.setManual(extDiscount.isManual);
        }

        if (extDiscount.isCard != null) {
            entityType.setCard(extDiscount.isCard);
        }

        if (extDiscount.isAutomatic != null) {
            entityType.setAutomatic(extDiscount.isAutomatic);
        }

        // Without mapping, or with a blank period id, any existing period is detached and
        // period-only application is switched off.
        if (StringUtils.hasText(extDiscount.discountPeriodId) && mapping) {
            DiscountPeriod period =
                    ExternalDiscountPeriod.getOrCreateDiscountPeriod(extDiscount.discountPeriodId, resolvingStrategy);
            entityType.setDiscountPeriod(period);
            entityType.setApplyOnlyInPeriod(true);
        } else {
            entityType.setDiscountPeriod(null);
            entityType.setApplyOnlyInPeriod(false);
        }

        if (entityType instanceof DiscountCardType) {
            DiscountCardType cardDiscount = (DiscountCardType) entityType;
            // The percent is always taken from discountValue; it also serves as the uniform
            // percentage in the all-categories branch.
            cardDiscount.setPercent(extDiscount.discountValue);
            if(extDiscount.isCombinable != null) {
                cardDiscount.setCombinable(extDiscount.isCombinable);
            }
            applayCategorisedDiscount(extDiscount, cardDiscount, resolvingStrategy);
            // A discount carrying the replacement-discount code is also registered on the
            // strategy, in addition to being configured as a normal card discount.
            if (extDiscount.discountType == MappingConst.DISCOUNT_TYPE_IIKONET.getId()) {
                resolvingStrategy.setIikoNetDiscount(cardDiscount);
            }

            if (extDiscount.canBeAppliedSelectively != null) {
                cardDiscount.setCanBeAppliedSelectively(extDiscount.canBeAppliedSelectively);
            }
            // Copied even when null, unlike canBeAppliedSelectively just above.
            cardDiscount.setMinOrderSum(extDiscount.minOrderSum);
        }

        // Called only after every field is set, so the strategy sees the fully configured entity.
        resolvingStrategy.onInitialized(entityType);
        return entityType;
    }

    private static void applayCategorisedDiscount(
            ExternalDiscount extDiscount,
            DiscountCardType cardDiscount,
            ImportResolvingStrategy resolvingStrategy)
    {
        // A null code or the APPLAY code falls through to the explicit discountByCategory map
        // further down.
        if(extDiscount.categorisedDiscountImportType != null &&
                extDiscount.categorisedDiscountImportType != MappingConst.CATEGORISED_DISCOUNT_APPLAY.getId()) {
            // SKIP leaves the card's categorised flag and its percentages exactly as they were.
            if (extDiscount.categorisedDiscountImportType == MappingConst.CATEGORISED_DISCOUNT_SKIP.getId()) {
                //skip applay discount
            }
            else if (extDiscount.categorisedDiscountImportType == MappingConst.CATEGORISED_DISCOUNT_ALL.getId()) {
                //applay to all
                cardDiscount.setCategorisedDiscount(false);
            }
            else if (extDiscount.categorisedDiscountImportType == MappingConst.CATEGORISED_DISCOUNT_NOT_APPLAY.getId()) {
                //applay by all categories
                cardDiscount.setCategorisedDiscount(true);

                // Every non-deleted category gets the same discountValue. For example, a value of
                // 10 with categories A, B and C and ignoredProductCategories [B] yields {A:10,
                // C:10}.
                Map<ProductCategory, BigDecimal> categoryToPercent = Maps.newHashMap();
                EntityManager entityManager = RestoServiceLocator.get(EntityManager.class);
                List<ProductCategory> categories = entityManager.getAllNotDeletedCopy(ProductCategory.class);
                for (ProductCategory category : categories) {
                    categoryToPercent.put(category, extDiscount.discountValue);
                }
                // Categories created earlier in this import are added too, since they come from
                // the strategy's created entities rather than the entity manager's stored copy.
                for (PersistedEntity entity : resolvingStrategy.getCreatedPersistedEntities()) {
                    if (entity instanceof ProductCategory) {
                        ProductCategory category = (ProductCategory) entity;
                        if(!category.isDeleted())
                        {
                            categoryToPercent.put(category, extDiscount.discountValue);
                        }
                    }
                }

                if (extDiscount.ignoredProductCategories != null && !extDiscount.ignoredProductCategories.isEmpty()) {
                    for (Integer extCategoryId : extDiscount.ignoredProductCategories) {

                        // Ignored ids are resolved the same way as other category references; an
                        // id whose category is not in the map removes nothing.
                        ProductCategory category = ExternalProductCategory.getOrCreateProductCategory(
                                String.valueOf(extCategoryId),
                                resolvingStrategy);
                        categoryToPercent.remove(category);
                    }
                }

                cardDiscount.setCategoryToPercent(categoryToPercent);
            }
            else {
                // The localized message is formatted with the offending code.
                throw new DisplayableException(String.format(LocalizationUtil.getMessage(RestoServerErrors.UnknownTypeOfImportRebate), extDiscount.categorisedDiscountImportType));
            }
        }
        else if (extDiscount.discountByCategory != null && !extDiscount.discountByCategory.isEmpty()) {
            // Each external category id is resolved to a category and paired with its own
            // percentage; for example {"7": 5, "9": 15} gives two categories at 5 and 15.
            Map<ProductCategory, BigDecimal> categoryDiscounts = Maps.newHashMap();
            for (Map.Entry<String, BigDecimal> categoryDiscount : extDiscount.discountByCategory.entrySet()) {
                ProductCategory category = ExternalProductCategory.getOrCreateProductCategory(
                        categoryDiscount.getKey(),
                        resolvingStrategy);
                categoryDiscounts.put(category, categoryDiscount.getValue());
            }
            cardDiscount.setCategorisedDiscount(true);
            cardDiscount.setCategoryToPercent(categoryDiscounts);
        }
        else {
            // Neither a category map nor an import code was given, so the discount applies
            // uniformly; the existing category percentages are not touched.
            cardDiscount.setCategorisedDiscount(false);
        }
    }

    @Nullable
    public static ExternalDiscount toExternal(
            @NotNull DiscountType discountType,
            @NotNull ExportContext mapping)
    {
        ExternalDiscount extDiscount = new ExternalDiscount();
        if (discountType instanceof DiscountCardType) {
            extDiscount.discountType = MappingConst.DISCOUNT_TYPE_CARD.getId();
            DiscountCardType cardDiscount = (DiscountCardType) discountType;
            extDiscount.discountValue = cardDiscount.getPercent();
            NonCashPaymentType iikoNetPaymentType = mapping.getIikoNetPaymentType();
            // Objects.equal tolerates a null replace discount. The code switches only when the
            // context's non-cash payment type replaces exactly this discount.
            if (iikoNetPaymentType != null && Objects.equal(iikoNetPaymentType.getReplaceDiscount(), discountType)) {
                extDiscount.discountType = MappingConst.DISCOUNT_TYPE_IIKONET.getId();
            }

            extDiscount.canBeAppliedSelectively = cardDiscount.isCanBeAppliedSelectively();
            extDiscount.minOrderSum = cardDiscount.getMinOrderSum();
        } else {
            return null;
        }

        // RETURN_NULL makes an unmapped discount yield null here instead of taking the other
        // not-found behavior.
        String key = mapping.getExternalKey(discountType, ExportNotFoundBehavior.RETURN_NULL);
        if (key == null)
            return null;
        extDiscount.discountId = key;

        extDiscount.deleted = discountType.isDeleted();
        extDiscount.name = discountType.getName();
        extDiscount.checkName = discountType.getShortNameLocal();

        DiscountPeriod period = discountType.getDiscountPeriod();
        // Left null when the discount has no period; on import, that null detaches any period.
        if (period != null)
            extDiscount.discountPeriodId = mapping.getExternalKey(period);

        return extDiscount;
    }

    /**
     * Both accepted codes resolve to DiscountCardType, and any other value throws.
     */
    public Class<? extends DiscountType> getDiscountType() {
        if (discountType == MappingConst.DISCOUNT_TYPE_CARD.getId() || discountType == MappingConst.DISCOUNT_TYPE_IIKONET.getId()) {
            return DiscountCardType.class;
        }
        throw new DisplayableException("Unknown discount type: " + discountType);
    }

    /**
     * True when the strategy cannot yet resolve an entity of the mapped class for this id.
     */
    public boolean isNew(ImportResolvingStrategy resolvingStrategy) {
        Class<? extends DiscountType> cls;
        cls = getDiscountType();
        return resolvingStrategy.tryGetEntity(cls, String.valueOf(discountId)) == null;
    }

    public static <T extends PersistedEntity> MappingArgs getMappingArgs(Class<T> cls, String id) {
        // Builds mapping arguments that identify a single entity by its class and id.
        return MappingArgs.create(EntityMappingElementIdentifier.add(cls, id));
    }

    /**
     * Fills only flags that are still null. For example, a period id "p1" with hasCards false
     * gives automatic true, manual true and card false.
     */
    public void setDefaultValues(boolean hasCards) {
        if (isAutomatic == null) {
            isAutomatic = discountPeriodId != null && !discountPeriodId.isEmpty();
        }
        if (isManual == null) {
            isManual = !hasCards; // Скидка разовая если не указаны карты
        }
        if (isCard == null) {
            isCard = hasCards; // Скидка по карте если указаны карты
        }
    }

    public String getMask() {
        return mask;
    }

    public void setMask(String mask) {
        this.mask = mask;
    }




    public String getDiscountId() {
        return discountId;
    }

    public void setDiscountId(String discountId) {
        this.discountId = discountId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDiscountValue(BigDecimal discountValue) {
        this.discountValue = discountValue;
    }

    public void setDiscountType(int discountType) {
        this.discountType = discountType;
    }

    public void setCard(Boolean card) {
        isCard = card;
    }

    public void setAutomatic(Boolean automatic) {
        isAutomatic = automatic;
    }

    public void setCombinable(Boolean combinable) {
        isCombinable = combinable;
    }
}
