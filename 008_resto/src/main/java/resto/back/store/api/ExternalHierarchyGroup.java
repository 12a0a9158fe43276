package resto.back.store.api;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;

/**
 * A group of the external hierarchy of products.
 */
@DataClassEntityField
public class ExternalHierarchyGroup extends ExternalHierarchyTreeEntity {

    /**
     * A group carries only the fields common to all nodes.
     */
    @ConstructorWithoutArgs
    protected ExternalHierarchyGroup() {
    }
}
