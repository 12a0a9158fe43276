/*
 * Builds the set of DTOs to send when replicating reference data between a franchise and its head
 * organization, and imports such sets back as entities. Export starts from selected products,
 * product groups, production order blanks and menu templates and recursively pulls in everything
 * they refer to: parent groups, categories, units, modifiers, assembly-chart ingredients and price
 * categories. All recursion shares one result set, which doubles as the visited marker, and one
 * ProductScaleCollector whose scales and sizes are emitted only after traversal ends. Import
 * registers one importer per DTO class on a generator and then feeds every DTO to it inside a
 * single transaction.
 */
package resto.franchise;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.pricing.ClientPriceCategory;
import resto.back.store.AllergenGroup;
import resto.back.store.AssemblyChart;
import resto.back.store.AssemblyChartTable;
import resto.back.store.Product;
import resto.back.store.ProductGroup;
import resto.back.store.ProductScale;
import resto.back.store.ProductSize;
import resto.back.store.ProductSizeFactors;
import resto.back.store.ProductTreeEntity;
import resto.chain.menu.MenuTemplate;
import resto.chain.production.ProductionOrderBlank;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.franchise.dto.AccountingCategoryDto;
import resto.franchise.dto.AlcoholClassDto;
import resto.franchise.dto.AlcoholClassGroupDto;
import resto.franchise.dto.AllergenGroupDto;
import resto.franchise.dto.AssemblyChartDto;
import resto.franchise.dto.CookingPlaceTypeDto;
import resto.franchise.dto.MeasureUnitDto;
import resto.franchise.dto.MenuTemplateDto;
import resto.franchise.dto.ModifierSchemaDto;
import resto.franchise.dto.OuterEconomicActivityNomenclatureCodeDto;
import resto.franchise.dto.OutgoingInvoiceDto;
import resto.franchise.dto.PeriodScheduleDto;
import resto.franchise.dto.PriceCategoryDto;
import resto.franchise.dto.ProductCategoryDto;
import resto.franchise.dto.ProductDto;
import resto.franchise.dto.ProductGroupDto;
import resto.franchise.dto.ProductItemCategoryDto;
import resto.franchise.dto.ProductScaleDto;
import resto.franchise.dto.ProductSizeDto;
import resto.franchise.dto.ProductionOrderBlankDto;
import resto.franchise.dto.ProductionOrderDocumentDto;
import resto.franchise.dto.ReplicationEntityDto;
import resto.franchise.dto.TaxCategoryDto;
import resto.franchise.importing.AccountingCategoryImporter;
import resto.franchise.importing.AlcoholClassGroupImporter;
import resto.franchise.importing.AlcoholClassImporter;
import resto.franchise.importing.AllergenGroupImporter;
import resto.franchise.importing.AssemblyChartImporter;
import resto.franchise.importing.CookingPlaceTypeImporter;
import resto.franchise.importing.FranchiseEntityUpdateContext;
import resto.franchise.importing.FranchiseImportEntityGenerator;
import resto.franchise.importing.FranchiseReplicationEntityUpdateContext;
import resto.franchise.importing.MeasureUnitImporter;
import resto.franchise.importing.MenuTemplateImporter;
import resto.franchise.importing.ModifierSchemaImporter;
import resto.franchise.importing.OuterEconomicActivityNomenclatureCodeImporter;
import resto.franchise.importing.OutgoingInvoiceImporter;
import resto.franchise.importing.PeriodScheduleImporter;
import resto.franchise.importing.PriceCategoryImporter;
import resto.franchise.importing.ProductCategoryImporter;
import resto.franchise.importing.ProductGroupImporter;
import resto.franchise.importing.ProductImporter;
import resto.franchise.importing.ProductItemCategoryImporter;
import resto.franchise.importing.ProductScaleImporter;
import resto.franchise.importing.ProductSizeImporter;
import resto.franchise.importing.ProductionOrderBlankImporter;
import resto.franchise.importing.ProductionOrderDocumentImporter;
import resto.franchise.importing.TaxCategoryImporter;
import resto.front.AbstractChoiceBinding;

