/*
 * Declares a cached, XML-serializable named entity that adds no state of its own; both
 * constructors that take arguments just hand the id and name to the superclass.
 */
package resto.back.store;

import javax.xml.bind.annotation.XmlRootElement;

import org.jetbrains.annotations.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.loaders.PersistedEntityLoader;
import resto.franchise.FranchiseReplicatableNamedEntity;
import resto.localization.LocalizedMessages;

/**
 * Product category (food, drinks...), a plain named list used in reports and discounts.
 */
@XmlRootElement
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class ProductCategory extends FranchiseReplicatableNamedEntity {

    /**
     * Leaves every field at the superclass defaults; the annotation marks it as the argument-free
     * constructor.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    protected ProductCategory() {
    }

    public ProductCategory(Guid id, @NotNull String name) {
        super(id, name);
    }

    /**
     * Same as the String variant, but takes the name as localized messages instead of a single
     * string.
     */
    public ProductCategory(Guid id, @NotNull LocalizedMessages name) {
        super(id, name);
    }
}
