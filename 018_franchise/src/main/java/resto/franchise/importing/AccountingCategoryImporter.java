/*
 * Imports one accounting category from a replication DTO. If a local category is found by the
 * DTO's original id, its code and local name are overwritten; otherwise a new one is built from
 * the original GUID, code and name. On either branch the franchise ids and the deleted and system
 * flags are then set, and the result of mergeSaveOrUpdate is returned.
 */
package resto.franchise.importing;

import resto.back.store.AccountingCategory;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.franchise.dto.AccountingCategoryDto;

public class AccountingCategoryImporter implements FranchiseEntityImporter<AccountingCategory, AccountingCategoryDto> {

    private final FranchiseImportEntityGenerator generator;

    public AccountingCategoryImporter(FranchiseImportEntityGenerator generator) {
        this.generator = generator;
    }

    @Override
    public AccountingCategory generateOrUpdateEntity(AccountingCategoryDto entityDto) {
        // A null original id makes this lookup return null, so a new category is created.
        AccountingCategory accountingCategory = generator.getEntityByOriginalId(AccountingCategory.class, entityDto.getOriginalId());

        if (accountingCategory != null) {
            accountingCategory.setCode(entityDto.getCode());
            accountingCategory.setNameLocal(entityDto.getName());
        } else {
            accountingCategory = new AccountingCategory(entityDto.getOriginalGuid(), entityDto.getCode(), entityDto.getName());
        }
        generator.updateEntityIds(accountingCategory, entityDto);

        accountingCategory.setDeleted(entityDto.isDeleted());
        accountingCategory.setSystem(entityDto.isSystem());
        accountingCategory.setDeleted(entityDto.isDeleted());

        return RestoServiceLocator.get(EntityManager.class).mergeSaveOrUpdate(accountingCategory);
    }
}