/**
* Сервис по экспорту/импорту данных при репликации справочников между франшизой и головной организацией
*
*/
public class FranchiseExchangeService {

    /**
     * Собирает сущности для последующей репликации. Рекурсивно проходит по объекту с собиранием его родителей
     * (например, для продукции собирает свою группу и рекурсивно ее родителей до верхнего уровня).
     *
     * @param guids - идентификаторы сущностей для сборки
     * @param productFields - блоки полей для репликации продукции
     * @param groupFields - блоки полей для репликации групп продукции
     * @return набор сущностей для сериализации для репликации
     */
    public static Collection<ReplicationEntityDto> collectEntities(@NotNull Collection<Guid> guids,
            @NotNull Collection<ProductReplicatableField> productFields,
            @NotNull Collection<ProductGroupReplicatableField> groupFields) {
        // The result is a set, so a dependency reached from several roots is stored once, provided
        // the DTO classes compare equal for the same entity.
        Set<ReplicationEntityDto> data = new HashSet<>();
        EntityManager em = RestoServiceLocator.get(EntityManager.class);
        // One collector is shared by the whole traversal so each scale and size is gathered once
        // across all roots and written out at the end.
        ProductScaleCollector scaleCollector = new ProductScaleCollector();
        // Loads every entity of the three root types and keeps those whose id is in guids; ids
        // that match none of them are skipped without error.
        Set<FranchiseReplicatableEntity> entities = Stream.of(em.getAll(ProductTreeEntity.class).stream(),
                em.getAll(ProductionOrderBlank.class).stream(),
                em.getAll(MenuTemplate.class).stream())
                .flatMap(stream -> stream)
                .filter(p -> guids.contains(p.getId()))
                .collect(Collectors.toSet());
        // Each root is dispatched to the overload for its runtime type; a ProductTreeEntity that
        // is neither a Product nor a ProductGroup adds nothing.
        for (FranchiseReplicatableEntity entity : entities) {
            if (entity instanceof Product) {
                Product product = (Product) entity;
                collectEntitiesBy(data, product, scaleCollector, productFields, groupFields);
            } else if (entity instanceof ProductGroup) {
                ProductGroup productGroup = (ProductGroup) entity;
                collectEntitiesBy(data, productGroup, scaleCollector, groupFields);
            } else if (entity instanceof ProductionOrderBlank) {
                ProductionOrderBlank blank = (ProductionOrderBlank) entity;
                collectEntitiesBy(data, blank, scaleCollector, productFields);
            } else if (entity instanceof MenuTemplate) {
                MenuTemplate menuTemplate = (MenuTemplate) entity;
                collectEntitiesBy(data, menuTemplate, scaleCollector, productFields);
            }
        }
        // Scales and sizes are appended only after all roots are walked, because any product or
        // modifier schema met during traversal may add to them.
        data.addAll(scaleCollector.getScalesDto());
        data.addAll(scaleCollector.getSizesDto());
        return data;
    }

    /**
     * Adds a group DTO and its references, then recurses to the parent, so a group at depth three
     * yields three group DTOs up to the root; a null parent ends the chain.
     */
    private static void collectEntitiesBy(@NotNull Set<ReplicationEntityDto> data, @Nullable ProductGroup productGroup,
            @NotNull ProductScaleCollector scaleCollector, @NotNull Collection<ProductGroupReplicatableField> groupFields) {
        if (productGroup == null) return;
        ProductGroupDto productGroupDto = new ProductGroupDto(productGroup, groupFields);
        // An equal DTO already in the set means this group and its ancestors were gathered before,
        // so returning here stops repeated work.
        if (data.contains(productGroupDto)) return;
        data.add(productGroupDto);
        // Accounting category and activity code are added whatever groupFields holds, while
        // category and tax category are only added when their field block is requested.
        if (productGroup.getAccountingCategory() != null) {
            data.add(new AccountingCategoryDto(productGroup.getAccountingCategory()));
        }
        if (productGroup.getOuterEconomicActivityNomenclatureCode() != null) {
            data.add(new OuterEconomicActivityNomenclatureCodeDto(productGroup.getOuterEconomicActivityNomenclatureCode()));
        }
        if (groupFields.contains(ProductGroupReplicatableField.CATEGORY) && productGroup.getCategory() != null) {
            data.add(new ProductCategoryDto(productGroup.getCategory()));
        }
        if (productGroup.getTaxCategory() != null && groupFields.contains(ProductGroupReplicatableField.TAX_CATEGORY)) {
            data.add(new TaxCategoryDto(productGroup.getTaxCategory()));
        }
        collectEntitiesBy(data, productGroup.getParent(), scaleCollector, groupFields);
    }

