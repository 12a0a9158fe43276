package resto.back.store.api;

import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;
import resto.db.Guid;

/**
 * A group of the external hierarchy of products.
 */
@DataClassEntityField
public class ExternalHierarchyGroup extends ExternalHierarchyTreeEntity {

    @ConstructorWithoutArgs
    protected ExternalHierarchyGroup() {
    }

    public ExternalHierarchyGroup(Guid id, @Nullable Guid parentId, int order, @Nullable String name) {
        super(id, parentId, order, name);
    }
}
