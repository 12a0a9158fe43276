/*
 * Creates or updates a stored product from its imported record and saves it through the entity
 * manager. Basic attributes are always copied, and referenced entities are resolved or generated
 * through the generator. Scale and sizes, category, energy, modifiers and VAT are gated by the
 * context's replicatable product fields. Containers are merged by original GUID into the product's
 * existing ones. Modifier bindings and their redefinitions are built by two recursive helpers that
 * walk child modifiers. The helper for bindings is public and static so other importers can call
 * it with their own generator.
 */
package resto.franchise.importing;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

import resto.back.store.AccountingCategory;
import resto.back.store.AllergenGroup;
import resto.back.store.Container;
import resto.back.store.MeasureUnit;
import resto.back.store.ModifierSchema;
import resto.back.store.NutritionComponent;
import resto.back.store.NutritionValue;
import resto.back.store.Product;
import resto.back.store.ProductCategory;
import resto.back.store.ProductGroup;
import resto.back.store.ProductItemCategory;
import resto.back.store.ProductScale;
import resto.back.store.ProductSize;
import resto.back.store.ProductSizeFactors;
import resto.back.store.ProductTreeEntity;
import resto.back.store.TaxCategory;
import resto.config.CookingPlaceType;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.franchise.ProductReplicatableField;
import resto.franchise.dto.ChoiceBindingDto;
import resto.franchise.dto.ChoiceBindingRedefinitionDto;
import resto.franchise.dto.ContainerDto;
import resto.franchise.dto.ProductDto;
import resto.franchise.dto.ProductSizeFactorsDto;
import resto.front.ChoiceBinding;
import resto.front.ChoiceBindingRedefinition;
import resto.front.business.OuterEconomicActivityNomenclatureCode;
import resto.utils.DecimalUtils;

public class ProductImporter implements FranchiseEntityImporter<Product, ProductDto> {

    private final FranchiseImportEntityGenerator generator;
    private final FranchiseReplicationEntityUpdateContext context;

    public ProductImporter(FranchiseImportEntityGenerator generator, FranchiseReplicationEntityUpdateContext context) {
        this.generator = generator;
        this.context = context;
    }