    /**
     * Convenience overload: no package restriction and the product's own modifiers are collected.
     */
    private static void collectEntitiesBy(@NotNull Set<ReplicationEntityDto> data, @NotNull Product product,
            @NotNull ProductScaleCollector scaleCollector,
            @NotNull Collection<ProductReplicatableField> productFields,
            @NotNull Collection<ProductGroupReplicatableField> groupFields) {
        collectEntitiesBy(data, product, scaleCollector, productFields, groupFields, null, false);
    }

    /**
     * Used for assembly-chart ingredients, passing the package ids found in the charts while still
     * collecting the product's own modifiers.
     */
    private static void collectEntitiesBy(@NotNull Set<ReplicationEntityDto> data, @NotNull Product product,
            @NotNull ProductScaleCollector scaleCollector,
            @NotNull Collection<ProductReplicatableField> productFields,
            @NotNull Collection<ProductGroupReplicatableField> groupFields,
            @Nullable Set<Guid> includedContainers) {
        collectEntitiesBy(data, product, scaleCollector, productFields, groupFields, includedContainers, false);
    }

    /**
     * Used for menu templates, where onlyModifierSchema is true and includedContainers is left
     * null.
     */
    private static void collectEntitiesBy(@NotNull Set<ReplicationEntityDto> data, @NotNull Product product,
            @NotNull ProductScaleCollector scaleCollector,
            @NotNull Collection<ProductReplicatableField> productFields,
            @NotNull Collection<ProductGroupReplicatableField> groupFields,
            boolean onlyModifierSchema) {
        collectEntitiesBy(data, product, scaleCollector, productFields, groupFields, null, onlyModifierSchema);
    }

