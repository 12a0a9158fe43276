/*
 * Immutable value that pairs an optional box number with the list of marks in that box. Equality,
 * hash and text form all use both fields, so two boxes with the same number and equal mark lists
 * compare equal.
 */
package resto.external.egais.model.markinfo;

import com.google.common.base.MoreObjects;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import resto.db.DataClassEntityField;
import resto.external.egais.model.EgaisConstraint;
import resto.external.egais.model.EgaisConstraints;

@DataClassEntityField
public class EgaisMarkBox
{
    @EgaisConstraint(EgaisConstraints.NOT_EMPTY_STRING_UNLIMITED)
    @Nullable
    private final String boxNumber;

    @NotNull
    private final List<EgaisMark> marks;

    /**
     * Sets both fields to null; the list is not replaced by an empty one, so getMarks returns null
     * on an instance built here.
     */
    protected EgaisMarkBox()
    {
        boxNumber = null;
        marks = null;
    }

    public EgaisMarkBox(@Nullable String boxNumber, @NotNull List<EgaisMark> marks)
    {
        this.boxNumber = boxNumber;
        // The list is stored as given, so later changes to the caller's list show up in this box
        // and in its equality.
        this.marks = marks;
    }

    @Nullable
    public String getBoxNumber()
    {
        return boxNumber;
    }

    @NotNull
    public List<EgaisMark> getMarks()
    {
        return marks;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }
        EgaisMarkBox that = (EgaisMarkBox) o;
        // The class check means a subclass instance never equals an EgaisMarkBox. Lists compare
        // element by element, in order.
        return Objects.equals(boxNumber, that.boxNumber) && Objects.equals(marks, that.marks);
    }

    @Override
    public int hashCode()
    {
        return Objects.hash(boxNumber, marks);
    }

    @Override
    public String toString()
    {
        return MoreObjects.toStringHelper(this).add("boxNumber", boxNumber).add("marks", marks).toString();
    }
}
