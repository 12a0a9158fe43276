/*
 * Creates six predefined NutritionComponent entities with fixed ids and priorities, then moves the
 * old nutrient amount fields into a nutritionComponents map keyed by component guid. This is done
 * for each nutritionValues item of every Product and for every ProductCookingExpenses. The old
 * fields are deleted, and entries already present in an existing map take precedence over migrated
 * values. For a replicating RMS, NutritionComponent, Product and product dependencies are marked
 * for forced replication.
 */
package resto.db.upgrade.script.v9_2;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import resto.db.Guid;
import resto.db.PredefinedGuids;
import resto.db.upgrade.LocalIdHelper;
import resto.db.upgrade.UpgradeScript;
import resto.db.upgrade.XMLEntity;
import resto.db.upgrade.XMLEntityDao;
import resto.db.upgrade.XMLValue;
import resto.localization.LocalizationUtil;
import resto.localization.LocalizedMessages;
import resto.localization.generated.RestoDbSetupResources;
import resto.utils.DecimalUtils;

public class AddNutritionComponentsUpgrade extends UpgradeScript {
    @Override
    public void runUpgradeScript() throws Exception {
        XMLEntityDao dao = getXmlDao();

        // создаем 6 основных компонентов
        Guid id = PredefinedGuids.NUTRITION_COMPONENT_FAT.getId();
        // Priorities go up by 10 in creation order: fat 10, protein 20, carbohydrate 30, saturated
        // fat 40, sodium 50, sugar 60.
        XMLEntity nutritionComponent = createNutritionComponent(id, 10, RestoDbSetupResources.DbSetup_NutrutionComponent_Fat);
        dao.saveOrUpdate(nutritionComponent);

        id = PredefinedGuids.NUTRITION_COMPONENT_PROTEIN.getId();
        nutritionComponent = createNutritionComponent(id, 20, RestoDbSetupResources.DbSetup_NutrutionComponent_Protein);
        dao.saveOrUpdate(nutritionComponent);

        id = PredefinedGuids.NUTRITION_COMPONENT_CARBOHYDRATE.getId();
        nutritionComponent = createNutritionComponent(id, 30, RestoDbSetupResources.DbSetup_NutrutionComponent_Carbohydrates);
        dao.saveOrUpdate(nutritionComponent);

        id = PredefinedGuids.NUTRITION_COMPONENT_SATURATED_FAT.getId();
        nutritionComponent = createNutritionComponent(id, 40, RestoDbSetupResources.DbSetup_NutrutionComponent_SaturatedFat);
        dao.saveOrUpdate(nutritionComponent);

        id = PredefinedGuids.NUTRITION_COMPONENT_SODIUM.getId();
        nutritionComponent = createNutritionComponent(id, 50, RestoDbSetupResources.DbSetup_NutrutionComponent_Sodium);
        dao.saveOrUpdate(nutritionComponent);

        id = PredefinedGuids.NUTRITION_COMPONENT_SUGAR.getId();
        nutritionComponent = createNutritionComponent(id, 60, RestoDbSetupResources.DbSetup_NutrutionComponent_Sugar);
        dao.saveOrUpdate(nutritionComponent);

        // заполняем в блюдах мап данными из старых полей нутрицентов
        dao.iterateAll("Product").forEach(p -> productFromFieldToMap(dao, p));
        // тоже самое для себестоимости продуктов
        dao.iterateAll("ProductCookingExpenses").forEach(pce -> cookingExpenseFromFieldToMap(dao, pce));

        // Forced replication is requested only when this server replicates as an RMS.
        if (isReplicatingRMS()) {
            addForcedReplicationClass("NutritionComponent");
            addForcedReplicationClass("Product");
            addForcedReplicationProductDependencies();
        }
    }

    /**
     * Example: an item with fatAmount 5 and no map gets a map of FAT to 5. An item with fatAmount
     * 5 whose map already holds FAT to 7 loses fatAmount but keeps FAT at 7.
     */
    private void productFromFieldToMap(XMLEntityDao dao, XMLEntity entity) {
        for (XMLValue nv : entity.getProperty("nutritionValues").getCollectionValue()) {

            // Must be read before getOrCreateProperty, which would make the property exist even
            // when it did not.
            boolean mapExisted = nv.hasProperty("nutritionComponents");

            XMLValue oldComponents = nv.getOrCreateProperty("nutritionComponents");

            Set<Guid> componentsAlreadyMigrated = Collections.emptySet();
            if (mapExisted) {
                componentsAlreadyMigrated = oldComponents
                        .getMapValue().keySet()
                        .stream().map(XMLValue::getGuidValue)
                        .collect(Collectors.toSet());
            }

            // A LinkedHashMap keeps the migrated entries first, in fixed component order, followed
            // by any entries that were already there.
            Map<XMLValue, XMLValue> newComponents = new LinkedHashMap<>();

            fromFieldToMap("fatAmount", PredefinedGuids.NUTRITION_COMPONENT_FAT, nv, newComponents, componentsAlreadyMigrated);
            fromFieldToMap("fiberAmount", PredefinedGuids.NUTRITION_COMPONENT_PROTEIN, nv, newComponents, componentsAlreadyMigrated);
            fromFieldToMap("carbohydrateAmount", PredefinedGuids.NUTRITION_COMPONENT_CARBOHYDRATE, nv, newComponents, componentsAlreadyMigrated);

            if (mapExisted) {
                // Guids already in the old map were skipped by fromFieldToMap, so these copied
                // entries keep their old values and no key is written twice.
                newComponents.putAll(oldComponents.getMapValue());
            }

            oldComponents.setMapValue(newComponents);
        }
        // The product is saved even when none of its items had old fields to migrate.
        dao.saveOrUpdate(entity);
    }