    @Override
    public Product generateOrUpdateEntity(ProductDto entityDto) {
        Product product = generator.getEntityByOriginalId(Product.class, entityDto.getOriginalId());
        // The main unit is resolved with no null check, so the record is expected to always carry
        // one. Its unit also decides the unit weight further down.
        MeasureUnit measureUnit = generator.getOrGenerateEntityByOriginalId(MeasureUnit.class, entityDto.getMainUnit());

        // Existing products get name, type, unit and number refreshed and the representative user
        // as modifier. New ones receive the same values through the constructor, with that user as
        // creator.
        if (product != null) {
            product.setNameLocal(entityDto.getName());
            product.setType(entityDto.getType());
            product.setMainUnit(measureUnit);
            product.setNum(entityDto.getNum());
            product.setUserModified(context.getRepresentativeUser());
        } else {
            product = new Product(entityDto.getOriginalGuid(), entityDto.getType(), entityDto.getName(), measureUnit, entityDto.getNum());
            product.setUserCreated(context.getRepresentativeUser());
        }
        generator.updateEntityIds(product, entityDto);
        // The parent is changed only when the record names one. A null parent keeps the current
        // placement.
        if (entityDto.getParent() != null) {
            ProductGroup parent = generator.getOrGenerateEntityByOriginalId(ProductGroup.class, entityDto.getParent());
            product.setParent(parent);
        }

        // When the main unit reports isMainUnit, the unit weight is forced to one and the record's
        // weight is ignored.
        if (measureUnit.isMainUnit()) {
            product.setUnitWeight(BigDecimal.ONE);
        } else {
            product.setUnitWeight(entityDto.getUnitWeight());
        }

        // These values are copied as they are, including nulls, so the record's values always
        // replace local ones.
        product.setUnitCapacity(entityDto.getUnitCapacity());
        product.setDescription(entityDto.getDescription());
        product.setFullName(entityDto.getFullName());
        product.setNameKitchen(entityDto.getNameKitchen());
        product.setNameEnglish(entityDto.getNameEnglish());
        product.setFullNameEnglish(entityDto.getFullNameEnglish());
        product.setDescriptionEnglish(entityDto.getDescriptionEnglish());
        product.setUseBalanceForSell(entityDto.isUseBalanceForSell());
        product.setDeleted(entityDto.isDeleted());
        product.setPrechequePrintable(entityDto.isPrechequePrintable());
        product.setChequePrintable(entityDto.isChequePrintable());
        product.setDefaultSalePrice(entityDto.getDefaultSalePrice());
        if (entityDto.getPlaceType() != null) {
            product.setPlaceType(generator.getOrGenerateEntityByOriginalId(CookingPlaceType.class, entityDto.getPlaceType()));
        }
        if (entityDto.getAccountingCategory() != null) {
            product.setAccountingCategory(generator.getOrGenerateEntityByOriginalId(AccountingCategory.class, entityDto.getAccountingCategory()));
        }
        if (entityDto.getOuterEconomicActivityNomenclatureCode() != null) {
            product.setOuterEconomicActivityNomenclatureCode(generator.getOrGenerateEntityByOriginalId(OuterEconomicActivityNomenclatureCode.class, entityDto.getOuterEconomicActivityNomenclatureCode()));
        }
        // The allergen set is replaced whole. Duplicate references resolve to one entity and
        // collapse in the set.
        if (entityDto.getAllergenGroups() != null) {
            product.setAllergenGroups(entityDto.getAllergenGroups().stream().map(ag -> generator.getOrGenerateEntityByOriginalId(AllergenGroup.class, ag)).collect(Collectors.toSet()));
        }
        // With SCALE_AND_SIZES enabled, each of scale, disabled sizes and size factors is replaced
        // only when the record supplies it.
        if (context.getProductFields().contains(ProductReplicatableField.SCALE_AND_SIZES)) {
            if (entityDto.getProductScale() != null)
                product.setProductScale(generator.getOrGenerateEntityByOriginalId(ProductScale.class, entityDto.getProductScale()));
            if (entityDto.getDisabledProductSizes() != null)
                product.setDisabledProductSizes(entityDto.getDisabledProductSizes().stream().map(Guid::fromUUID).collect(Collectors.toSet()));
            if (entityDto.getProductSizeFactors() != null) {
                // A new factors object replaces the product's previous one entirely. Sizes missing
                // from the record lose their factors.
                ProductSizeFactors productSizeFactors = new ProductSizeFactors();
                Map<ProductSize, NavigableMap<BigDecimal, BigDecimal>> factors = new HashMap<>();
                ProductSizeFactorsDto productSizeFactorsDto = entityDto.getProductSizeFactors();
                // Each size id is resolved to a size entity and used as the map key. Two ids
                // resolving to the same size would leave only the last map put.
                productSizeFactorsDto.getFactors().forEach((sizeId, factorsItem) -> {
                    ProductSize productSize = generator.getOrGenerateEntityByOriginalId(ProductSize.class, sizeId);
                    factors.put(productSize, factorsItem.getMap());
                });
                productSizeFactors.setFactors(factors);
                product.setProductSizeFactors(productSizeFactors);
            }
        }
        if (context.getProductFields().contains(ProductReplicatableField.CATEGORY) && entityDto.getProductCategory() != null) {
            product.setCategory(generator.getOrGenerateEntityByOriginalId(ProductCategory.class, entityDto.getProductCategory()));
        }

        // The container list is iterated without a null check, so the record must supply a list,
        // possibly empty. Local containers absent from it are left untouched.
        List<ContainerDto> productDtoContainers = entityDto.getContainers();
        for (ContainerDto containerDto : productDtoContainers) {
            // A container is matched by its original GUID within this product, so a repeated
            // import updates it instead of adding a duplicate.
            Container container = product.getContainerByOriginalId(containerDto.getOriginalGuid());
            if (container == null) {
                container = new Container(containerDto.getOriginalGuid(), containerDto.getNum(), containerDto.getName(), containerDto.getCount(), containerDto.getContainerWeight(), containerDto.getFullContainerWeight());
                product.addContainer(container);
            } else {
                container.setNum(containerDto.getNum());
                container.setName(containerDto.getName());
                container.setCount(containerDto.getCount());
                container.setContainerWeight(containerDto.getContainerWeight());
                container.setFullContainerWeight(containerDto.getFullContainerWeight());
            }
            // Ids are applied to new and existing containers alike, and the remaining attributes
            // below are set on both paths.
            generator.updateEntityIds(container, containerDto);
            container.setMinContainerWeight(containerDto.getMinContainerWeight());
            container.setMaxContainerWeight(containerDto.getMaxContainerWeight());
            container.setUseInFront(containerDto.isUseInFront());
            container.setDeleted(containerDto.isDeleted());
        }
        if (entityDto.getDefaultContainer() != null) {
            // The default container is stored by id only, converted from the record's UUID.
            product.setDefaultContainerId(Guid.fromUUID(entityDto.getDefaultContainer()));
        }

        // Nutrition is replicated only when the product does not calculate it automatically. The
        // whole list is replaced by a single value holding energy, fat, fiber and carbohydrate.
        if (context.getProductFields().contains(ProductReplicatableField.ENERGY) && !product.isNutritionValueAutoCalculated()) {
            final BigDecimal energyAmount = DecimalUtils.guardNulls(entityDto.getEnergyAmount());
            final Map<NutritionComponent, BigDecimal> nutritionComponents =
                    NutritionComponent.buildCommonComponentsMap(entityDto.getFatAmount(), entityDto.getFiberAmount(),
                            entityDto.getCarbohydrateAmount());
            final NutritionValue nutritionValue = new NutritionValue(null, null, energyAmount, nutritionComponents);
            product.setNutritionValues(Collections.singletonList(nutritionValue));
        }
        if (context.getProductFields().contains(ProductReplicatableField.MODIFIERS)) {
            // Modifiers are cleared first, so the product ends up with exactly the record's
            // modifiers; the modifier list must not be null. Schema and redefinitions are replaced
            // only when present.
            product.clearModifiers();
            product.addModifiers(entityDto.getModifiers().stream().map(modifier -> createChoiceBinding(generator, modifier)).collect(Collectors.toList()));
            if (entityDto.getModifierSchema() != null) {
                product.setModifierSchema(generator.getOrGenerateEntityByOriginalId(ModifierSchema.class, entityDto.getModifierSchema()));
            }
            if (entityDto.getModifierSchemaRedefinitions() != null) {
                product.setModifierSchemaRedefinitions(entityDto.getModifierSchemaRedefinitions().stream().map(this::createChoiceBindingRedefinition).collect(Collectors.toList()));
            }
        }
        if (context.getProductFields().contains(ProductReplicatableField.VAT) && entityDto.getTaxCategory() != null) {
            product.setTaxCategory(generator.getOrGenerateEntityByOriginalId(TaxCategory.class, entityDto.getTaxCategory()));
        }
        // Disabled fields come from the context rather than the record and are set only when the
        // context provides them.
        if (context.getProductDisabledFields() != null) {
            product.setDisabledFields(context.getProductDisabledFields());
        }

        if (entityDto.getItemCategory() != null) {
            product.setItemCategory(generator.getOrGenerateEntityByOriginalId(ProductItemCategory.class, entityDto.getItemCategory()));
        }
        else {
            // With no item category in the record, a default is derived from the product itself.
            // It is loaded with a plain get rather than generated, and nothing changes when no
            // default id exists.
            final Guid defaultCategoryId = ProductItemCategory.getDefaultCategoryId(product);
            if (defaultCategoryId != null) {
                ProductItemCategory itemCategory = RestoServiceLocator.get(EntityManager.class).get(ProductItemCategory.class, defaultCategoryId);
                product.setItemCategory(itemCategory);
            }
        }

        // The merged instance is returned, and callers should use it rather than the local
        // variable.
        return RestoServiceLocator.get(EntityManager.class).mergeSaveOrUpdate(product);
    }