    /**
     * Метод рекурсивной сборки данных для репликации на основе продукта
     *
     * @param data - набор в который добавляются сущности
     * @param product - продукт для сборки
     * @param scaleCollector - коллектор шкал размеров
     * @param productFields - блоки полей продукции для репликации
     * @param groupFields - блоки полей групп продукции для репликации
     * @param includedContainers - идентификаторы фасовок, включаемых в продукт
     * @param onlyModifierSchema - флаг означающий, что собственные модификаторы продукта не собираются,
     *                             учитываются только модификаторы схемы и их переопределения
     */
    private static void collectEntitiesBy(@NotNull Set<ReplicationEntityDto> data, @NotNull Product product,
            @NotNull ProductScaleCollector scaleCollector,
            @NotNull Collection<ProductReplicatableField> productFields,
            @NotNull Collection<ProductGroupReplicatableField> groupFields,
            @Nullable Set<Guid> includedContainers,
            boolean onlyModifierSchema) {
        // The DTO is built with the package ids first, and the set check below then decides
        // whether this product was already handled.
        ProductDto productDto = new ProductDto(product, productFields, includedContainers);
        // Returning on a DTO already present is what lets recursion through modifiers and
        // ingredients end when products refer to each other.
        if (data.contains(productDto)) return;
        data.add(productDto);
        // The main unit is always added, so a product reached via any path brings its unit along.
        data.add(new MeasureUnitDto(product.getMainUnit()));
        // Only groupFields governs the parent chain, so callers that pass an empty set get group
        // DTOs without category or tax category.
        collectEntitiesBy(data, product.getParent(), scaleCollector, groupFields);
        if (productFields.contains(ProductReplicatableField.MODIFIERS)) {
            // Modifiers from three sources are gathered into one list and resolved after, each
            // becoming a product or group root of its own.
            Collection<ProductTreeEntity> modifiers = new ArrayList<>();
            // With onlyModifierSchema set, the product's own bindings and their child bindings are
            // skipped; schema redefinitions and schema modifiers are still taken.
            if (!onlyModifierSchema) {
                product.getModifiers().forEach(choiceBinding -> {
                    modifiers.add(choiceBinding.getModifier());
                    if (choiceBinding.getChildModifiers() != null) {
                        modifiers.addAll(choiceBinding.getChildModifiers().stream()
                                .map(AbstractChoiceBinding::getModifier).collect(Collectors.toList()));
                    }
                });
            }
            if (product.getModifierSchemaRedefinitions() != null) {
                product.getModifierSchemaRedefinitions().forEach(choiceBindingRedefinition -> {
                    modifiers.add(choiceBindingRedefinition.getModifier());
                    if (choiceBindingRedefinition.getChildModifiers() != null) {
                        modifiers.addAll(choiceBindingRedefinition.getChildModifiers().stream()
                                .map(AbstractChoiceBinding::getModifier).collect(Collectors.toList()));
                    }
                });
            }
            // The schema DTO is added together with its bindings and child bindings; its scale is
            // registered here even when SCALE_AND_SIZES is not requested.
            if (product.getModifierSchema() != null) {
                data.add(new ModifierSchemaDto(product.getModifierSchema()));
                product.getModifierSchema().getModifiers().forEach(choiceBinding -> {
                    modifiers.add(choiceBinding.getModifier());
                    if (choiceBinding.getChildModifiers() != null) {
                        modifiers.addAll(choiceBinding.getChildModifiers().stream()
                                .map(AbstractChoiceBinding::getModifier).collect(Collectors.toList()));
                    }
                });
        		ProductScale modifiersScale = product.getModifierSchema().getProductScale();
        		if (modifiersScale != null) {
        			scaleCollector.addScale(modifiersScale);
        		}
            }
            // Modifier products recurse through the short overload, so they get no package
            // restriction and their own modifiers are collected too.
            modifiers.forEach(productTreeEntity -> {
                if (productTreeEntity instanceof Product) {
                    collectEntitiesBy(data, (Product) productTreeEntity, scaleCollector, productFields, groupFields);
                } else if (productTreeEntity instanceof ProductGroup) {
                    collectEntitiesBy(data, (ProductGroup) productTreeEntity, scaleCollector, groupFields);
                }
            });
        }
        // These references are added without field checks, whereas tax category and category below
        // depend on the VAT and CATEGORY blocks.
        if (product.getAccountingCategory() != null) {
            data.add(new AccountingCategoryDto(product.getAccountingCategory()));
        }
        if (product.getOuterEconomicActivityNomenclatureCode() != null) {
            data.add(new OuterEconomicActivityNomenclatureCodeDto(product.getOuterEconomicActivityNomenclatureCode()));
        }
        if (product.getItemCategory() != null) {
            data.add(new ProductItemCategoryDto(product.getItemCategory()));
        }
        if (product.getAllergenGroups() != null) {
        	for (AllergenGroup allergenGroup : product.getAllergenGroups()) {
        		data.add(new AllergenGroupDto(allergenGroup));
        	}
        }
        if (productFields.contains(ProductReplicatableField.VAT) && product.getTaxCategory() != null) {
            data.add(new TaxCategoryDto(product.getTaxCategory()));
        }
        if (product.getPlaceType() != null) {
            data.add(new CookingPlaceTypeDto(product.getPlaceType()));
        }
        if (productFields.contains(ProductReplicatableField.CATEGORY) && product.getCategory() != null) {
            data.add(new ProductCategoryDto(product.getCategory()));
        }
        // Scales are reached three ways: the product's own scale, each size keyed in its size
        // factors, and each disabled size id looked up in storage.
        if (productFields.contains(ProductReplicatableField.SCALE_AND_SIZES)) {
    		ProductScale productScale = product.getProductScale();
    		if (productScale != null) {
    			scaleCollector.addScale(productScale);
    		}
    		ProductSizeFactors productSizeFactors = product.getProductSizeFactors();
    		if (productSizeFactors != null) {
    			for (ProductSize	size : productSizeFactors.getFactors().keySet()) {
    				scaleCollector.addScaleBySize(size);
    			}
    		}
    		Set<Guid> disabledProductSizeIds = product.getDisabledProductSizes();
    		if (disabledProductSizeIds != null) {
                for (Guid sizeId : disabledProductSizeIds) {
                	scaleCollector.addScaleBySize(sizeId);
                }
    		}
        }
        if (productFields.contains(ProductReplicatableField.ASSEMBLY_CHART)) {
            // Only charts returned for the current moment are exported, together with every item's
            // size specification scale and ingredient.
            Collection<AssemblyChart> assemblyCharts = AssemblyChartTable.getInstance()
                    .getAllByIntersection(product, new Date(), null);
            // Package ids are grouped per ingredient so each ingredient recurses once with all its
            // packages; e.g. two items of one ingredient with packages A and B give one call with
            // {A, B}.
            Map<Product, Set<Guid>> ingredientsWithContainers = new HashMap<>();
            for (AssemblyChart assemblyChart : assemblyCharts) {
                data.add(new AssemblyChartDto(assemblyChart));
                assemblyChart.getItemsForDepartmentOrBaseItems(null).forEach(assemblyChartItem -> {
                    if (assemblyChartItem.getProductSizeSpecification() != null) {
                        scaleCollector.addScaleBySize(assemblyChartItem.getProductSizeSpecification());
                    }
                    Product ingredient = assemblyChartItem.getProduct();
                    Set<Guid> containers = ingredientsWithContainers.get(ingredient);
                    // The entry is created before the package check, so an ingredient whose items
                    // have no package still recurses, with an empty package set.
                    if (containers == null) {
                        containers = new HashSet<>();
                        ingredientsWithContainers.put(ingredient, containers);
                    }
                    Guid containerId = assemblyChartItem.getPackageTypeId();
                    // Null and Guid.EMPTY both mean the item names no package and add nothing to
                    // the set.
                    if (containerId != null && !containerId.equals(Guid.EMPTY)) {
                        containers.add(containerId);
                    }
                });
            }
            // Recursion runs after all charts are scanned, so the package set passed for each
            // ingredient is complete.
            ingredientsWithContainers.forEach((ingredient, containers) -> {
                collectEntitiesBy(data, ingredient, scaleCollector, productFields, groupFields, containers);
            });
        }
    }

