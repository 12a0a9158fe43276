package resto.config.tableseditor;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;

/**
 * Schema (plan) of a restaurant section drawn in the tables editor.
 */
@DataClassEntityField
public class RestaurantSectionSchema {

    @ConstructorWithoutArgs(publicInSharp = true)
    public RestaurantSectionSchema() {
    }
}
