package resto.back.store.api;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import resto.back.store.Product;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.PersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.loaders.PersistedEntityLoader;

/**
 * The hierarchy of products as external systems see it through the API; the database holds one,
 * under {@link #EXTERNAL_HIERARCHY_ID}.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class ExternalHierarchy extends PersistedEntity {

    public static final Guid EXTERNAL_HIERARCHY_ID = Guid.named("ExternalHierarchy");

    /** The groups and the products bound to them. */
    @DefaultNull
    private List<ExternalHierarchyTreeEntity> hierarchy;

    @ConstructorWithoutArgs(publicInSharp = true)
    public ExternalHierarchy() {
    }

    /**
     * Made on first read, so callers never get null and may add to the list; an absent field loads
     * as null.
     */
    public List<ExternalHierarchyTreeEntity> getHierarchy() {
        if (hierarchy == null) {
            hierarchy = new ArrayList<>();
        }
        return hierarchy;
    }

    /**
     * The products bound to the groups of the hierarchy.
     */
    public Set<Product> getAllProducts() {
        // A linked set keeps the order of the hierarchy and holds a product bound to two groups
        // once.
        final Set<Product> products = new LinkedHashSet<>();
        for (ExternalHierarchyTreeEntity entity : getHierarchy()) {
            // Groups are skipped.
            if (entity instanceof ExternalHierarchyProduct) {
                products.add(((ExternalHierarchyProduct) entity).getProduct());
            }
        }
        return products;
    }
}