    /**
     * Adds the blank DTO and then the product of every item in every tab, passing an empty group
     * field set so their parent groups carry no category or tax category.
     */
    private static void collectEntitiesBy(Set<ReplicationEntityDto> data, @NotNull ProductionOrderBlank blank,
            @NotNull ProductScaleCollector scaleCollector, @NotNull Collection<ProductReplicatableField> productFields) {
        ProductionOrderBlankDto blankDto = new ProductionOrderBlankDto(blank);
        // An equal blank DTO already present ends the walk here, as with products and groups.
        if (data.contains(blankDto)) return;
        data.add(blankDto);
        blank.getBlankTabs().stream()
                .flatMap(tab -> tab.getBlankItems().stream())
                .forEach(item -> collectEntitiesBy(data, item.getProduct(), scaleCollector,
                        productFields, Collections.emptySet()));
    }

    /**
     * Adds the template, its schedule if set, each priced product and every price category used by
     * any item's prices.
     */
    private static void collectEntitiesBy(Set<ReplicationEntityDto> data, @NotNull MenuTemplate menuTemplate,
            @NotNull ProductScaleCollector scaleCollector, @NotNull Collection<ProductReplicatableField> productFields) {
        MenuTemplateDto menuTemplateDto = new MenuTemplateDto(menuTemplate);
        if (data.contains(menuTemplateDto)) return;
        data.add(menuTemplateDto);
        // A template without a period schedule adds no PeriodScheduleDto.
        if (menuTemplate.getPeriodSchedule() != null) {
            data.add(new PeriodScheduleDto(menuTemplate.getPeriodSchedule()));
        }
        // Price categories are gathered in a set across items so each is emitted once, e.g. two
        // items priced in the same two categories give two DTOs, not four.
        Set<ClientPriceCategory> priceCategories = new HashSet<>();
        menuTemplate.getPriceTable().forEach(menuTemplateItem -> {
            // Products are collected with onlyModifierSchema true and empty group fields, so their
            // own modifier bindings are skipped while schema modifiers and redefinitions still
            // recurse.
            collectEntitiesBy(data, menuTemplateItem.getProduct(), scaleCollector, productFields,
                    Collections.emptySet(), true);
            priceCategories.addAll(menuTemplateItem.getPricesForCategories().keySet());
        });
        priceCategories.forEach(priceCategory -> data.add(new PriceCategoryDto(priceCategory)));
    }

