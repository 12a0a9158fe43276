/*
 * Holds a set of departments and acts as a Guava predicate that passes only the members of that
 * set. Equality and hash code come from the set alone, so two filters over the same departments
 * are interchangeable, for example as map keys.
 */
package resto.chain.corporation;

import com.google.common.base.Predicate;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.hibernate.validator.NotNull;

import resto.db.ConstructorWithoutArgs;
import resto.db.DataClassEntityField;

/**
 * Set of departments something is limited to; passes the departments of the set.
 */
@DataClassEntityField
public class DepartmentFilter implements Predicate<DepartmentEntity> {

    @NotNull
    @org.jetbrains.annotations.NotNull
    private Set<DepartmentEntity> departments = new HashSet<>();

    @ConstructorWithoutArgs(publicInSharp = true)
    public DepartmentFilter() {
    }

    public DepartmentFilter(@org.jetbrains.annotations.NotNull Set<? extends DepartmentEntity> departments) {
        // The argument is copied into a new HashSet, so later changes to the caller's set do not
        // reach the filter.
        this.departments = new HashSet<>(departments);
    }

    @org.jetbrains.annotations.NotNull
    public Set<DepartmentEntity> getDepartments() {
        // The view is read-only, but it still reflects the filter's own set.
        return Collections.unmodifiableSet(departments);
    }

    @Override
    public boolean apply(DepartmentEntity department) {
        return departments.contains(department);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The filter compares by exact class, so a subclass instance is never equal to a plain
        // DepartmentFilter.
        if (o == null || getClass() != o.getClass()) return false;
        return departments.equals(((DepartmentFilter) o).departments);
    }

    @Override
    public int hashCode() {
        return departments.hashCode();
    }
}
