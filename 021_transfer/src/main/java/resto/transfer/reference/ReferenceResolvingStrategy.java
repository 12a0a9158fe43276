/*
 * Sets up how reference-data imports resolve external objects to entities. For each entity class,
 * setStrategyMapping registers under IMPORT_STRATEGY which identifier class resolves references to
 * that class. newInstance builds the strategy, registers these mappings and then calls loadConfig.
 * The import operations of ReferenceIntegrationService get their strategy from newInstance, then
 * use it for toInternal conversion, validateUninitializedEntities and saving.
 */
package resto.transfer.reference;

import org.jetbrains.annotations.NotNull;

import resto.back.pricing.ClientPriceCategory;
import resto.back.store.AccountingCategory;
import resto.back.store.MeasureUnit;
import resto.back.store.Product;
import resto.back.store.ProductCategory;
import resto.back.store.ProductGroup;
import resto.chain.corporation.Department;
import resto.config.CookingPlaceType;
import resto.front.Role;
import resto.front.User;
import resto.front.business.OuterEconomicActivityNomenclatureCode;
import resto.front.card.DiscountCard;
import resto.front.card.DiscountCardType;
import resto.front.order.RemovalType;
import resto.front.order.discount.DiscountPeriod;
import resto.front.payment.PaymentType;
import resto.transfer.ClientInfo;
import resto.transfer.ImportResolvingStrategy;
import resto.transfer.mappings.AccountingCategoryByCode;
import resto.transfer.mappings.ClientPriceCategoryIdentifier;
import resto.transfer.mappings.DepartmentCodeIdentifier;
import resto.transfer.mappings.DiscountCardBySlip;
import resto.transfer.mappings.EntityMappingElementIdentifier;
import resto.transfer.mappings.EntityNameIdentifier;
import resto.transfer.mappings.OuterEconomicActivityNomenclatureCodeByCodeIdentifier;
import resto.transfer.mappings.ProductArticleIdentifier;
import resto.transfer.mappings.UserCodeIdentifier;

/**
 * стратегия для импорта справочника
 */
public class ReferenceResolvingStrategy extends ImportResolvingStrategy {

    /**
     * The constructor registers no mappings and loads no config, so the import operations obtain
     * the strategy through newInstance instead.
     */
    public ReferenceResolvingStrategy(@NotNull ClientInfo clientInfo) {
        super(clientInfo);
    }

    public static ImportResolvingStrategy newInstance(@NotNull ClientInfo clientInfo) {
        ImportResolvingStrategy resolvingStrategy = new ReferenceResolvingStrategy(clientInfo);
        // Mappings are registered before loadConfig runs, so the returned strategy has both steps
        // applied before any toInternal call uses it.
        resolvingStrategy.setStrategyMapping();
        resolvingStrategy.loadConfig();
        return resolvingStrategy;
    }

    /**
     * Each call binds one entity class to the identifier class used when an imported reference to
     * that class is resolved; this method binds no other classes.
     */
    @Override
    public void setStrategyMapping() {
        setStrategyForClass(IMPORT_STRATEGY, ProductCategory.class, EntityMappingElementIdentifier.class, null);
        setStrategyForClass(IMPORT_STRATEGY, CookingPlaceType.class, EntityNameIdentifier.class, null);
        setStrategyForClass(IMPORT_STRATEGY, Product.class, ProductArticleIdentifier.class, null);
        // ProductGroup uses the same identifier class as Product, so groups and products saved
        // together by importNomenclature are resolved the same way.
        setStrategyForClass(IMPORT_STRATEGY, ProductGroup.class, ProductArticleIdentifier.class, null);
        setStrategyForClass(IMPORT_STRATEGY, ClientPriceCategory.class, ClientPriceCategoryIdentifier.class, null);
        setStrategyForClass(IMPORT_STRATEGY, MeasureUnit.class, EntityNameIdentifier.class, null);
        setStrategyForClass(IMPORT_STRATEGY, AccountingCategory.class, AccountingCategoryByCode.class, null);
        setStrategyForClass(IMPORT_STRATEGY, OuterEconomicActivityNomenclatureCode.class, OuterEconomicActivityNomenclatureCodeByCodeIdentifier.class, null);

        // Role, DiscountPeriod, DiscountCardType, RemovalType and PaymentType share
        // EntityMappingElementIdentifier with ProductCategory, while User, Department and
        // DiscountCard each get their own identifier class.
        setStrategyForClass(IMPORT_STRATEGY, Role.class, EntityMappingElementIdentifier.class, null);
        setStrategyForClass(IMPORT_STRATEGY, User.class, UserCodeIdentifier.class, null);
        setStrategyForClass(IMPORT_STRATEGY, Department.class, DepartmentCodeIdentifier.class, null);
        setStrategyForClass(IMPORT_STRATEGY, DiscountPeriod.class, EntityMappingElementIdentifier.class, null);
        setStrategyForClass(IMPORT_STRATEGY, DiscountCardType.class, EntityMappingElementIdentifier.class, null);
        setStrategyForClass(IMPORT_STRATEGY, DiscountCard.class, DiscountCardBySlip.class, null);
        setStrategyForClass(IMPORT_STRATEGY, RemovalType.class, EntityMappingElementIdentifier.class, null);
        setStrategyForClass(IMPORT_STRATEGY, PaymentType.class, EntityMappingElementIdentifier.class, null);


    }
}