    /**
     * Импортирует полученные сущности.
     *
     * @param context контекст обновления сущностей для импорта. Содержит список импортируемых данных-сущностей.
     */
    public static void importNomenclature(FranchiseReplicationEntityUpdateContext context) {
        // The generator is given the whole DTO collection, and each importer gets the generator so
        // it can work through that same generator.
        FranchiseImportEntityGenerator generator = new FranchiseImportEntityGenerator(context.getEntityDtoCollection());
        generator.getImporters().put(AccountingCategoryDto.class, new AccountingCategoryImporter(generator));
        generator.getImporters().put(AlcoholClassDto.class, new AlcoholClassImporter(generator));
        generator.getImporters().put(AlcoholClassGroupDto.class, new AlcoholClassGroupImporter(generator));
        generator.getImporters().put(AssemblyChartDto.class, new AssemblyChartImporter(generator, context));
        generator.getImporters().put(CookingPlaceTypeDto.class, new CookingPlaceTypeImporter(generator));
        generator.getImporters().put(MeasureUnitDto.class, new MeasureUnitImporter(generator));
        generator.getImporters().put(ModifierSchemaDto.class, new ModifierSchemaImporter(generator));
        generator.getImporters().put(OuterEconomicActivityNomenclatureCodeDto.class,
                new OuterEconomicActivityNomenclatureCodeImporter(generator));
        generator.getImporters().put(ProductItemCategoryDto.class, new ProductItemCategoryImporter(generator));
        generator.getImporters().put(AllergenGroupDto.class, new AllergenGroupImporter(generator));
        generator.getImporters().put(ProductCategoryDto.class, new ProductCategoryImporter(generator));
        // Importers for products, groups, charts, blanks, documents and menu templates also take
        // the context, unlike the rest.
        generator.getImporters().put(ProductDto.class, new ProductImporter(generator, context));
        generator.getImporters().put(ProductGroupDto.class, new ProductGroupImporter(generator, context));
        generator.getImporters().put(ProductionOrderBlankDto.class, new ProductionOrderBlankImporter(generator, context));
        generator.getImporters().put(TaxCategoryDto.class, new TaxCategoryImporter(generator));
        generator.getImporters().put(ProductionOrderDocumentDto.class, new ProductionOrderDocumentImporter(generator, context));
        generator.getImporters().put(ProductScaleDto.class, new ProductScaleImporter(generator));
        generator.getImporters().put(ProductSizeDto.class, new ProductSizeImporter(generator));
        generator.getImporters().put(MenuTemplateDto.class, new MenuTemplateImporter(generator, context));
        generator.getImporters().put(PeriodScheduleDto.class, new PeriodScheduleImporter(generator));
        generator.getImporters().put(PriceCategoryDto.class, new PriceCategoryImporter(generator));
        // Every DTO is passed to generateOrUpdateEntity in collection order inside one transacted
        // block.
        RestoServiceLocator.get(EntityManager.class).runTransacted(() -> {
        	context.getEntityDtoCollection().forEach(generator::generateOrUpdateEntity);
        });
    }

