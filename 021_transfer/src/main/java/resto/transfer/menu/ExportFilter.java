/*
 * Decides which entities and cooking place types are included in a menu export.
 */
package resto.transfer.menu;

import resto.config.CookingPlaceType;
import resto.db.PersistedEntity;

public interface ExportFilter {
    boolean includeEntity(PersistedEntity entity);
    boolean includeCookingPlaceType(CookingPlaceType cookingPlaceType);
}
