/*
 * Creates or updates a local nomenclature code from a replicated DTO, matched by original id. The
 * same five attributes are written on both paths: the name, the outer EAN code, the marked flag,
 * the allow-skip-mark-scan flag and the system flag. The existing object gets them through
 * setters; a new one gets them through the constructor. The ids and deleted flag are then updated,
 * and the entity is merged and saved.
 */
package resto.franchise.importing;

import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.franchise.dto.OuterEconomicActivityNomenclatureCodeDto;
import resto.front.business.OuterEconomicActivityNomenclatureCode;

public class OuterEconomicActivityNomenclatureCodeImporter implements FranchiseEntityImporter<OuterEconomicActivityNomenclatureCode, OuterEconomicActivityNomenclatureCodeDto> {

    private final FranchiseImportEntityGenerator generator;

    public OuterEconomicActivityNomenclatureCodeImporter(FranchiseImportEntityGenerator generator) {
        this.generator = generator;
    }

    @Override
    public OuterEconomicActivityNomenclatureCode generateOrUpdateEntity(OuterEconomicActivityNomenclatureCodeDto entityDto) {
        OuterEconomicActivityNomenclatureCode nomenclatureCode = generator.getEntityByOriginalId(OuterEconomicActivityNomenclatureCode.class, entityDto.getOriginalId());
        // Unlike the measure unit importer, a system code here can be renamed.
        if (nomenclatureCode != null) {
            nomenclatureCode.setNameLocal(entityDto.getName());
            nomenclatureCode.setOuterEanCode(entityDto.getOuterEanCode());
            nomenclatureCode.setIsMarked(entityDto.isMarked());
            nomenclatureCode.setIsAllowSkipMarkScan(entityDto.isAllowSkipMarkScan());
            nomenclatureCode.setSystem(entityDto.isSystem());
        } else {
            // Constructor arguments mirror the setters above, with the original Guid added as the
            // new entity's id.
            nomenclatureCode = new OuterEconomicActivityNomenclatureCode(
                entityDto.getOriginalGuid(),
                entityDto.getName(),
                entityDto.getOuterEanCode(),
                entityDto.isMarked(),
                entityDto.isAllowSkipMarkScan(),
                entityDto.isSystem()
            );
        }

        // The original ids are recorded so a later import with the same original id takes the
        // update branch.
        generator.updateEntityIds(nomenclatureCode, entityDto);
        nomenclatureCode.setDeleted(entityDto.isDeleted());

        // The returned object is the merged one from the entity manager.
        return RestoServiceLocator.get(EntityManager.class).mergeSaveOrUpdate(nomenclatureCode);
    }
}
