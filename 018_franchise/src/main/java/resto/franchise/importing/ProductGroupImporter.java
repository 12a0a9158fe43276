/*
 * Creates or updates a stored product group from its imported record and saves it through the
 * entity manager. The context supplies the user recorded as creator or modifier, and the set of
 * replicatable fields. Code, markup, store balance levels, alcohol class, category and tax
 * category are copied only when that field is in the set. Referenced entities such as the parent,
 * accounting category and tax category are resolved through the generator, which can generate them
 * when they are missing.
 */
package resto.franchise.importing;

import resto.back.store.AccountingCategory;
import resto.back.store.ProductCategory;
import resto.back.store.ProductGroup;
import resto.back.store.TaxCategory;
import resto.back.store.alcohol.AlcoholClass;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.franchise.ProductGroupReplicatableField;
import resto.franchise.dto.ProductGroupDto;
import resto.front.business.OuterEconomicActivityNomenclatureCode;

public class ProductGroupImporter implements FranchiseEntityImporter<ProductGroup, ProductGroupDto> {

    private final FranchiseImportEntityGenerator generator;
    private final FranchiseReplicationEntityUpdateContext context;

    public ProductGroupImporter(FranchiseImportEntityGenerator generator, FranchiseReplicationEntityUpdateContext context) {
        this.generator = generator;
        this.context = context;
    }

    @Override
    public ProductGroup generateOrUpdateEntity(ProductGroupDto entityDto) {
        ProductGroup productGroup = generator.getEntityByOriginalId(ProductGroup.class, entityDto.getOriginalId());
        // The parent is resolved before the branch so both paths can use it. A null parent
        // reference clears the parent on an existing group rather than keeping the old one.
        ProductGroup parent = entityDto.getParent() != null ? generator.getOrGenerateEntityByOriginalId(ProductGroup.class, entityDto.getParent()) : null;

        if (productGroup != null) {
            productGroup.setNameLocal(entityDto.getName());
            productGroup.setParent(parent);
            // Existing groups record the context's representative user as modifier; new groups
            // record it as creator instead.
            productGroup.setUserModified(context.getRepresentativeUser());
        } else {
            productGroup = new ProductGroup(entityDto.getOriginalGuid(), entityDto.getName(), parent);
            productGroup.setUserCreated(context.getRepresentativeUser());
        }
        // Called after create or update so ids are applied to whichever instance the method goes
        // on to fill.
        generator.updateEntityIds(productGroup, entityDto);

        // These values are copied unconditionally, so nulls in the record overwrite values already
        // on the group.
        productGroup.setDescription(entityDto.getDescription());
        productGroup.setNum(entityDto.getNum());
        productGroup.setType(entityDto.getType());
        productGroup.setDeleted(entityDto.isDeleted());
        productGroup.setIncludeInReport(entityDto.getIncludeInReport());
        // The null check means a missing accounting category reference keeps the group's current
        // one instead of clearing it. The same holds for the nomenclature code below.
        if (entityDto.getAccountingCategory() != null) {
            productGroup.setAccountingCategory(generator.getOrGenerateEntityByOriginalId(AccountingCategory.class, entityDto.getAccountingCategory()));
        }
        if (entityDto.getOuterEconomicActivityNomenclatureCode() != null) {
            productGroup.setOuterEconomicActivityNomenclatureCode(generator.getOrGenerateEntityByOriginalId(OuterEconomicActivityNomenclatureCode.class, entityDto.getOuterEconomicActivityNomenclatureCode()));
        }
        // Gated fields need both membership in the context's field set and a non-null reference.
        // When the field is excluded, the local value is left as it is.
        if (context.getProductGroupFields().contains(ProductGroupReplicatableField.ALCOHOL_CLASS) && entityDto.getAlcoholClass() != null) {
            productGroup.setAlcoholClass(generator.getOrGenerateEntityByOriginalId(AlcoholClass.class, entityDto.getAlcoholClass()));
        }

        if (context.getProductGroupFields().contains(ProductGroupReplicatableField.CATEGORY) && entityDto.getProductCategory() != null) {
            productGroup.setCategory(generator.getOrGenerateEntityByOriginalId(ProductCategory.class, entityDto.getProductCategory()));
        }
        // Code has no null check, so when CODE is replicated a null code in the record clears the
        // local one.
        if (context.getProductGroupFields().contains(ProductGroupReplicatableField.CODE)) {
            productGroup.setCode(entityDto.getCode());
        }

        if (context.getProductGroupFields().contains(ProductGroupReplicatableField.MARKUP)) {
            productGroup.setPriceMarkupPercent(entityDto.getPriceMarkupPercent());
        }
        // Maximum and minimum levels are replicated together under one field flag; neither can be
        // copied alone.
        if (context.getProductGroupFields().contains(ProductGroupReplicatableField.STORE_BALANCE_LEVELS)) {
            productGroup.setDefaultMaximumStoreBalanceLevel(entityDto.getDefaultMaximumStoreBalanceLevel());
            productGroup.setDefaultMinimumStoreBalanceLevel(entityDto.getDefaultMinimumStoreBalanceLevel());
        }
        if (context.getProductGroupFields().contains(ProductGroupReplicatableField.TAX_CATEGORY) && entityDto.getTaxCategory() != null) {
            productGroup.setTaxCategory(generator.getOrGenerateEntityByOriginalId(TaxCategory.class, entityDto.getTaxCategory()));
        }

        // The merged instance is returned, and callers should use it rather than the local
        // variable.
        return RestoServiceLocator.get(EntityManager.class).mergeSaveOrUpdate(productGroup);
    }

}
