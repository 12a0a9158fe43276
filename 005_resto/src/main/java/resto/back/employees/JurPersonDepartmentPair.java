/*
 * Holds an optional legal entity and a required department as one value compared by content.
 * equals and hashCode both cover the two parts, so pairs built from equal parts act as the same
 * hash key.
 */
package resto.back.employees;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.chain.corporation.DepartmentEntity;
import resto.chain.corporation.JurPerson;

/**
 * A department together with the legal entity that employs the staff there; the legal entity may
 * be unknown (null).
 */
public final class JurPersonDepartmentPair {

    @Nullable
    private final JurPerson jurPerson;
    @NotNull
    private final DepartmentEntity department;

    public JurPersonDepartmentPair(@Nullable JurPerson jurPerson, @NotNull DepartmentEntity department) {
        this.jurPerson = jurPerson;
        this.department = department;
    }

    @Override
    public boolean equals(Object o) {
        // The instanceof test also makes equals return false for null.
        if (!(o instanceof JurPersonDepartmentPair)) {
            return false;
        }
        JurPersonDepartmentPair other = (JurPersonDepartmentPair) o;
        // Objects.equals counts two null legal entities as equal. The department is compared
        // directly and must not be null.
        return Objects.equals(jurPerson, other.jurPerson) && department.equals(other.department);
    }

    @Override
    public int hashCode() {
        // Objects.hash accepts a null legal entity and uses the same two fields as equals.
        return Objects.hash(jurPerson, department);
    }
}
