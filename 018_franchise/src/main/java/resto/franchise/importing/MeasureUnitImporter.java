/*
 * Creates or updates a local measure unit from a replicated DTO, matched by its original id.
 * Existing units keep their local name when they are system units. All other attributes, including
 * the system flag itself, are then overwritten from the DTO, and the unit is merged and saved.
 */
package resto.franchise.importing;

import resto.back.store.MeasureUnit;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.franchise.dto.MeasureUnitDto;

public class MeasureUnitImporter implements FranchiseEntityImporter<MeasureUnit, MeasureUnitDto> {

    private final FranchiseImportEntityGenerator generator;

    public MeasureUnitImporter(FranchiseImportEntityGenerator generator) {
        this.generator = generator;
    }

    @Override
    public MeasureUnit generateOrUpdateEntity(MeasureUnitDto entityDto) {
        MeasureUnit measureUnit = generator.getEntityByOriginalId(MeasureUnit.class, entityDto.getOriginalId());
        // Reuse path: the unit was imported before and is found by the DTO's original id.
        if (measureUnit != null) {
            // Нельзя переименовать системные единицы измерения
            if (!measureUnit.getSystem()) {
                measureUnit.setNameLocal(entityDto.getFullName());
            }
        } else {
            // A new unit takes the DTO's original Guid as its own id, and its name is set here, so
            // the rename rule above does not apply to new units.
            measureUnit = new MeasureUnit(entityDto.getOriginalGuid(), entityDto.getFullName());
        }

        // The ids are recorded before saving, so a later lookup by original id finds this unit.
        generator.updateEntityIds(measureUnit, entityDto);
        measureUnit.setCode(entityDto.getCode());
        measureUnit.setSystemName(entityDto.getSystemName());
        measureUnit.setMainUnit(entityDto.isMainUnit());
        // This runs after the rename check, so that check uses the stored flag. For example, a
        // unit stored as non-system that arrives marked system is still renamed in this import,
        // and the rename is blocked from the next import on.
        measureUnit.setSystem(entityDto.isSystem());
        measureUnit.setDeleted(entityDto.isDeleted());

        // The instance returned by mergeSaveOrUpdate is returned, not the local variable, so
        // callers hold the persisted object.
        return RestoServiceLocator.get(EntityManager.class).mergeSaveOrUpdate(measureUnit);
    }
}
