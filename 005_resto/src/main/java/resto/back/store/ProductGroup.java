package resto.back.store;

import java.util.Collection;
import java.util.stream.Collectors;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.chain.corporation.DepartmentFilter;
import resto.core.RestoServiceLocator;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultBool;
import resto.db.DefaultNull;
import resto.db.EntityManager;
import resto.db.Guid;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;

/**
 * Group of the nomenclature tree. A root group may be limited to some departments.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
@XmlRootElement
@XmlAccessorType(XmlAccessType.NONE)
public class ProductGroup extends ProductTreeEntity {

    /** Departments the group (with all it holds) is shown on; null for all of them. */
    @Updatable
    @DefaultNull
    @Nullable
    private DepartmentFilter visibilityFilter;

    /**
     * This is never null and starts as PRODUCTS; setType must not be given null.
     */
    @Updatable
    @org.hibernate.validator.NotNull
    @NotNull
    private ProductGroupType type = ProductGroupType.PRODUCTS;

    /** Whether the group is shown as a line of its own in reports. */
    @Updatable
    @DefaultBool(false)
    private boolean includeInReport;

    /**
     * The group is the root of the nomenclature the chain server gives the restaurants: its
     * children are treated as top-level ones.
     */
    @Updatable
    private boolean chainRoot;

    @ConstructorWithoutArgs(publicInSharp = true)
    protected ProductGroup() {
    }

    public ProductGroup(Guid id, @NotNull String name, @Nullable ProductGroup parent) {
        super(id, name);
        // The parent is written straight into the field, so the constructor does not bracket it
        // with updating()/update().
        this.parent = parent;
    }

    /**
     * A new group under the parent (none: at the root) with the number.
     *
     * @param save whether to save the group at once
     */
    public ProductGroup(@Nullable ProductGroup parent, @NotNull String name, @Nullable String num, boolean save) {
        // The number is set before the optional save, so the saved group already carries it.
        this(Guid.next(), name, parent);
        this.num = num;
        if (save) {
            save();
        }
    }

    @Nullable
    public DepartmentFilter getVisibilityFilter() {
        return visibilityFilter;
    }

    public void setVisibilityFilter(@Nullable DepartmentFilter visibilityFilter) {
        // Keep this order in every setter: updating() before the write and update() after it.
        updating();
        this.visibilityFilter = visibilityFilter;
        update();
    }

    /**
     * Products placed right in this group, deleted ones included.
     */
    @NotNull
    public Collection<Product> getChildProducts() {
        // Scans every product the entity manager holds, so the cost grows with the whole
        // nomenclature. A product matches only if its parent is this same instance (==), and only
        // direct children count.
        return RestoServiceLocator.get(EntityManager.class).getAll(Product.class).stream()
                .filter(product -> product.getParent() == this)
                .collect(Collectors.toList());
    }

    /**
     * Groups placed right in this group, deleted ones included.
     */
    @NotNull
    public Collection<ProductGroup> getChildGroups() {
        // Scans every group the manager holds and keeps the direct children only, matched by
        // reference; it does not descend into nested groups.
        return RestoServiceLocator.get(EntityManager.class).getAll(ProductGroup.class).stream()
                .filter(group -> group.getParent() == this)
                .collect(Collectors.toList());
    }

    @NotNull
    public ProductGroupType getType() {
        return type;
    }

    public void setType(@NotNull ProductGroupType type) {
        updating();
        this.type = type;
        update();
    }

    public boolean isIncludeInReport() {
        return includeInReport;
    }

    public void setIncludeInReport(boolean includeInReport) {
        updating();
        this.includeInReport = includeInReport;
        update();
    }

    public boolean isChainRoot() {
        return chainRoot;
    }

    public void setChainRoot(boolean chainRoot) {
        updating();
        this.chainRoot = chainRoot;
        update();
    }
}