    /**
     * Builds a binding for one modifier record and recurses through its child modifiers, so the
     * binding tree mirrors the record tree. Each modifier reference is resolved or generated as a
     * product tree entity, and the binding is always constructed with false as its second
     * argument.
     */
    public static ChoiceBinding createChoiceBinding(FranchiseImportEntityGenerator generator, ChoiceBindingDto entityDto) {
        ProductTreeEntity modifier = generator.getOrGenerateEntityByOriginalId(ProductTreeEntity.class, entityDto.getModifier());

        ChoiceBinding choiceBinding = new ChoiceBinding(modifier, false);
        choiceBinding.setDefaultAmount(entityDto.getDefaultAmount());
        choiceBinding.setChildModifiersHaveMinMaxRestrictions(entityDto.isChildModifiersHaveMinMaxRestrictions());
        choiceBinding.setHideIfDefaultAmount(entityDto.isHideIfDefaultAmount());
        choiceBinding.setMinimumAmount(entityDto.getMinimumAmount());
        choiceBinding.setMaximumAmount(entityDto.getMaximumAmount());
        choiceBinding.setFreeOfChargeAmount(entityDto.getFreeOfChargeAmount());
        choiceBinding.setRequired(entityDto.isRequired());
        choiceBinding.setSplittable(entityDto.isSplittable());
        if (entityDto.getChildModifiers() != null) {
            choiceBinding.setChildModifiers(entityDto.getChildModifiers().stream().map(children -> createChoiceBinding(generator, children)).collect(Collectors.toList()));
        }

        return choiceBinding;
    }

    /**
     * The recursion mirrors the binding builder but copies only amounts and the modifier, and uses
     * this importer's own generator. Child redefinitions are set only when the record lists them.
     */
    private ChoiceBindingRedefinition createChoiceBindingRedefinition(@NotNull ChoiceBindingRedefinitionDto entityDto) {
        ProductTreeEntity modifier = generator.getOrGenerateEntityByOriginalId(ProductTreeEntity.class, entityDto.getModifier());
        ChoiceBindingRedefinition choiceBinding = new ChoiceBindingRedefinition();
        choiceBinding.setModifier(modifier);
        choiceBinding.setDefaultAmount(entityDto.getDefaultAmount());
        choiceBinding.setFreeOfChargeAmount(entityDto.getFreeOfChargeAmount());
        choiceBinding.setMinimumAmount(entityDto.getMinimumAmount());
        choiceBinding.setMaximumAmount(entityDto.getMaximumAmount());

        if (entityDto.getChildModifiers() != null) {
            choiceBinding.setChildModifiers(entityDto.getChildModifiers().stream().map(this::createChoiceBindingRedefinition).collect(Collectors.toList()));
        }

        return choiceBinding;
    }

}
