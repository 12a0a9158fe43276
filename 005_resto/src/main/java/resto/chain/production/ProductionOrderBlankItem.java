/*
 * Entity for one product on a blank tab, with an optional container id, a position and a comment.
 * The second constructor takes a Container and stores only its id, delegating to the first. Fields
 * are set only through the constructors, since the class has no setters.
 */
package resto.chain.production;

import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.back.store.Container;
import resto.back.store.Product;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;
import resto.db.DefaultNull;
import resto.db.DefaultNumber;
import resto.db.Entity;
import resto.db.Guid;

/**
 * Product of a production order blank tab, optionally in one of its containers.
 */
@DataClassEntityField
public class ProductionOrderBlankItem extends Entity {

    /**
     * Required, yet the no-argument constructor leaves it null.
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private Product product;

    /** Id of the product's container; null for the product's main unit. */
    @DefaultNull
    @Nullable
    private Guid containerId;

    /**
     * Stored value 0 when not set.
     */
    @DefaultNumber(0)
    private int position;

    @DefaultNull
    @Nullable
    private String comment;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected ProductionOrderBlankItem() {
    }

    /**
     * containerId is stored as given; the empty id is not turned into null here.
     */
    public ProductionOrderBlankItem(Guid id, @org.jetbrains.annotations.NotNull Product product, @Nullable Guid containerId, int position) {
        super(id);
        this.product = product;
        this.containerId = containerId;
        this.position = position;
    }

    public ProductionOrderBlankItem(Guid id, @org.jetbrains.annotations.NotNull Product product, @Nullable Container container,
                                    int position, @Nullable String comment) {
        // A null container gives a null id, meaning the product's main unit.
        this(id, product, container == null ? null : container.getId(), position);
        // Set after delegating, because the four-argument constructor leaves the comment null.
        this.comment = comment;
    }

    @org.jetbrains.annotations.NotNull
    public Product getProduct() {
        return product;
    }

    @Nullable
    public Guid getContainerId() {
        return containerId;
    }

    public int getPosition() {
        return position;
    }

    @Nullable
    public String getComment() {
        return comment;
    }
}
