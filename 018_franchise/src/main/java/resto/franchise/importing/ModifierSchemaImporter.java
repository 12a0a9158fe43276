/*
 * Creates or updates a modifier schema from a replicated DTO, matched by original id. Its name,
 * the splittable flag, the optional product scale and the deleted flag are copied. The modifier
 * list is replaced wholesale with choice bindings built by the product importer's shared helper.
 */
package resto.franchise.importing;

import java.util.stream.Collectors;

import resto.back.store.ModifierSchema;
import resto.back.store.ProductScale;
import resto.core.RestoServiceLocator;
import resto.db.EntityManager;
import resto.franchise.dto.ModifierSchemaDto;

public class ModifierSchemaImporter implements FranchiseEntityImporter<ModifierSchema, ModifierSchemaDto> {

    private final FranchiseImportEntityGenerator generator;

    public ModifierSchemaImporter(FranchiseImportEntityGenerator generator) {
        this.generator = generator;
    }

    @Override
    public ModifierSchema generateOrUpdateEntity(ModifierSchemaDto entityDto) {
        ModifierSchema modifierSchema = generator.getEntityByOriginalId(ModifierSchema.class, entityDto.getOriginalId());
        // A new schema takes the DTO's original Guid as its id before the ids are recorded below.
        if (modifierSchema == null) {
            modifierSchema = new ModifierSchema();
            modifierSchema.setId(entityDto.getOriginalGuid());
        }

        generator.updateEntityIds(modifierSchema, entityDto);
        modifierSchema.setNameLocal(entityDto.getName());
        modifierSchema.setSplittableProduct(entityDto.isSplittableProduct());
        // A null scale keeps whatever scale the schema already has. A referenced scale that has
        // not been imported yet is generated.
        if (entityDto.getProductScale() != null) {
            modifierSchema.setProductScale(generator.getOrGenerateEntityByOriginalId(ProductScale.class, entityDto.getProductScale()));
        }

        // The list is cleared in place and refilled, so modifiers dropped from the DTO are removed
        // and the list object itself is kept.
        modifierSchema.getModifiers().clear();
        modifierSchema.getModifiers().addAll(
                entityDto.getModifiers()
                        .stream()
                        .map(choiceBindingDto -> ProductImporter.createChoiceBinding(generator, choiceBindingDto))
                        .collect(Collectors.toList()));
        modifierSchema.setDeleted(entityDto.isDeleted());

        // The merged result is returned, so callers get the persisted instance.
        return RestoServiceLocator.get(EntityManager.class).mergeSaveOrUpdate(modifierSchema);
    }
}
