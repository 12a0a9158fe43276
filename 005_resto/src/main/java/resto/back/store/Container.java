/*
 * Holds the descriptive and weight data of one product container, together with the ids used to
 * replicate it across a franchise. Its setters assign fields directly, with no updating()/update()
 * calls and no checks, so null, zero or negative values are stored as given.
 */
package resto.back.store;

import java.math.BigDecimal;

import javax.xml.bind.annotation.XmlElement;

import org.jetbrains.annotations.Nullable;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;
import resto.db.DefaultBool;
import resto.db.DefaultNull;
import resto.db.Entity;
import resto.db.Guid;
import resto.franchise.FranchiseReplicatableEntity;

/**
 * Package (container) of a product: a named number of base units with its own weight. Containers
 * are kept by value in the product; a removed container stays there marked as deleted.
 */
@DataClassEntityField
public class Container extends Entity implements FranchiseReplicatableEntity {

    /**
     * Optional number of the container, kept as text and shown by toStringOverride.
     */
    @DefaultNull
    @Nullable
    private String num;

    /**
     * Optional display name, also shown by toStringOverride.
     */
    @DefaultNull
    @Nullable
    private String name;

    /** Number of the product's base units in the container. */
    @DefaultNull
    @Nullable
    private BigDecimal count;

    /** Weight of the empty container. */
    @DefaultNull
    @Nullable
    private BigDecimal containerWeight;

    /** Weight of the full container. */
    @DefaultNull
    @Nullable
    private BigDecimal fullContainerWeight;

    /** Limits of the weight of a full container, when it is weighed. */
    @DefaultNull
    @Nullable
    private BigDecimal minContainerWeight;

    @DefaultNull
    @Nullable
    private BigDecimal maxContainerWeight;

    /** Whether the container is offered on the front. */
    @DefaultBool(false)
    private boolean useInFront;

    /**
     * Marks a container as removed from its product; isDeleted returns it.
     */
    @DefaultBool(false)
    private boolean deleted;

    /**
     * Franchise unique id, written to XML under the element name uniqueId. Like the other two
     * franchise ids, it stays null until set through the FranchiseReplicatableEntity setters.
     */
    @DefaultNull
    @XmlElement(name = "uniqueId")
    @Nullable
    private Guid franchiseUniqueId;

    /**
     * Deprecated franchise original id, written to XML as originalId; its getter and setter are
     * also marked deprecated.
     */
    @Deprecated
    @DefaultNull
    @XmlElement(name = "originalId")
    @Nullable
    private Guid franchiseOriginalId;

    /**
     * Franchise master id, written to XML as masterId.
     */
    @DefaultNull
    @XmlElement(name = "masterId")
    @Nullable
    private Guid franchiseMasterId;

    /**
     * No-argument constructor; the fields keep their Java defaults, so the count and the weights
     * are null and both flags are false.
     */
    @ConstructorWithoutArgs(publicInSharp = true)
    protected Container() {
    }

    /**
     * Sets the number, name, count and the empty and full weights. The weighing limits and
     * franchise ids stay null, and useInFront and deleted stay false, until their setters are
     * called.
     */
    public Container(Guid id, @Nullable String num, @Nullable String name, @Nullable BigDecimal count,
                     @Nullable BigDecimal containerWeight, @Nullable BigDecimal fullContainerWeight) {
        super(id);
        this.num = num;
        this.name = name;
        this.count = count;
        this.containerWeight = containerWeight;
        this.fullContainerWeight = fullContainerWeight;
    }

    @Nullable
    public String getNum() {
        return num;
    }

    public void setNum(@Nullable String num) {
        this.num = num;
    }

    @Nullable
    public String getName() {
        return name;
    }

    public void setName(@Nullable String name) {
        this.name = name;
    }

    @Nullable
    public BigDecimal getCount() {
        return count;
    }

    public void setCount(@Nullable BigDecimal count) {
        this.count = count;
    }

    @Nullable
    public BigDecimal getContainerWeight() {
        return containerWeight;
    }

    public void setContainerWeight(@Nullable BigDecimal containerWeight) {
        this.containerWeight = containerWeight;
    }

    @Nullable
    public BigDecimal getFullContainerWeight() {
        return fullContainerWeight;
    }

    public void setFullContainerWeight(@Nullable BigDecimal fullContainerWeight) {
        this.fullContainerWeight = fullContainerWeight;
    }

    @Nullable
    public BigDecimal getMinContainerWeight() {
        return minContainerWeight;
    }

    public void setMinContainerWeight(@Nullable BigDecimal minContainerWeight) {
        this.minContainerWeight = minContainerWeight;
    }

    @Nullable
    public BigDecimal getMaxContainerWeight() {
        return maxContainerWeight;
    }

    public void setMaxContainerWeight(@Nullable BigDecimal maxContainerWeight) {
        this.maxContainerWeight = maxContainerWeight;
    }

    public boolean isUseInFront() {
        return useInFront;
    }

    public void setUseInFront(boolean useInFront) {
        this.useInFront = useInFront;
    }

    /**
     * Overrides the Entity deletion flag with this container's own field, so a container counts as
     * deleted only after setDeleted(true).
     */
    @Override
    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    @Nullable
    @Override
    public Guid getFranchiseUniqueId() {
        return franchiseUniqueId;
    }

    @Override
    public void setFranchiseUniqueId(@Nullable Guid uniqueId) {
        this.franchiseUniqueId = uniqueId;
    }

    @Deprecated
    @Nullable
    @Override
    public Guid getFranchiseOriginalId() {
        return franchiseOriginalId;
    }

    @Deprecated
    @Override
    public void setFranchiseOriginalId(@Nullable Guid originalId) {
        this.franchiseOriginalId = originalId;
    }

    @Nullable
    @Override
    public Guid getFranchiseMasterId() {
        return franchiseMasterId;
    }

    @Override
    public void setFranchiseMasterId(@Nullable Guid masterId) {
        this.franchiseMasterId = masterId;
    }

    /**
     * Appends the name in quotes and the number in parentheses to the base text. For name Box and
     * number 12 this gives the base text followed by 'Box' (12); a null field prints as null.
     */
    @Override
    protected String toStringOverride() {
        return String.format("%s '%s' (%s)", super.toStringOverride(), name, num);
    }
}