    /**
     * Same scheme as importNomenclature but only production order documents and outgoing invoices
     * get importers registered.
     */
    public static void importDocuments(FranchiseEntityUpdateContext context) {
        FranchiseImportEntityGenerator generator = new FranchiseImportEntityGenerator(context.getEntityDtoCollection());
        generator.getImporters().put(
                ProductionOrderDocumentDto.class, new ProductionOrderDocumentImporter(generator, context));
        generator.getImporters().put(OutgoingInvoiceDto.class, new OutgoingInvoiceImporter(generator, context));
        // As with nomenclature, all DTOs of the context are processed in one transacted block.
        RestoServiceLocator.get(EntityManager.class).runTransacted(() -> {
            context.getEntityDtoCollection().forEach(generator::generateOrUpdateEntity);
        });
    }

	/**
	 * Gathers scales and their sizes by id during export so each appears once in the output;
	 * adding a scale also adds all sizes stored for it.
	 */
	private static class ProductScaleCollector {
		
		private final EntityManager em;
		/**
		 * Index from scale id to every stored size of that scale, built once in the constructor so
		 * addScale needs no query.
		 */
		private final Map<Guid, Collection<ProductSize>> scaleIdSizes;
		/**
		 * Keyed by id, so the first instance added for an id is kept and later ones are ignored.
		 */
		private final Map<Guid, ProductScale> collectedScales = new HashMap<>();
		private final Map<Guid, ProductSize> collectedSizes = new HashMap<>();
		
		/**
		 * Loads copies of all sizes once and groups them by their scale's id; each size must have
		 * a non-null scale here.
		 */
		public ProductScaleCollector() {
			em = RestoServiceLocator.get(EntityManager.class);
			scaleIdSizes = new HashMap<>();
			Collection<ProductSize> allSizes = em.getAllCopy(ProductSize.class);
			allSizes
				.stream()
				.forEach(size -> scaleIdSizes
					.computeIfAbsent(size.getProductScale().getId(), scaleId -> new ArrayList<>())
					.add(size));
		}

		public void addScale(ProductScale scale) {
			// A scale is recorded even when no sizes exist for it.
			collectedScales.putIfAbsent(scale.getId(), scale);
			Collection<ProductSize> sizes = scaleIdSizes.get(scale.getId());
			// a scale without sizes has no entry in the map
			if (sizes == null) {
				return;
			}
			// Each size of the scale is stored by id, so adding the same scale twice leaves the
			// map unchanged.
			sizes
				.stream()
				.forEach(size -> {
					ProductSize size1 = collectedSizes.putIfAbsent(size.getId(), size);
				});
		}
		
		public void addScaleBySize(ProductSize size) {
			addScale(size.getProductScale());
		}
		
		/**
		 * An id with no stored size is ignored, so a disabled size id that no longer resolves adds
		 * no scale.
		 */
		public void addScaleBySize(Guid sizeId) {
			ProductSize size = em.get(ProductSize.class, sizeId);
			if (size != null) {
				addScaleBySize(size);
			}
		}
		
		/**
		 * Builds one ProductScaleDto per distinct scale id collected so far.
		 */
		public List<ProductScaleDto> getScalesDto() {
			return collectedScales
				.values()
				.stream()
				.map(ProductScaleDto::new)
				.collect(Collectors.toList());
		}
		
		/**
		 * Builds one ProductSizeDto per distinct size id collected so far.
		 */
		public Collection<ProductSizeDto> getSizesDto() {
			return collectedSizes
				.values()
				.stream()
				.map(ProductSizeDto::new)
				.collect(Collectors.toList());
		}
		
	}
	
}
