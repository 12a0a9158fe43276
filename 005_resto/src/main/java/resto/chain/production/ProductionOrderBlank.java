package resto.chain.production;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.hibernate.validator.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.chain.corporation.DepartmentEntity;
import resto.db.ConstructorWithoutArgs;
import resto.db.DefaultNull;
import resto.db.Guid;
import resto.db.PersistedEntity;
import resto.db.RootCachedEntity;
import resto.db.Updatable;
import resto.db.loaders.PersistedEntityLoader;

/**
 * Blank of production orders of a department: tabs of products that the department usually orders
 * from the production.
 */
@RootCachedEntity(loader = PersistedEntityLoader.class)
public class ProductionOrderBlank extends PersistedEntity {

    @Updatable
    @DefaultNull
    @Nullable
    private DepartmentEntity department;

    @Updatable
    @NotNull
    @org.jetbrains.annotations.NotNull
    private List<ProductionOrderBlankTab> blankTabs = new ArrayList<>();

    @ConstructorWithoutArgs(publicInSharp = true)
    protected ProductionOrderBlank() {
    }

    public ProductionOrderBlank(Guid id, @Nullable DepartmentEntity department) {
        super(id);
        this.department = department;
    }

    @Nullable
    public DepartmentEntity getDepartment() {
        return department;
    }

    /**
     * Returns a read-only view.
     */
    @org.jetbrains.annotations.NotNull
    public List<ProductionOrderBlankTab> getBlankTabs() {
        return Collections.unmodifiableList(blankTabs);
    }
}
