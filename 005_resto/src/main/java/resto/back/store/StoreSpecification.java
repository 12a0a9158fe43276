package resto.back.store;

import org.hibernate.validator.NotNull;

import resto.chain.corporation.DepartmentEntity;
import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;

/**
 * Limits an assembly chart item to some departments: those of the predicate's set, or all but
 * them when the predicate is inverse.
 */
@DataClassEntityField
public class StoreSpecification {

    /**
     * The predicate decides whether an assembly chart item applies to a department.
     * getProductUsages skips it when no department is given.
     */
    @NotNull
    @org.jetbrains.annotations.NotNull
    private SetPredicate<DepartmentEntity> predicate;

    @ConstructorWithoutArgs
    protected StoreSpecification() {
    }

    public StoreSpecification(@org.jetbrains.annotations.NotNull SetPredicate<DepartmentEntity> predicate) {
        this.predicate = predicate;
    }

    @org.jetbrains.annotations.NotNull
    public SetPredicate<DepartmentEntity> getPredicate() {
        return predicate;
    }
}