    /**
     * Same migration as for products, but the old fields are named fat, fiber and carbohydrate and
     * sit on the entity itself rather than in a nutritionValues collection.
     */
    private void cookingExpenseFromFieldToMap(XMLEntityDao dao, XMLEntity entity) {
        boolean mapExisted = entity.hasProperty("nutritionComponents");

        XMLValue oldComponents = entity.getOrCreateProperty("nutritionComponents");

        Set<Guid> componentsAlreadyMigrated = Collections.emptySet();
        if (mapExisted) {
            componentsAlreadyMigrated = oldComponents
                    .getMapValue().keySet()
                    .stream().map(XMLValue::getGuidValue)
                    .collect(Collectors.toSet());
        }

        Map<XMLValue, XMLValue> newComponents = new LinkedHashMap<>();

        fromFieldToMap("fat", PredefinedGuids.NUTRITION_COMPONENT_FAT, entity, newComponents, componentsAlreadyMigrated);
        fromFieldToMap("fiber", PredefinedGuids.NUTRITION_COMPONENT_PROTEIN, entity, newComponents, componentsAlreadyMigrated);
        fromFieldToMap("carbohydrate", PredefinedGuids.NUTRITION_COMPONENT_CARBOHYDRATE, entity, newComponents, componentsAlreadyMigrated);

        if (mapExisted) {
            newComponents.putAll(oldComponents.getMapValue());
        }

        oldComponents.setMapValue(newComponents);

        dao.saveOrUpdate(entity);
    }

    /**
     * Returns when the old field is absent. Otherwise it removes the field and, unless the
     * component guid is already in the map, adds a "k" guid key and a "v" value holding the amount
     * passed through DecimalUtils.guardNulls.
     */
    private static void fromFieldToMap(String componentName,
                                       PredefinedGuids mapKeyGuid,
                                       XMLValue oldNutritionValue,
                                       Map<XMLValue, XMLValue> components,
                                       Collection<Guid> componentsAlreadyMigrated) {
        if (!oldNutritionValue.hasProperty(componentName)) {
            return;
        }

        XMLValue component = oldNutritionValue.getProperty(componentName);
        // Removed before the check below, so the old field disappears even when its component was
        // migrated earlier.
        oldNutritionValue.deleteProperty(componentName);

        if (!componentsAlreadyMigrated.contains(mapKeyGuid.getId())) {
            XMLValue key = XMLValue.newEmptyValue("k");
            key.setGuidValue(mapKeyGuid.getId());
            XMLValue value = XMLValue.newEmptyValue("v");
            value.setBigDecimalValue(DecimalUtils.guardNulls(component.getBigDecimalValue()));
            components.put(key, value);
        }
    }

    /**
     * Builds the entity with a localized name and its resource id, the priority stored as a
     * string, and the next localId for NutritionComponent. deleted is set to false and the
     * franchise, audit and date fields are explicitly null.
     */
    private XMLEntity createNutritionComponent(Guid id, int priority, LocalizedMessages name) {
        XMLEntity result = XMLEntity.newEntity("NutritionComponent", id);
        result.createOrUpdateLocalizableProperty("name", LocalizationUtil.getMessage(name), name.getResId());
        result.getOrCreateProperty("priority", String.valueOf(priority));
        result.createProperty("franchiseUniqueId").makeNull();
        result.createProperty("franchiseOriginalId").makeNull();
        result.createProperty("franchiseMasterId").makeNull();
        result.getOrCreateProperty("localId", p -> p.setIntValue(LocalIdHelper.getNextLocalId(getXmlDao(), "NutritionComponent")));
        result.createProperty("deleted").setBooleanValue(false);
        result.createProperty("modified").makeNull();
        result.createProperty("deletedDate").makeNull();
        result.createProperty("userCreatedId").makeNull();
        result.createProperty("userModifiedId").makeNull();

        return result;
    }

    @Override
    public String getId() {
        // Fixed identifier string reported for this script.
        return "AddNutritionComponentsUpgrade1";
    }
}
